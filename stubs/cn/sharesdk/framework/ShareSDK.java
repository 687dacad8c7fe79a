/* Plain stand-in for ShareSDK (not served): hands out platforms that have no client app. */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
