package com.quavatro.infrastructure.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names that end with the given suffix, e.g. ".dmp".
 */
public final class FileNameFilter implements FilenameFilter {
    private final String suffix;

    public FileNameFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(this.suffix);
    }
}
