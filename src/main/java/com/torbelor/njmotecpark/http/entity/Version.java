package com.torbelor.njmotecpark.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A version answer. GetNewVersion fills the public fields (app or hot version); CheckUpdate fills
 * Product and Apps.
 */
public class Version {
    public String Version;
    public String Remark;
    public String FileSize;
    public boolean IsMustUpdate;
    public String FilePath;

    @SerializedName("Product")
    private Product product;
    @SerializedName("Apps")
    private List<App> apps;

    public Product getProduct() {
        return product;
    }

    public List<App> getApps() {
        return apps;
    }
}
