/*
 * Drives the app's entry screens under Robolectric and checks what the user sees: the guide pager
 * and its dots, the first-run notice, loading the web bundle with or without storage permission,
 * the back key, module pages, network changes and keyboard resizing. Tests reach MainActivity in
 * one of two ways. fromLauncher pages the guide to its end and builds MainActivity from the intent
 * the splash started. The other way is the inherited launchMain. Steps share state through the
 * inherited prefs and the app's files directory, so a later launch in the same test sees what an
 * earlier one stored.
 */
package com.torbelor.njmotecpark;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torbelor.njmotecpark.activity.*;
import com.torbelor.njmotecpark.callback.DbCallback;
import com.torbelor.njmotecpark.db.entity.Module;
import com.torbelor.njmotecpark.db.model.ModuleModel;
import com.torbelor.njmotecpark.utils.Rxbus;
import com.torbelor.njmotecpark.view.jsbridge.BridgeWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start and screens, each started as the app starts it. */
public class StartAndScreensTest extends AppTestBase {
    /**
     * Bundled asset page; the storage-denied test expects exactly this URL to be loaded.
     */
    private static final String HOME = "file:///android_asset/dist/index.html";
    /**
     * Toast text the network test looks for once the active network has lost its validated
     * capability.
     */
    private static final String OFFLINE = "网络链接不通，请切换网络";
    /**
     * Both storage permissions, granted together in the bundle test and refused together, one -1
     * result each, in the denied test.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Robolectric application used by the helpers below; its files directory is where the copied
     * bundle and module files are expected.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each activity tested here has its web view under R.id.webview; the cast lets shadowOf return
     * the web view shadow with loaded URLs, history and evaluated script.
     */
    private static BridgeWebView web(Activity a) {
        return (BridgeWebView) a.findViewById(R.id.webview);
    }

    /**
     * Returns the drawable resource a guide dot's background came from, so selected and plain dots
     * are told apart by resource id rather than by pixels.
     */
    private static int dot(SplashActivity s, int i) {
        return shadowOf(s.mCircleLayout.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    /** From the launcher (a first launch pages the guide to its end) to MainActivity. */
    private static MainActivity fromLauncher() throws Exception {
        // setup() runs create, start and resume, so the guide shows as on a real first launch.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Index 6 is the last of the seven guide pages; reaching it makes the splash start
        // MainActivity and finish.
        s.mViewPager.setCurrentItem(6, false);
        waitFor(s::isFinishing);
        // MainActivity is built from the exact intent the splash started, so any extras reach it
        // as they would in the app.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
    }

    /**
     * Advances the main looper clock by ms milliseconds, running every task due in that window;
     * used to step through delayed UI changes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * URL of the bundle copied into the files directory, as opposed to HOME in the assets.
     */
    private String page() {
        return file("dist/index.html");
    }

    private String file(String path) {
        return "file://" + app.getFilesDir() + "/" + path;
    }

    /**
     * Seven pages come with seven dots, and only the dot of the current page uses the selected
     * drawable. Finishing the guide starts MainActivity. A later splash skips the guide and sets
     * show_ads.
     */
    @Test
    public void guidePagesMoveTheDotAndTheLastOpensMain() throws Exception {
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(7, s.mViewPager.getAdapter().getCount());
        assertEquals(7, s.mCircleLayout.getChildCount());
        assertEquals(R.drawable.shape_circle_image_selected, dot(s, 0));
        s.mViewPager.setCurrentItem(3, false);
        assertEquals(R.drawable.shape_circle_image, dot(s, 0));
        assertEquals(R.drawable.shape_circle_image_selected, dot(s, 3));
        s.mViewPager.setCurrentItem(6, false);
        waitFor(s::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // The first completed guide leaves show_ads false; only the later launch turns it on.
        assertFalse(prefs().getBoolean("show_ads", false));
        // This second splash sees what the first stored, so it starts MainActivity and finishes at
        // once without paging.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
        assertTrue(prefs().getBoolean("show_ads", false));
    }

    @Test
    public void firstRunNoticeConfirmStoresAndInitsCancelExits() throws Exception {
        MainActivity main = fromLauncher();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // No location client before confirming, so initialisation waits for the notice.
        assertNull(main.aLocationClient);
        tip.findViewById(R.id.tip_confirm).performClick();
        assertTrue(prefs().getBoolean("show_tip", false));
        assertNotNull(main.aLocationClient); // loadInit ran
        // Resetting the flag makes the next launch show the notice again.
        prefs().edit().putBoolean("show_tip", false).commit();
        MainActivity again = fromLauncher();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_cancle).performClick();
        assertTrue(again.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void grantedStorageLoadsTheCopiedBundleOncePerVersion() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity main = fromLauncher();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        // Loading follows the copy, so the test polls the last loaded URL instead of asserting at
        // once.
        waitFor(() -> page().equals(shadowOf(web(main)).getLastLoadedUrl()));
        assertEquals(1, prefs().getInt("version_code", 0));
        assertEquals("1.0.0.53", prefs().getString("hot_version_code", null));
        View splash = main.findViewById(R.id.main_imageview);
        // Finishing the page hides the splash image only after a delay: still visible at 1400 ms,
        // gone by 1600 ms.
        shadowOf(web(main)).getWebViewClient().onPageFinished(web(main), page());
        idle(1400);
        assertEquals(View.VISIBLE, splash.getVisibility());
        idle(200);
        assertEquals(View.GONE, splash.getVisibility());
        File index = new File(app.getFilesDir(), "dist/index.html");
        // Overwriting index.html with a marker lets the relaunch prove it did not copy the bundle
        // again.
        Files.write(index.toPath(), "kept".getBytes());
        MainActivity later = launchMain(); // same versionCode: not copied again
        waitFor(() -> page().equals(shadowOf(web(later)).getLastLoadedUrl()));
        assertEquals("kept", new String(Files.readAllBytes(index.toPath())));
    }

    @Test
    public void deniedStorageLoadsTheBundledPage() throws Exception {
        MainActivity main = launchMain();
        // Back before any page has loaded is handled as the root case and shows the press-again
        // toast.
        main.onBackPressed(); // before any page has loaded
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // Request code 1 with both results -1, meaning denied, selects the asset page.
        main.onRequestPermissionsResult(1, STORAGE, new int[]{-1, -1});
        assertEquals(HOME, shadowOf(web(main)).getLastLoadedUrl());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main); // hears the bus no more
        // Both posts come after destroy; the URL and toast checks below show neither took effect.
        Rxbus.getInstance().post(4631, HOME + "#/late");
        Rxbus.getInstance().post("request_error_message", "late");
        // idle(0) runs tasks already queued, so any delivery posted to the main thread has
        // happened before the asserts.
        idle(0);
        assertEquals(HOME, shadowOf(web(main)).getLastLoadedUrl());
        assertFalse(ShadowToast.showedToast("late"));
    }

    @Test
    public void backKeyClosesPopupThenModalThenGoesBackThenExits() throws Exception {
        MainActivity main = launchMain();
        BridgeWebView web = web(main);
        shadowOf(web).pushEntryToHistory(HOME + "#/index");
        shadowOf(web).pushEntryToHistory(HOME + "#/detail");
        // The chooser parameters are an inert stub; opening the chooser is what shows the popup
        // window.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, null, new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; } public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; } public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; } public Intent createIntent() { return null; }
        });
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        main.onBackPressed();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // The page reports its modal state over the bridge; while true, back asks the page by
        // script to close it instead of navigating.
        sendFromPage(web, "isShowModal", "true");
        idle(0);
        main.onBackPressed();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("closeModal"));
        sendFromPage(web, "isShowModal", "false");
        idle(0);
        main.onBackPressed();
        // With history and no modal, back calls goBack exactly once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        main.onBackPressed(); // a root page
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back, with no time advanced, finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // openUrlAPP from the page starts an activity whose intent then builds BrowserActivity, so
        // it runs with the extras the app passes.
        sendFromPage(web, "openUrlAPP", "http://park.example/a");
        idle(0);
        Intent browser = shadowOf(main).getNextStartedActivity();
        // Each web activity gets two history entries: the first back goes back once, the second
        // finishes.
        for (Activity a : new Activity[]{Robolectric.buildActivity(BrowserActivity.class, browser).setup().get(),
                Robolectric.buildActivity(WebViewActivity.class).setup().get()}) {
            shadowOf(web(a)).pushEntryToHistory("http://park.example/b");
            shadowOf(web(a)).pushEntryToHistory("http://park.example/c");
            a.onBackPressed();
            assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void modulePageLoadsTheRowsMainFile() throws Exception {
        // A one-element array, so the callback can set a flag the waiting lambda reads; the insert
        // reports back through the callback.
        boolean[] saved = {false};
        new ModuleModel(app).insertOrReplace(new Module(null, "Park", "park", "1.0", "p.zip", "park/index.html"),
                new DbCallback<Module>() {
                    public void onDbSuccess(Module m) { saved[0] = true; }
                });
        waitFor(() -> saved[0]);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("module", "park")).setup().get();
        waitFor(() -> file("park/index.html").equals(shadowOf(web(a)).getLastLoadedUrl()));
    }

    @Test
    public void networkChangeToastsOfflineElseRefreshes() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities ok = shadowOf(ShadowNetworkCapabilities.newInstance()).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ok);
        MainActivity main = launchMain();
        assertFalse(ShadowToast.showedToast(OFFLINE));
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(ShadowToast.showedToast(OFFLINE));
        BridgeWebView web = web(main); // online: reload and a new location fix
        // Pushing a history entry sets the current URL, which the online broadcast must load
        // again.
        shadowOf(web).pushEntryToHistory(HOME + "#/my");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(change);
        waitFor(() -> (HOME + "#/my").equals(shadowOf(web).getLastLoadedUrl()));
        waitFor(() -> main.aLocationClient.isStarted());
        // A disconnected mobile network makes the device offline for the next broadcast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, true, false));
        app.sendBroadcast(change); // offline, in the foreground
        idle(0);
        assertTrue(ShadowToast.showedToast("请打开网络链接"));
        // Clears recorded toasts so the background check cannot match the foreground toast.
        ShadowToast.reset();
        // Listing the app's process as IMPORTANCE_CACHED makes it look backgrounded, where the
        // offline broadcast must stay silent.
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(bg));
        app.sendBroadcast(change); // offline, in the background
        idle(0);
        assertFalse(ShadowToast.showedToast("请打开网络链接"));
    }

    @Test
    public void keyboardHideClosesTipsPauseHidesItContentResizes() throws Exception {
        MainActivity main = launchMain();
        ViewTreeObserver tree = main.getWindow().getDecorView().getViewTreeObserver();
        View content = main.findViewById(android.R.id.content);
        Display display = ShadowDisplay.getDefaultDisplay();
        int full = display.getHeight();
        // A first layout at full height records the baseline content height.
        tree.dispatchOnGlobalLayout();
        int fullHeight = content.getLayoutParams().height;
        shadowOf(display).setHeight(full - 300); // the keyboard shows
        tree.dispatchOnGlobalLayout();
        assertEquals(fullHeight - 300, content.getLayoutParams().height);
        // No script runs while the keyboard is up; only its hiding sends closeTips.
        assertNull(shadowOf(web(main)).getLastEvaluatedJavascript());
        shadowOf(display).setHeight(full); // and hides
        tree.dispatchOnGlobalLayout();
        assertEquals(fullHeight, content.getLayoutParams().height);
        assertTrue(shadowOf(web(main)).getLastEvaluatedJavascript().contains("closeTips"));
        InputMethodManager imm = main.getSystemService(InputMethodManager.class);
        imm.showSoftInput(web(main), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
