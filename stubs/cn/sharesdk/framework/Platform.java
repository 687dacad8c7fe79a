/* Plain stand-in for a ShareSDK platform (not served): no client app is installed, so share
 * and showUser fail on the main thread with "<name> client is not installed".
 * It keeps the last ShareParams it was given (getShareParams), as nothing is sent. */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private ShareParams shareParams;

    public Platform(String name) {
        this.name = name;
    }

    /** Share content; title, text, url and image url are kept. */
    public static class ShareParams {
        private String title, text, url, imageUrl;

        public void setShareType(int shareType) { }
        public void setTitle(String title) { this.title = title; }
        public void setText(String text) { this.text = text; }
        public void setUrl(String url) { this.url = url; }
        public void setTitleUrl(String titleUrl) { }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setImageData(Bitmap imageData) { }
        public String getTitle() { return title; }
        public String getText() { return text; }
        public String getUrl() { return url; }
        public String getImageUrl() { return imageUrl; }
    }

    /** No client to hand off to, so the setting changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        shareParams = params;
        fail(ACTION_SHARE);
    }

    public void showUser(String account) {
        fail(ACTION_USER_INFOR);
    }

    /** The last content handed to share, or null. */
    public ShareParams getShareParams() {
        return shareParams;
    }

    /** Never authorized here, so the user id stays null. */
    public PlatformDb getDb() {
        return db;
    }

    private void fail(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(Platform.this, action, new Throwable(name + " client is not installed"));
            }
        });
    }
}
