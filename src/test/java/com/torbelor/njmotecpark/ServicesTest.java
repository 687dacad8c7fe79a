/*
 * Drives the page's native service actions through the bridge and acts out whatever else each one
 * needs: it grants permissions, pushes location values into the activity's listener, switches the
 * GPS provider, runs the scanner activity, taps share popup items and builds the WeChat pay answer
 * that the pay entry activity receives. Answers are read from the last script the web view
 * evaluated, split by answer into handler, action and callbackData, while callsToPage counts
 * native's calls from the id in that script. The push tests send broadcasts to the app and read
 * its preferences, notifications and started activities.
 */
package com.torbelor.njmotecpark;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocation;
import com.android.zxing.CaptureActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torbelor.njmotecpark.activity.MainActivity;
import com.torbelor.njmotecpark.view.jsbridge.BridgeWebView;
import com.torbelor.njmotecpark.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's native services: location, scan, share, sign-in, pay, push. */
public class ServicesTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records the GPS requests the location client makes, which
     * fixesAsked counts.
     */
    private final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private MainActivity main;
    private BridgeWebView web;

    private void launch() {
        main = launchMain();
        web = (BridgeWebView) main.findViewById(R.id.webview);
    }

    /** The last answer to the page: "handler action callbackData", or "" for another call. */
    private String answer() {
        // Returns "" when nothing was evaluated or the script is not a callback. Otherwise it
        // parses the outer object between the first '{' and the last '}', then the data string
        // inside it, so a scan success with callbackData {"ID":"P-77"} reads bridgeSuccessCallback
        // scan {"ID":"P-77"}; without callbackData the result ends in a space.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        if (js == null || !js.contains("Callback")) {
            return "";
        }
        JsonObject call = JsonParser.parseString(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1)).getAsJsonObject();
        JsonObject data = JsonParser.parseString(call.get("data").getAsString()).getAsJsonObject();
        return call.get("handlerName").getAsString() + " " + data.get("action").getAsString() + " "
                + (data.has("callbackData") ? data.get("callbackData").getAsString() : "");
    }

    /** How many calls native has made to the page: the number of its last callback id. */
    private int callsToPage() {
        // The first number after native_cb_ in the last script, or 0 when there is none; each new
        // call to the page raises it by one.
        Matcher id = Pattern.compile("native_cb_(\\d+)").matcher(shadowOf(web).getLastEvaluatedJavascript());
        return id.find() ? Integer.parseInt(id.group(1)) : 0;
    }

    /** The user grants a permission the app asked for. */
    private void grant(String permission) {
        // Both steps are needed: the shadow grant makes later permission checks pass, and the
        // callback with request code 1 and result 0, PERMISSION_GRANTED, tells the activity.
        shadowOf(app).grantPermissions(permission);
        main.onRequestPermissionsResult(1, new String[]{permission}, new int[]{0});
    }

    private static Map<String, Object> map(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Takes key and value in turn; an odd number of strings throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The AMap client's fixes started: its GPS requests on the location manager. */
    private int fixesAsked() {
        return shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size();
    }

    @Test
    public void getLocationAsksPermissionAndSendsTheFixToThePage() throws Exception {
        // The answer's DeviceID comes from ANDROID_ID, set here to a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        launch();
        // The earlier actions are answered first, so the count check below shows that the location
        // update led to just one more call.
        sendFromPage(web, "setToken", "tk");
        sendFromPage(web, "noSuchAction", "");
        sendFromPage(web, "getLocation", "");
        // The location permission is asked for first, and no GPS request is made until it is
        // granted.
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null && Manifest.permission.ACCESS_COARSE_LOCATION
                .equals(shadowOf(main).getLastRequestedPermission().requestedPermissions[0]));
        assertEquals(0, fixesAsked());
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        waitFor(() -> fixesAsked() == 1);

        AMapLocation fix = new AMapLocation("");
        fix.setAddress("南京市 1号");
        fix.setLatitude(32.5);
        fix.setLongitude(118.75);
        // Taken before the update so the count of calls after it can be checked.
        int calls = callsToPage();
        main.locationListener.onLocationChanged(fix);
        // The phone-state grant comes after the location update; the answer awaited next carries
        // the device ID.
        grant(Manifest.permission.READ_PHONE_STATE);
        waitFor(() -> answer().startsWith("bridgeSuccessCallback getLocation"));
        assertEquals("only getLocation is answered", calls + 1, callsToPage());
        // Keys come out in the order Address, Longitude, Latitude, DeviceID, and the comparison is
        // on the string.
        assertEquals("{\"Address\":\"南京市 1号\",\"Longitude\":118.75,\"Latitude\":32.5,\"DeviceID\":\"dev42\"}",
                answer().substring("bridgeSuccessCallback getLocation ".length()));
    }

    @Test
    public void gpsOffToastsAndGpsOnOrNetworkRefreshStartsAFix() throws Exception {
        // Granting the permission up front and turning GPS off makes getLocation stop at the
        // provider check with a toast.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        sendFromPage(web, "getLocation", "");
        waitFor(() -> "请开启GPS定位服务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, fixesAsked());

        // Turning GPS on and broadcasting the provider change starts a request without the page
        // asking again.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        waitFor(() -> fixesAsked() == 1);

        // Once the client stops, a connectivity broadcast restarts it too.
        main.aLocationClient.stopLocation();
        waitFor(() -> fixesAsked() == 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> fixesAsked() == 1);
    }

    @Test
    public void scanGivesTheCodeToThePageOrFailsWhenCancelled() throws Exception {
        launch();
        sendFromPage(web, "scan", "");
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4737, started.requestCode);
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The test treats the first child of the scanner screen as the code field and the second
        // as the control that confirms it, which sets the scanner's result.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(0)).setText("P-77");
        screen.getChildAt(1).performClick();
        // The scanner's result code and intent are handed back to the main activity as the result
        // of its request.
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor(() -> answer().equals("bridgeSuccessCallback scan {\"ID\":\"P-77\"}"));

        // A cancelled scan answers with the fail callback.
        sendFromPage(web, "scan", "");
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> answer().startsWith("bridgeFailCallback scan"));
    }

    @Test
    public void shareHandsTheShareToThePlatformAndClosesThePopup() throws Exception {
        launch();
        // The url, title, content and logo values become the platform's URL, title, text and image
        // URL.
        sendFromPage(web, "share", map("url", "http://s.example/a", "title", "T1", "content", "C1", "logo", "http://s.example/l.png"));
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        // Tapping the popup's first item picks WeChat, closes the popup, and leaves the page's
        // values in its share params.
        waitFor(() -> !popup.isShowing());
        Platform.ShareParams shared = ShareSDK.getPlatform(Wechat.NAME).getShareParams();
        assertEquals("T1 C1 http://s.example/a http://s.example/l.png",
                shared.getTitle() + " " + shared.getText() + " " + shared.getUrl() + " " + shared.getImageUrl());
    }

    @Test
    public void thirdLoginsAnswerThePageWithTheFailure() throws Exception {
        launch();
        // Each action is paired with the platform name that appears in its failure text.
        String[][] logins = {{"qqLogin", "QQ"}, {"wechatLogin", "Wechat"}, {"weiboLogin", "SinaWeibo"}};
        for (String[] login : logins) {
            sendFromPage(web, login[0], "1");
            // callbackData is the platform name followed by client is not installed.
            waitFor(() -> answer().equals("bridgeFailCallback " + login[0] + " " + login[1] + " client is not installed"));
        }
    }

    @Test
    public void aliPayUnpaidFailsThePage() throws Exception {
        launch();
        sendFromPage(web, "aliPay", map("aliSign", "sig", "BindTableID", "9"));
        // With no payment made, the page gets a fail callback whose text gives the unpaid reason.
        waitFor(() -> answer().equals("bridgeFailCallback aliPay 未支付：用户取消"));
    }

    @Test
    public void wechatPayAnswerReachesThePage() throws Exception {
        launch();
        Map<String, Object> order = map("appid", "wxapp", "partnerid", "p", "prepayid", "pre", "noncestr", "n",
                "timestamp", "1", "sign", "s", "BindTableID", "B9");
        sendFromPage(web, "wechatPay", order);
        // The order is kept in the entry activity's static payModel, with BindTableID as its id.
        waitFor(() -> WXPayEntryActivity.payModel != null && "B9".equals(WXPayEntryActivity.payModel.id));
        // errCode 0 answers success with a JSON object that starts with the id.
        wechatAnswers(0);
        waitFor(() -> answer().startsWith("bridgeSuccessCallback wechatPay {\"id\":\"B9\""));
        int calls = callsToPage();
        wechatAnswers(-2); // the order was answered: nothing waits for this
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, callsToPage());
        // A new order followed by -2 fails with the code as callbackData.
        sendFromPage(web, "wechatPay", order);
        wechatAnswers(-2);
        waitFor(() -> answer().equals("bridgeFailCallback wechatPay -2"));
    }

    /** WeChat starts the app's WXPayEntryActivity with its signed pay answer. */
    private void wechatAnswers(int errCode) {
        // The answer's fields go into the bundle; the extras beside them describe the message, and
        // the checksum is computed from the same empty content, SDK version and package as those
        // extras, so the three must stay in step.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_content", "")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("", 638058496, "com.tencent.mm"));
        // Building and setting up the activity delivers the answer as WeChat would start it.
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    @Test
    public void jpushActionsSetPushAliasAndTags() throws Exception {
        launch();
        // Push state is read from the jpush preference file.
        SharedPreferences push = app.getSharedPreferences("jpush", 0);
        // jpush false sets stopped; turning it back on, registering an alias and registering
        // comma-joined tags clears stopped and stores both.
        sendFromPage(web, "jpush", "false");
        waitFor(() -> push.getBoolean("stopped", false));
        sendFromPage(web, "jpush", "true");
        sendFromPage(web, "jpushRegister", "u1");
        sendFromPage(web, "jpushRegisterTag", "a,b");
        waitFor(() -> push.contains("tags"));
        assertFalse(push.getBoolean("stopped", true));
        assertEquals("u1", push.getString("alias", null));
        assertEquals(2, push.getString("tags", "").split(",").length);
        // jpushRemove deletes both the alias and the tags.
        sendFromPage(web, "jpushRemove", "");
        waitFor(() -> !push.contains("alias") && !push.contains("tags"));
    }

    @Test
    public void jpushReceiverCountsNotifiesAndOpens() throws Exception {
        // Each received notification adds one to the num preference.
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        assertEquals(2, prefs().getInt("num", 0));

        // Custom messages also count, and each is shown as a notification with a small icon and
        // the app name as title that opens MainActivity.
        push("cn.jpush.android.intent.MESSAGE_RECEIVED");
        push("cn.jpush.android.intent.MESSAGE_RECEIVED");
        assertEquals(4, prefs().getInt("num", 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertTrue("has a small icon", shown.getSmallIcon() != null);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Opening a notification starts MainActivity from the application with flag 1 and the
        // message extra; NEW_TASK is needed to start an activity from outside an activity.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("flag", 0));
        assertEquals("hello", opened.getStringExtra("cn.jpush.android.MESSAGE"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private void push(String action) {
        // Addressed to the app's own package with a message and an empty JSON extra; idling the
        // main looper lets the receiver run before the caller asserts.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "hello").putExtra("cn.jpush.android.EXTRA", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
