// Stand-in for universal-image-loader's Md5FileNameGenerator (obfuscated name a.a.b.c): the cache file
// name of an image URI, its MD5 in base 36.
package com.nostra13.universalimageloader.a.a.b;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class c {

    public String a(String imageUri) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(imageUri.getBytes());
            return new BigInteger(md5).abs().toString(36);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
