package com.torbelor.njmotecpark.http.entity;

/**
 * 分享内容，由页面以 JSON 传入：url、title、content、logo（logo 为空时用应用图标）。
 */
public class Share {
    private String url;
    private String title;
    private String content;
    private String logo;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLogo() {
        return logo;
    }
}
