package com.torbelor.njmotecpark.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small key/value store of byte arrays, one file per key in the "CacheUtil" folder of the app's
 * files dir, out of clearCache's reach (the file is named by the key's hash).
 */
public class CacheUtil {
    private final File dir;

    private CacheUtil(File dir) {
        this.dir = dir;
    }

    public static CacheUtil get(Context context) {
        return new CacheUtil(new File(context.getFilesDir(), "CacheUtil"));
    }

    public void put(String key, byte[] value) {
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(value);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored bytes, or null when nothing is stored under the key.
     */
    public byte[] getAsBinary(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
