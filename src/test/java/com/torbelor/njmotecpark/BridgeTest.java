/*
 * Drives the main activity's BridgeWebView the way its page does: each test sends an action and
 * its data through sendFromPage, idles the main looper so the handler runs, then reads the last
 * JavaScript that native evaluated in the web view and compares it with a success or fail callback
 * built by reply. The setup waits until launch has made its two version checks, so later counts of
 * GetNewVersion requests start from a settled point. Side effects are then checked where the
 * actions leave them: shared preferences, the clipboard, the cache folder, started intents,
 * broadcasts and toasts.
 */
package com.torbelor.njmotecpark;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torbelor.njmotecpark.activity.BrowserActivity;
import com.torbelor.njmotecpark.activity.MainActivity;
import com.torbelor.njmotecpark.utils.CacheUtil;
import com.torbelor.njmotecpark.view.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's bridge: actions sent as the page sends them, and what came back. */
public class BridgeTest extends AppTestBase {
    private MainActivity main;
    private BridgeWebView web;
    /**
     * Baseline that versionChecks subtracts: if earlier tests left 5 matching requests and this
     * launch makes 2, the server holds 7 and versionChecks returns 2.
     */
    private long checksBefore;

    @Before
    public void start() throws Exception {
        // Read before launchMain, so the launch's own checks are counted in this test rather than
        // subtracted.
        checksBefore = versionChecks(); // the backend's record spans the tests
        main = launchMain();
        web = (BridgeWebView) main.findViewById(R.id.webview);
        // launch settles: loadInit's version check, then the one after the missing ad (and its toast)
        waitFor(() -> versionChecks() == 2);
    }

    private long versionChecks() {
        // Counts requests whose URI contains the version-check path and query start, less the
        // baseline; when start reads it, checksBefore still holds its default 0, so the raw total
        // becomes the baseline.
        return server.requests().stream().filter(r -> r.uri.contains("GetNewVersion?typeID")).count() - checksBefore;
    }

    private void send(String action, Object data) {
        sendFromPage(web, action, data);
        // Idling runs the bridge handler and any main-thread work it posts, so the answer and side
        // effects can be read right after send; work done on other threads still needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last call native made to the page: handler name, space, its data. */
    private String answer() {
        // Takes the text between the first '(' and the last ')' of the script as a JSON object and
        // joins its handlerName with its data, which must be a JSON string; a data of "" gives the
        // handler name plus a trailing space.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        JsonObject m = new Gson().fromJson(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')), JsonObject.class);
        return m.get("handlerName").getAsString() + " " + m.get("data").getAsString();
    }

    /**
     * Rebuilds the exact data string native sends, with resolve_ and reject_ names made from the
     * action and callbackData only for a non-null result: ("bridgeFailCallback", "scan", "cancel")
     * gives bridgeFailCallback
     * {"action":"scan","resolve":"resolve_scan","reject":"reject_scan","callbackData":"cancel"}.
     * The comparison is on the string, so key order matters.
     */
    private static String reply(String handler, String action, String result) {
        return handler + " {\"action\":\"" + action + "\",\"resolve\":\"resolve_" + action + "\",\"reject\":\"reject_"
                + action + "\"" + (result == null ? "" : ",\"callbackData\":\"" + result + "\"") + "}";
    }

    @Test
    public void dispatchAnswersEachKindOfAction() throws Exception {
        // An unknown action gets the fail callback with no callbackData.
        send("noSuchAction", "x");
        assertEquals(reply("bridgeFailCallback", "noSuchAction", null), answer());
        send("setToken", "tok-1");
        assertEquals(reply("bridgeSuccessCallback", "setToken", null), answer());
        assertEquals("tok-1", prefs().getString("token", null));
        send("gotoMap", "not a place"); // the method throws
        assertEquals(reply("bridgeFailCallback", "gotoMap", null), answer());
        send("scan", "scan://x"); // @ResolveInject: no answer until its result is posted
        // The last script is still gotoMap's failure, so scan has sent nothing to the page yet.
        assertTrue(answer().contains("gotoMap"));
        // Cancelling the activity that scan started for a result makes its pending answer a
        // failure with callbackData cancel.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        waitFor(() -> answer().equals(reply("bridgeFailCallback", "scan", "cancel")));
    }

    @Test
    public void versionsReachThePage() throws Exception {
        // The hot version is read from preferences, so it is stored before the request.
        prefs().edit().putString("hot_version_code", "2.0.1.3").commit();
        send("getVersion", "");
        waitFor(() -> answer().equals(reply("bridgeSuccessCallback", "getVersion", "1.0.0")));
        send("getHotUpdateVersion", "");
        waitFor(() -> answer().equals(reply("bridgeSuccessCallback", "getHotUpdateVersion", "2.0.1.3")));
    }

    @Test
    public void pageStateReachesMainActivity() throws Exception {
        // One more request on top of the two made at launch gives a count of 3.
        send("checkNewVersion", "");
        waitFor(() -> versionChecks() == 3);
        // With the modal flag set, pressing back calls the page's closeModal handler with empty
        // data, which answer reads as "closeModal ".
        send("isShowModal", "true");
        main.onBackPressed();
        assertEquals("closeModal ", answer());

        // A receiver matching the badge-count broadcast is registered before noReadCount is sent.
        ComponentName badge = new ComponentName("launcher.example", "launcher.example.Badge");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        pm.addReceiverIfNotPresent(badge);
        pm.addIntentFilterForReceiver(badge, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        send("noReadCount", "5");
        // The count is stored as the num preference and broadcast with a badge_count extra;
        // findFirst().get() fails the test if no such broadcast was sent.
        waitFor(() -> prefs().getInt("num", 0) == 5);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals(5, sent.getIntExtra("badge_count", 0));
    }

    @Test
    public void copyAndClearCache() throws Exception {
        send("copy", "park-123");
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("park-123", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // A file in the web cache folder and a stored gesture password are set up so clearCache
        // can be shown to delete the folder and keep the password.
        File cached = new File(main.getCacheDir(), "web/page.js");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        CacheUtil.get(main).put("gesture_password", "0124".getBytes());
        send("clearCache", "");
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.getParentFile().exists());
        assertEquals("0124", new String(CacheUtil.get(main).getAsBinary("gesture_password")));
    }

    @Test
    public void linksOpenInTheBrowserOrTheApp() throws Exception {
        // download and openUrlBrowser both start an ACTION_VIEW intent carrying the URL;
        // openUrlAPP starts BrowserActivity instead.
        send("download", "http://park.example/app.apk");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://park.example/app.apk", view.getDataString());
        send("openUrlBrowser", "https://park.example/news");
        view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://park.example/news", view.getDataString());
        send("openUrlAPP", "https://park.example/page");
        Intent inApp = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), inApp.getComponent().getClassName());
        // BrowserActivity is built from the started intent and loads the URL it carries into its
        // own web view.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, inApp).setup().get();
        WebView shown = (WebView) browser.findViewById(R.id.webview);
        assertEquals("https://park.example/page", shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void gotoMapOpensAMapAppOrToasts() throws Exception {
        // Place data goes to the page's bridge as an object with the keys Name, Latitude and
        // Longitude.
        Map<String, Object> place = new HashMap<>();
        place.put("Name", "Park");
        place.put("Latitude", 32.1);
        place.put("Longitude", 118.8);
        send("gotoMap", place);
        // With no activity that handles geo intents, the action shows a toast and starts nothing.
        assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast());

        // An activity with a default-category VIEW filter for the geo scheme makes a map app
        // resolvable.
        ComponentName maps = new ComponentName("maps.example", "maps.example.Map");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        pm.addActivityIfNotPresent(maps);
        pm.addIntentFilterForActivity(maps, geo);
        send("gotoMap", place);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The coordinates appear both in the path and in q, with the name in brackets: 32.1, 118.8
        // and Park give geo:32.1,118.8?q=32.1,118.8(Park).
        assertEquals("geo:32.1,118.8?q=32.1,118.8(Park)", map.getDataString());
    }
}
