/*
 * The application entry point: it keeps a static instance and starts JPush in debug mode.
 * firstLauncher does its work only when the app's version code has grown. It records the new code
 * and updates the stored hot version. It then replaces the "dist" copy under the app file path
 * with fresh assets and unpacks each archive found there, posting event 4633 with true on Rxbus as
 * each unpack ends. When the version is unchanged, or no archive is found, the event is posted at
 * once.
 */
package com.torbelor.njmotecpark.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.torbelor.njmotecpark.listener.ArchiverListener;
import com.torbelor.njmotecpark.utils.CommonUtil;
import com.torbelor.njmotecpark.utils.CompressFilter;
import com.torbelor.njmotecpark.utils.FileUtil;
import com.torbelor.njmotecpark.utils.GlobalSettings;
import com.torbelor.njmotecpark.utils.Logger;
import com.torbelor.njmotecpark.utils.Rxbus;
import com.torbelor.njmotecpark.utils.SpUtil;
import com.torbelor.njmotecpark.utils.archiver.ArchiverManager;

import java.io.File;

public class App extends Application {
    private static App mInstance;
    public static Logger mLogger = Logger.getLogger();
    private String srcAsset = "dist";

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set first, so getInstance returns this object from then on. It is null
        // before Application.onCreate runs.
        mInstance = this;
        //初始化极光推送
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);
    }

    public static App getInstance() {
        return mInstance;
    }

    private void checkHotVersion() {
        String[] appHotVersionArray = CommonUtil.getHotVersion().split("\\.");
        String[] appVersionArray = "1.0.0.53".split("\\.");

        int sizeHtml = appHotVersionArray.length > appVersionArray.length ? appHotVersionArray.length :
                appVersionArray.length;
        boolean newVersion = false;
        for (int i = 0; i < sizeHtml; i++) {
            if (i < appHotVersionArray.length &&
                    i < appVersionArray.length &&
                    Integer.parseInt(appVersionArray[i]) > Integer.parseInt(appHotVersionArray[i])){
                newVersion = true;
                break;
            }
            if (i < appHotVersionArray.length &&
                    i < appVersionArray.length &&
                    Integer.parseInt(appVersionArray[i]) < Integer.parseInt(appHotVersionArray[i])){
                break;
            }
        }

        if (newVersion) {
            SpUtil.setString("hot_version_code", "1.0.0.53");
        }
    }

    public void firstLauncher() {
        if (SpUtil.getInt("version_code") < CommonUtil.getVersionCode(this)) {
            SpUtil.setInt("version_code", CommonUtil.getVersionCode(this));
            checkHotVersion();
            String filePath = CommonUtil.getFilePath(this) + srcAsset + File.separator;
            File file = new File(filePath);
            // The old copy must be gone before the assets are written: either it never existed or
            // deleteDir succeeded. If the deletion or the copy fails, nothing is unpacked and no
            // event is posted.
            if (!file.exists() || FileUtil.deleteDir(file)) {
                if (FileUtil.writeAssetToPhone(this, srcAsset, filePath)) {
                    File[] files = file.listFiles(new CompressFilter());
                    if (files.length > 0) {
                        for (File childFile : files) {
                            final String srcFileName = filePath + childFile.getName();
                            // Each archive overwrites APP_DIR, so with several archives the last
                            // one in the listing wins.
                            GlobalSettings.APP_DIR = FileUtil.getFileName(srcFileName);
                            ArchiverManager.getInstance().doUnArchiver(srcFileName, filePath, new ArchiverListener() {
                                @Override
                                public void onEndArchiver() {
                                    FileUtil.deleteFile(srcFileName);
                                    // 通知解压完成
                                    Rxbus.getInstance().post(4633, true);
                                }
                            });
                        }
                    } else {
                        Rxbus.getInstance().post(4633, true);
                    }
                }
            }
        } else {
            Rxbus.getInstance().post(4633, true);
        }
    }
}
