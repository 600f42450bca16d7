// Stand-in for universal-image-loader's ContentLengthInputStream (obfuscated name core.assist.a): a
// download stream that reports the content length as available().
package com.nostra13.universalimageloader.core.assist;

import java.io.IOException;
import java.io.InputStream;

public class a extends InputStream {

    private final InputStream stream;
    private final int length;

    public a(InputStream stream, int length) {
        this.stream = stream;
        this.length = length;
    }

    @Override
    public int available() {
        return length;
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        return stream.read(buffer, offset, count);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return stream.skip(byteCount);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
