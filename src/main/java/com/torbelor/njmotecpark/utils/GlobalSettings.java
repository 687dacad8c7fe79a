package com.torbelor.njmotecpark.utils;

import android.os.Environment;

/**
 * App-wide paths and ids. The directories lie under the external storage dir and end with "/".
 */
public class GlobalSettings {
    // 数据库存放目录
    public static String DB_PATH = Environment.getExternalStorageDirectory() + "/njmotecpark/db/";
    // 下载的压缩包
    public static String ZIP_SAVE = Environment.getExternalStorageDirectory() + "/njmotecpark/zip/";
    // 解压后的文件
    public static String FILE_SAVE = Environment.getExternalStorageDirectory() + "/njmotecpark/file/";
    // 下载的安装包
    public static String APP_SAVE = Environment.getExternalStorageDirectory() + "/njmotecpark/app/";
    // 最近解压的资源包名称
    public static String APP_DIR = "";
    // 微信支付的 appid,由页面发起支付时设置
    public static String WECHAT_APP_ID = "";
}
