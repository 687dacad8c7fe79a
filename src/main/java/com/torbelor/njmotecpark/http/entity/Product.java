package com.torbelor.njmotecpark.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The product part of a CheckUpdate answer: the newest app version and its package.
 */
public class Product {
    @SerializedName("PackageUrl")
    private String packageUrl;
    @SerializedName("Version")
    private String version;
    @SerializedName("UpdateConfirm")
    private boolean updateConfirm;
    @SerializedName("UpdateNotice")
    private String updateNotice;

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getVersion() {
        return version;
    }

    public boolean isUpdateConfirm() {
        return updateConfirm;
    }

    public String getUpdateNotice() {
        return updateNotice;
    }
}
