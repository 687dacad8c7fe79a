/* Plain stand-in for the ShareSDK QZone platform (not served): only its name. */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
