package com.quavatro.infrastructure.util;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public final class ObjectFileReader {

    /**
     * Reads one serialized object. A missing or unreadable file gives null.
     */
    public static Object readObject(String path) {
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(path);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
