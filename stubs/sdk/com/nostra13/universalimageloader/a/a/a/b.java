// Stand-in for universal-image-loader's unlimited disk cache (obfuscated name a.a.a.b): downloaded image
// bytes kept as files in one folder, named by the MD5 file-name generator (a.a.b.c).
package com.nostra13.universalimageloader.a.a.a;

import com.nostra13.universalimageloader.a.a.b.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class b {

    private final File cacheDir;
    private final c fileNameGenerator = new c();

    public b(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** The cached file of imageUri, or null. */
    public File get(String imageUri) {
        File file = new File(cacheDir, fileNameGenerator.a(imageUri));
        return file.exists() ? file : null;
    }

    /** Stores the bytes of imageUri (written aside, then renamed, so readers never see a part). */
    public void save(String imageUri, byte[] data) throws IOException {
        if (!cacheDir.exists() && !cacheDir.mkdirs() && !cacheDir.exists()) {
            throw new IOException("Can't create cache dir " + cacheDir);
        }
        File file = new File(cacheDir, fileNameGenerator.a(imageUri));
        File tmp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
        }
    }
}
