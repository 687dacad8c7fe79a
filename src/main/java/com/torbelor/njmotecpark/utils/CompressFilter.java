package com.torbelor.njmotecpark.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the .zip archives of a folder.
 */
public class CompressFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".zip");
    }
}
