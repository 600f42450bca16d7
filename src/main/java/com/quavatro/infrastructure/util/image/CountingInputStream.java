/*
 * Buffers the wrapped stream with 32 KB and adds each byte handed to the reader to one of two
 * static PhoneInfo counters. Network.isNetAvailable() picks the counter on each read: true goes to
 * ReadMobileImageBytes, false to ReadWifiImageBytes. The counters are shared by every instance, so
 * they sum over all streams.
 */
package com.quavatro.infrastructure.util.image;

import com.quavatro.data.config.PhoneInfo;
import com.quavatro.infrastructure.util.connection.Network;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends BufferedInputStream {
    /**
     * 设置缓存大小
     *
     * @param in
     */
    public CountingInputStream(InputStream in) {
        super(in, 1024 * 32);
    }

    @Override
    public final synchronized int read() throws IOException {
        int count = super.read();
        // 单字节读取返回的是字节值而不是长度, 读到数据时计 1 字节
        if (count != -1) {
            if (Network.isNetAvailable()) {
                // 是移动网络
                PhoneInfo.ReadMobileImageBytes += 1;
            } else {
                PhoneInfo.ReadWifiImageBytes += 1;
            }
        }
        return count;
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        // 由三参数 read 统一计数
        return super.read(buffer);
    }

    @Override
    public final synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        // Only positive counts are added; end of stream (-1) and zero-length reads leave both
        // counters unchanged.
        if (count > 0) {
            if (Network.isNetAvailable()) {
                // 是移动网络
                PhoneInfo.ReadMobileImageBytes += count;
            } else {
                PhoneInfo.ReadWifiImageBytes += count;
            }
        }
        return count;
    }

}
