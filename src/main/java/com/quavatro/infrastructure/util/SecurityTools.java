package com.quavatro.infrastructure.util;

import java.nio.charset.Charset;

public final class SecurityTools {
    public static final XorCipher cipher = new XorCipher();

    /**
     * XOR of each byte with the key's UTF-8 bytes, repeated. An empty key leaves the data as is.
     */
    public static final class XorCipher {
        public byte[] xor(byte[] data, String key) {
            byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
            byte[] result = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                result[i] = keyBytes.length == 0 ? data[i] : (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
            }
            return result;
        }
    }

    public static final class Crypto {
        public static byte[] encrypt(byte[] data, String key) {
            return cipher.xor(data, key);
        }
    }

    /** Lower-case hex, two digits a byte. */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
