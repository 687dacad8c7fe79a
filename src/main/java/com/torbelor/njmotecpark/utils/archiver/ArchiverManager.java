package com.torbelor.njmotecpark.utils.archiver;

import android.os.Handler;
import android.os.Looper;

import com.torbelor.njmotecpark.utils.FileUtil;
import com.torbelor.njmotecpark.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks .zip archives on a background thread. The listener hears onStartArchiver, one
 * onProgressArchiver per entry and, when every entry is written, onEndArchiver, all on the main
 * thread. A failed unpack is logged and ends without onEndArchiver.
 */
public class ArchiverManager {
    private static ArchiverManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ArchiverManager getInstance() {
        if (instance == null) {
            instance = new ArchiverManager();
        }
        return instance;
    }

    public void doUnArchiver(String srcFile, String destDir, IArchiverListener listener) {
        doUnArchiver(srcFile, destDir, null, listener);
    }

    /**
     * The password is not used: zip packages are not encrypted.
     */
    public void doUnArchiver(final String srcFile, final String destDir, String password, final IArchiverListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStartArchiver();
                    }
                });
                try {
                    unzip(srcFile, destDir, listener);
                } catch (IOException e) {
                    Logger.getLogger().e("unzip " + srcFile + " failed: " + e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEndArchiver();
                    }
                });
            }
        }).start();
    }

    private void unzip(String srcFile, String destDir, final IArchiverListener listener) throws IOException {
        ZipFile zipFile = new ZipFile(srcFile);
        try {
            final int max = zipFile.size();
            int current = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    FileUtil.copyStream(zipFile.getInputStream(entry), new FileOutputStream(out));
                }
                final int done = ++current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgressArchiver(done, max);
                    }
                });
            }
        } finally {
            zipFile.close();
        }
    }
}
