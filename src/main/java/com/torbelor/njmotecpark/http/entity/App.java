package com.torbelor.njmotecpark.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A web module listed in a CheckUpdate answer.
 */
public class App {
    @SerializedName("Name")
    private String name;
    @SerializedName("Code")
    private String code;
    @SerializedName("Version")
    private String version;
    @SerializedName("PackageUrl")
    private String packageUrl;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getPackageUrl() {
        return packageUrl;
    }
}
