package com.quavatro.infrastructure.util;

import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * The user record of each account, serialized under RT.defaultObjSerializePath.
 */
public final class UserCacheUtil {

    public static String getCachePath(String uid) {
        return RT.defaultObjSerializePath + "/user_" + uid;
    }

    public static Object readObject(String path) {
        return ObjectFileReader.readObject(path);
    }

    public static void writeObject(String path, Object obj) {
        ObjectOutputStream out = null;
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
        } catch (Exception e) {
            DLOG.a();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveUser(String path, Object user) {
        writeObject(path, user);
    }
}
