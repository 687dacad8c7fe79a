package com.torbelor.njmotecpark.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * File helpers for the downloaded and bundled page packages.
 */
public class FileUtil {

    /**
     * Deletes a file or a directory with everything in it; true when it is gone.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteDir(child)) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    /**
     * Copies the asset folder assetPath (e.g. "dist") with all subfolders into destDir.
     */
    public static boolean writeAssetToPhone(Context context, String assetPath, String destDir) {
        try {
            AssetManager assets = context.getAssets();
            new File(destDir).mkdirs();
            for (String name : assets.list(assetPath)) {
                String child = assetPath + "/" + name;
                File dest = new File(destDir, name);
                String[] grandChildren = assets.list(child);
                if (grandChildren != null && grandChildren.length > 0) {
                    if (!writeAssetToPhone(context, child, dest.getPath())) {
                        return false;
                    }
                } else {
                    dest.getParentFile().mkdirs(); // a listing may name a nested file ("js/a.js")
                    copyStream(assets.open(child), new FileOutputStream(dest));
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The file name without folders and extension: "/a/b/dist.zip" gives "dist".
     */
    public static String getFileName(String path) {
        String name = getFileFullName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The last segment of a path or url: "http://host/a/dist.zip" gives "dist.zip".
     */
    public static String getFileFullName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean makeDir(String path) {
        return new File(path).mkdirs();
    }

    public static boolean createDirector(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Copies srcParentDir/dirName to destParentDir/dirName, deleting what was there first.
     */
    public static boolean copyOrReplaceDir(String srcParentDir, String dirName, String destParentDir) {
        File dest = new File(destParentDir, dirName);
        if (dest.exists() && !deleteDir(dest)) {
            return false;
        }
        return copyPath(new File(srcParentDir, dirName), dest);
    }

    public static boolean copyFile(String src, String dest) {
        return copyPath(new File(src), new File(dest));
    }

    /**
     * The text of the file with line breaks removed, or null when the file cannot be read.
     */
    public static String readFileWithoutLine(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return builder.toString();
    }

    private static boolean copyPath(File src, File dest) {
        if (src.isDirectory()) {
            dest.mkdirs();
            for (File child : src.listFiles()) {
                if (!copyPath(child, new File(dest, child.getName()))) {
                    return false;
                }
            }
            return true;
        }
        try {
            dest.getParentFile().mkdirs();
            copyStream(new FileInputStream(src), new FileOutputStream(dest));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in to out and closes both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
