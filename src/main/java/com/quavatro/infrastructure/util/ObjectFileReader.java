package com.quavatro.infrastructure.util;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public final class ObjectFileReader {

    /**
     * Reads one serialized object. A missing or unreadable file gives null.
     */
    public static Object readObject(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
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
            }
        }
    }
}
