/* Plain stand-in for ShareSDK's stored authorization of a platform (not served): never filled. */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
