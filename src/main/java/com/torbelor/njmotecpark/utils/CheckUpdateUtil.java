/*
 * Checks a remote version service and updates either the whole APK or a set of downloadable app
 * modules. checkUpdate sends the installed version name. If the reply carries a package URL and
 * the installed version is older, the APK is downloaded, either after a confirm dialog or at once,
 * and then handed to the installer. Otherwise each listed app is looked up in the module table.
 * Missing or older apps are downloaded, unzipped and copied under the runtime apps directory, and
 * their record is saved. appCount and totalAppCount are shared across these asynchronous
 * callbacks, and updateRouter runs once the count reaches the list size.
 */
package com.torbelor.njmotecpark.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.torbelor.njmotecpark.callback.CheckPermissionCallback;
import com.torbelor.njmotecpark.callback.DbCallback;
import com.torbelor.njmotecpark.callback.RequestCallback;
import com.torbelor.njmotecpark.db.entity.Module;
import com.torbelor.njmotecpark.db.model.ModuleModel;
import com.torbelor.njmotecpark.greendao.ModuleDao;
import com.torbelor.njmotecpark.http.entity.App;
import com.torbelor.njmotecpark.http.entity.AppConfig;
import com.torbelor.njmotecpark.http.entity.Product;
import com.torbelor.njmotecpark.http.entity.Version;
import com.torbelor.njmotecpark.listener.ArchiverListener;
import com.torbelor.njmotecpark.listener.DownloadListener;
import com.torbelor.njmotecpark.model.VersionModel;
import com.torbelor.njmotecpark.utils.archiver.ArchiverManager;
import com.torbelor.njmotecpark.view.AppDownDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckUpdateUtil {

    private Context context;
    private VersionModel versionModel;
    private AlertDialog alertDialog;
    private AppDownDialog appDownDialog;
    /**
     * Base directory from CommonUtil.getFilePath; unpacked module folders are copied into its
     * "apps" subfolder.
     */
    private String runtimeDir;
    private final String APP_CONFIG = "app.json";
    private String apkFileName;
    /**
     * Carries the APK URL from checkUpdate, which shows the confirm dialog, to the positive
     * button, which starts downloadApk.
     */
    private String packageUrl;
    private ModuleModel moduleModel;
    /**
     * Increments when an app is found up to date or has finished unpacking. Nothing shown resets
     * it, so the count carries over between checkUpdate calls on the same instance.
     */
    private int appCount;
    private int totalAppCount;

    /**
     * The context must be able to host dialogs, and installApk later casts it to Activity.
     */
    public CheckUpdateUtil(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        runtimeDir = CommonUtil.getFilePath(context);
        versionModel = new VersionModel();
        moduleModel = new ModuleModel(context);
        // Both dialogs are built once here and reused on every check.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("有新版本更新");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        }).setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appDownDialog.show();
                downloadApk(packageUrl);
            }
        });
        alertDialog = builder.create();
        appDownDialog = new AppDownDialog(context);
    }

    /**
     * 检测应用更新包信息
     */
    public void checkUpdate() {
        VersionModel versionModel = new VersionModel();
        Map<String, Object> map = new HashMap<>();
        // The service decides what to return from the installed version name sent under the
        // CurrentVersion key.
        map.put("CurrentVersion", CommonUtil.getVersionName(context));
        versionModel.checkUpdate(map, new RequestCallback<Version>() {
            @Override
            public void requestSuccess(Version version) {
                super.requestSuccess(version);
                if (version == null) return;
                if (version.getProduct() == null) return;
                Product product = version.getProduct();

                // A non-empty package URL selects the APK path, and the app list is read only when
                // it is empty. For the APK, only a compare result of 1 starts an update; any other
                // result, such as equal versions, does nothing.
                if (!TextUtils.isEmpty(product.getPackageUrl())) {
                    // 有安装包,比较大版本信息
                    if (CommonUtil.compare(CommonUtil.getVersionName(context), product.getVersion()) == 1) {
                        // 旧版本
                        if (product.isUpdateConfirm()) {
                            // Stored before showing the dialog, because the button listener reads
                            // the field, not the product.
                            packageUrl = product.getPackageUrl();
                            alertDialog.setMessage(product.getUpdateNotice());
                            alertDialog.show();
                        } else {
                            // Here the download starts without showing appDownDialog, though
                            // onProgress still sets its progress.
                            downloadApk(product.getPackageUrl());
                        }
                    }
                } else {
                    List<App> appList = version.getApps();
                    if (appList == null) return;
                    // Set before any query starts, because the callbacks compare appCount against
                    // it. With three apps, one current and two downloaded, the count reaches 3
                    // after both finish unpacking. An empty list leaves it at 0 and starts
                    // nothing.
                    totalAppCount = appList.size();
                    for (App app : appList) {
                        checkApp(app);
                    }
                }
            }
        });
    }

    private void checkApp(final App app) {
        moduleModel.query(ModuleDao.Properties.Code.eq(app.getCode()), new DbCallback<List<Module>>() {
            @Override
            public void onDbSuccess(List<Module> modules) {
                super.onDbSuccess(modules);
                // A null module later makes updateModule create a new record. When more than one
                // row matches the code, neither branch runs and the app is never counted.
                if (modules == null || modules.size() == 0) {
                    // 数据库没有相应的记录
                    download(app, null);
                } else if (modules.size() == 1) {
                    // 数据库有相应的记录
                    Module module = modules.get(0);
                    if (CommonUtil.compare(module.getVersion(),app.getVersion()) == 1) {
                        // 模块有更新,跟新模块
                        download(app, module);
                    }else{
                        appCount ++;
                    }
                }
            }

        });
    }

    /**
     * 下载
     */
    private void download(final App app, final Module module) {
        final String downloadUrl = app.getPackageUrl();
        String fileName = FileUtil.getFileFullName(downloadUrl);
        // The zip gets a random name in ZIP_SAVE, based on the URL's file name, and the folder is
        // created before the download writes to it.
        final String zipFileName = GlobalSettings.ZIP_SAVE + CommonUtil.getRandomFileName(fileName);
        FileUtil.makeDir(GlobalSettings.ZIP_SAVE);
        // Downloading waits for the storage permission group to be granted.
        CommonUtil.checkPermission(context, new String[]{Manifest.permission_group.STORAGE}, new CheckPermissionCallback() {
            @Override
            public void granted() {
                super.granted();
                DownloadUtil.download(CommonUtil.resolveUrl(downloadUrl), zipFileName, new DownloadListener() {
                    @Override
                    public void onFinishDownload(String path) {
                        // Each zip unpacks into its own FILE_SAVE folder, named after the zip
                        // file, so parallel module downloads do not mix files.
                        String unArchiveDir = GlobalSettings.FILE_SAVE + FileUtil.getFileName(zipFileName);
                        if (FileUtil.isFileExist(zipFileName)) {
                            FileUtil.makeDir(unArchiveDir);
                            // 解压,存放数据库,复制文件
                            archiverFile(zipFileName, unArchiveDir, app, module);
                        }
                    }
                });
            }
        });
    }

    /**
     * 解压移动文件
     */
    private void archiverFile(String zipFileName, final String unArchiverDir, final App app, final Module module) {
        // The third argument is passed as an empty string.
        ArchiverManager.getInstance().doUnArchiver(zipFileName, unArchiverDir, "", new ArchiverListener() {
            @Override
            public void onEndArchiver() {
                // 执行文件复制
                String destDir = runtimeDir + "apps" + File.separator;
                // app.json at the root of the unpacked folder lists which folders to copy and the
                // module's main page.
                String configStr = FileUtil.readFileWithoutLine(unArchiverDir + File.separator + APP_CONFIG);
                AppConfig config = GsonUtil.fromJson(configStr, AppConfig.class);
                int fileCount = 0;
                String main = "";
                // Without a usable config, every top-level directory is copied into destDir and
                // loose root files are skipped. main stays empty, so the saved main becomes just
                // "apps/".
                if (config == null || config.getFiles() == null || config.getFiles().size() <= 0) {
                    // 没有配置文件,将整个解压包都放在指定的目录下面
                    File[] files = new File(unArchiverDir).listFiles();
                    for (File file : files) {
                        if (file.isDirectory())
                            FileUtil.copyOrReplaceDir(unArchiverDir, file.getName(), destDir);
                    }
                    main = "";
                    updateModule(app, module, main);
                }else {
                    // The record is saved only if every listed copy succeeds. For example, with 3
                    // listed entries and 2 successful copies, fileCount is 2 and the module row is
                    // not updated.
                    for (String file : config.getFiles()) {
                        boolean result = FileUtil.copyOrReplaceDir(unArchiverDir, file, destDir);
                        if (result) fileCount++;
                    }
                    main = config.getMain();
                    if (fileCount == config.getFiles().size()) {
                        // 文件全部移动本地
                        updateModule(app, module, main);
                    }
                }

                // Counted whether or not the copies succeeded, so a failed copy still lets the
                // total be reached.
                appCount++;
                if (appCount == totalAppCount) {
                    updateRouter();
                }
            }
        });
    }

    private void downloadApk(final String url) {
        CommonUtil.checkPermission(context, new String[]{Manifest.permission_group.STORAGE}, new CheckPermissionCallback() {
            @Override
            public void granted() {
                // Kept in a field and passed on to installApk once the download finishes.
                apkFileName = GlobalSettings.APP_SAVE + CommonUtil.getRandomApkName();
                DownloadUtil.download(CommonUtil.resolveUrl(url), apkFileName, new DownloadListener() {
                    @Override
                    public void onFinishDownload(String path) {
                        // The progress dialog closes before installing, in both the confirmed and
                        // the silent download paths.
                        if (appDownDialog != null) {
                            appDownDialog.dismiss();
                        }
                        installApk(apkFileName);
                    }

                    @Override
                    public void onProgress(int progress) {
                        appDownDialog.setProgress(progress);
                    }
                });
            }
        });
    }

    /**
     * 安装
     */
    private void installApk(final String apkFileName) {
        // Installing from this app needs the install-packages permission, so installation waits
        // for this check.
        CommonUtil.checkPermission(context, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, new CheckPermissionCallback() {
            @Override
            public void granted() {
                CommonUtil.installApk(context, apkFileName);
            }

            @Override
            public void deny() {
                super.deny();
                // On denial, the APK path is posted on Rxbus under code 4632. The unknown-sources
                // settings screen for this package is then opened with request code 4629, which
                // requires context to be an Activity.
                Rxbus.getInstance().post(4632, apkFileName);
                Uri selfPackageUri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
                ((Activity)context).startActivityForResult(intent, 4629 );
            }
        });
    }

    /**
     * 更新模块信息
     */
    private void updateModule(App app, Module module, final String mainPage) {
        // Apps with no stored row get a fresh Module. Otherwise the queried row is overwritten in
        // place.
        if (module == null) module = new Module();
        module.setName(app.getName());
        module.setCode(app.getCode());
        module.setVersion(app.getVersion());
        module.setPackageUrl(app.getPackageUrl());
        // main is stored relative to runtimeDir, matching the "apps" folder the files were copied
        // into.
        module.setMain("apps" + File.separator + mainPage);
        // The empty callback means the result of the save is not acted on.
        moduleModel.insertOrReplace(module, new DbCallback<Module>(){});
    }

    /**
     * 更新路由表
     */
    private void updateRouter() {
    }

}
