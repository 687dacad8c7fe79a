/*
 * Checks two server versions in turn. First the full app version is compared with the installed
 * version name; only when no full update is needed is the hot version compared with the locally
 * stored one. A newer full version opens an upgrade dialog. A newer hot version is downloaded as
 * an archive, unpacked and copied into the HTML root; after that the hot version is saved under
 * "hot_version_code" and event code 4633 is posted. The `downloading` flag links these steps and
 * keeps the upgrade dialog from reopening while a download runs.
 */
package com.torbelor.njmotecpark.http.request;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.callback.CheckPermissionCallback;
import com.torbelor.njmotecpark.db.entity.Module;
import com.torbelor.njmotecpark.db.model.ModuleModel;
import com.torbelor.njmotecpark.http.entity.Version;
import com.torbelor.njmotecpark.listener.ArchiverListener;
import com.torbelor.njmotecpark.listener.DownloadListener;
import com.torbelor.njmotecpark.utils.CommonUtil;
import com.torbelor.njmotecpark.utils.DownloadUtil;
import com.torbelor.njmotecpark.utils.FileUtil;
import com.torbelor.njmotecpark.utils.GlobalSettings;
import com.torbelor.njmotecpark.utils.GsonUtil;
import com.torbelor.njmotecpark.utils.NetUtil;
import com.torbelor.njmotecpark.utils.Rxbus;
import com.torbelor.njmotecpark.utils.SpUtil;
import com.torbelor.njmotecpark.utils.archiver.ArchiverManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class VersionRequest {

    private Context context;
    /**
     * Set when a download starts; cleared on download failure, permission denial, or when copying
     * ends.
     */
    private boolean downloading = false;
    private AlertDialog alertDialog;
    private AlertDialog updateDialog;
    private Module module;
    private ModuleModel moduleModel;
    /**
     * Set from the hot-version reply and read again in `archiverFile` to save the installed hot
     * version.
     */
    private Version hotVersion;

    public VersionRequest(Context context) {
        this.context = context;
    }

    public void getNewVersion() {
        RequestParams params = new RequestParams();
        get(context.getString(R.string.base_url) + "MobileApp/AppVersion/GetNewVersion?typeID=1&EditionTypeID=1",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo == null || TextUtils.isEmpty(responseInfo.result.toString())) {
                            return;
                        }
                        Version version = GsonUtil.fromJson(responseInfo.result.toString(),
                                Version.class);
                        if (version != null && !TextUtils.isEmpty(version.Version)) {
                            // Versions are compared part by part from the left, and the first
                            // differing part decides. E.g. local "1.2.9" vs server "1.3.0": part 0
                            // is equal, part 1 has 3 > 2, so an update is needed. A non-numeric
                            // part makes `parseInt` throw `NumberFormatException` out of the
                            // callback.
                            String localVersionCode = CommonUtil.getVersionName(context);
                            String[] localCode = localVersionCode.split("\\.");
                            String[] currentCode = version.Version.split("\\.");
                            boolean needUpdate = false;
                            int length = 0;
                            // `length` is the longer count, but the inner check limits comparison
                            // to the shorter one. So "1.2" vs "1.2.1" compares equal and no update
                            // is flagged.
                            if (localCode.length > currentCode.length) {
                                length = localCode.length;
                            } else {
                                length = currentCode.length;
                            }
                            for (int i = 0; i < length; i++) {
                                if (i < localCode.length && i < currentCode.length) {
                                    if (Integer.parseInt(currentCode[i]) > Integer.parseInt(localCode[i])) {
                                        needUpdate = true;
                                        break;
                                    } else if (Integer.parseInt(currentCode[i]) < Integer.parseInt(localCode[i])) {
                                        break;
                                    }
                                }
                            }
                            if (needUpdate) {
                                // The file path passed is null, so the dialog's update button
                                // takes the branch that opens the `appdown` link in a viewer.
                                alert(version.Remark, version.FileSize, null, version.IsMustUpdate);
                            } else {
                                // The hot check runs only when the full version is not newer.
                                getHotVersion();
                            }
                        } else {
                            getHotVersion();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        // On failure nothing further happens, and the hot check is not attempted.
                        System.out.println("error:" + s);
                    }
                });
    }

    private void getHotVersion() {
        RequestParams params = new RequestParams();
        get(context.getString(R.string.base_url) + "MobileApp/AppVersion/GetNewVersion?UpdateTypeID=5&EditionTypeID=1",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo == null || TextUtils.isEmpty(responseInfo.result.toString())) {
                            return;
                        }
                        // Kept in a field because `archiverFile` needs it after the asynchronous
                        // download and unpack.
                        hotVersion = GsonUtil.fromJson(responseInfo.result.toString(),
                                Version.class);
                        if (hotVersion != null && !TextUtils.isEmpty(hotVersion.Version)) {
                            // Same comparison as in `getNewVersion`, here against the hot version
                            // stored on the device.
                            String localVersionCode = CommonUtil.getHotVersion();
                            String[] localCode = localVersionCode.split("\\.");
                            String[] currentCode = hotVersion.Version.split("\\.");
                            boolean needUpdate = false;
                            int length = 0;
                            if (localCode.length > currentCode.length) {
                                length = localCode.length;
                            } else {
                                length = currentCode.length;
                            }
                            for (int i = 0; i < length; i++) {
                                if (i < localCode.length && i < currentCode.length) {
                                    if (Integer.parseInt(currentCode[i]) > Integer.parseInt(localCode[i])) {
                                        needUpdate = true;
                                        break;
                                    } else if (Integer.parseInt(currentCode[i]) < Integer.parseInt(localCode[i])) {
                                        break;
                                    }
                                }
                            }
                            if (needUpdate) {
                                // Hot updates download directly, without asking the user.
                                download(hotVersion.FilePath);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        System.out.println("error:" + s);
                    }
                });
    }


    /**
     * `setCancelable(false)` stops back or outside taps from closing the dialog. When `mustUpdate`
     * is true no cancel button is added, so update is the only way out.
     */
    private void alert(String message, String fileSize, final String filePath, boolean mustUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("版本升级");
        builder.setMessage("新增功能：\r\n" + message);
        builder.setNegativeButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a path, a Wi-Fi connection downloads at once; otherwise the user confirms a
                // data cost, shown as `fileSize` followed by "M".
                if (!TextUtils.isEmpty(filePath)){
                    if (NetUtil.isWifi(context)) {
                        download(filePath);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示");
                        builder.setMessage("更新需要消耗" + fileSize + "M流量，确认要更新？");
                        builder.setNegativeButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                download(filePath);
                                // `updateDialog` is assigned when the dialog is shown, before any
                                // button can be pressed.
                                updateDialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("稍后更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateDialog.dismiss();
                            }
                        });
                        updateDialog = builder.show();
                    }

                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(context.getString(R.string.appdown)));
                    context.startActivity(intent);
                }
            }
        });
        builder.setCancelable(false);
        if (!mustUpdate){
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // `alertDialog` is assigned at show time below, before this click can happen.
                    alertDialog.dismiss();
                }
            });
        }


        // A new dialog is shown only if none exists yet, or the old one is hidden and no download
        // is running; otherwise this builder is discarded.
        if (alertDialog == null || (!alertDialog.isShowing() && !downloading)) {
            alertDialog = builder.show();
        }
    }

    /**
     * Same settings as the other request helpers: 10000 ms socket timeout and zero cache expiry.
     */
    public void get(String url, RequestParams params, RequestCallBack<?> callBack) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(10 * 1000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callBack);
    }

    private void download(final String downloadUrl) {
        // Set before the permission prompt so `alert` will not show a dialog while the flow is
        // pending.
        downloading = true;
        String name = FileUtil.getFileFullName(downloadUrl);
        // The archive is saved in `ZIP_SAVE` under a random name derived from the URL's file name.
        final String zipFileName = GlobalSettings.ZIP_SAVE + CommonUtil.getRandomFileName(name);
        FileUtil.makeDir(GlobalSettings.ZIP_SAVE);
        CommonUtil.checkPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new CheckPermissionCallback() {
                    @Override
                    public void granted() {
                        super.granted();
                        // Event code 4736 is posted as soon as permission is granted, before the
                        // download starts.
                        Rxbus.getInstance().post(4736, true);
                        DownloadUtil.download(downloadUrl, zipFileName, new DownloadListener() {
                            @Override
                            public void onFinishDownload(String absolutePath) {
                                // The unpack folder in `FILE_SAVE` is named after the saved
                                // archive.
                                String unArchiverDir = GlobalSettings.FILE_SAVE + FileUtil.getFileName(zipFileName);
                                if (FileUtil.isFileExist(zipFileName)) {
                                    FileUtil.makeDir(unArchiverDir);
                                    archiverFile(zipFileName, unArchiverDir);
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                downloading = false;
                            }
                        });
                    }

                    @Override
                    public void deny() {
                        downloading = false;
                    }
                });
    }

    /**
     * 解压
     *
     * @param srcFileName     源文件名称（带绝对路径）
     * @param unArchiverDir   要解压到的文件夹路径
     */
    private void archiverFile(final String srcFileName, final String unArchiverDir) {
        // The empty string is passed as the archive password argument.
        ArchiverManager.getInstance().doUnArchiver(srcFileName, unArchiverDir, "", new ArchiverListener() {
            @Override
            public void onEndArchiver() {
                String htmlRoot = CommonUtil.getFilePath(context);
                FileUtil.createDirector(htmlRoot);
                boolean moveSuccess = true;
                File dir = new File(unArchiverDir);
                File[] files = dir.listFiles();
                boolean hasDist = false;
                for (File file: files) {
                    // If any top-level entry's name ends in "dist", contents are copied straight
                    // into the HTML root. Otherwise they go into its "dist/" subfolder, e.g. a
                    // bare "index.html" lands at htmlRoot + "dist/index.html".
                    if (file.getName().endsWith("dist")){
                        hasDist = true;
                    }
                }
                if (!hasDist){
                    htmlRoot = htmlRoot + "dist/";
                }
                dir = new File(unArchiverDir);
                File[] moveFiles = dir.listFiles();
                // Once `moveSuccess` is false, the `&&` short-circuits, so no later entries are
                // copied.
                for (File file : moveFiles) {
                    if (file.isDirectory()) {
                        if (moveSuccess && FileUtil.copyOrReplaceDir(unArchiverDir, file.getName(), htmlRoot)) {
                            moveSuccess = true;
                        } else {
                            moveSuccess = false;
                        }
                    }
                    if (file.isFile()) {
                        if (moveSuccess && FileUtil.copyFile(
                                unArchiverDir + File.separator + file.getName(),
                                htmlRoot + file.getName())) {
                            moveSuccess = true;
                        } else {
                            moveSuccess = false;
                        }
                    }
                }
                // Cleared whether or not the copy succeeded.
                downloading = false;
                // Only a full copy deletes the archive and unpack folder, posts event 4633 and
                // saves the hot version. After a partial copy the stored version is unchanged, so
                // the next check offers the update again.
                if (moveSuccess) {
                    FileUtil.deleteFile(srcFileName);
                    FileUtil.deleteDir(unArchiverDir);
                    Rxbus.getInstance().post(4633, true);
                    if (hotVersion!=null && !TextUtils.isEmpty(hotVersion.Version)){
                        SpUtil.setString("hot_version_code",hotVersion.Version);
                    }
                }
            }
        });
    }
}
