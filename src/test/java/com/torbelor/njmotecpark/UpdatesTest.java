/*
 * Checks the network-driven parts of MainActivity against the inherited backend server: the launch
 * ad, app and hot-bundle version checks, module installs from CheckUpdate, APK download and
 * install, and web login by QR code. Each test registers canned responses with serve and launches
 * MainActivity through launch. It then asserts on the UI, prefs, files and the requests the server
 * recorded. markRequests notes how many requests existed before each test, so count and last only
 * see that test's traffic.
 */
package com.torbelor.njmotecpark;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.torbelor.njmotecpark.activity.MainActivity;
import com.torbelor.njmotecpark.backend.BackendServer;
import com.torbelor.njmotecpark.db.entity.Module;
import com.torbelor.njmotecpark.db.model.ModuleModel;
import com.torbelor.njmotecpark.greendao.ModuleDao;
import com.torbelor.njmotecpark.http.manager.RetrofitManager;
import com.torbelor.njmotecpark.http.request.WebLoginRequest;
import com.torbelor.njmotecpark.view.AppDownDialog;
import com.torbelor.njmotecpark.view.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

/** Launch ad, app, hot and module updates, install and web login, each started as the app starts it. */
public class UpdatesTest extends AppTestBase {
    /**
     * Host and path prefix under which the mobile API responses are registered.
     */
    private static final String API = "api.park.example/NjMOTECPark_Mobile/MobileApp/";
    private static final String INSTALL = Manifest.permission.REQUEST_INSTALL_PACKAGES;
    /**
     * Fragment of the version-check URL; counting it shows how many version checks ran.
     */
    private static final String CHECKS = "GetNewVersion?typeID=";

    /**
     * Grants both storage permissions first when storage is true; otherwise they stay ungranted
     * and the storage-dependent paths do not run.
     */
    private static MainActivity launch(boolean storage) {
        if (storage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        }
        return launchMain();
    }

    /**
     * Size of the server's request list at test start, used as a skip offset.
     */
    private int from;

    @Before
    public void markRequests() {
        from = server.requests().size();
    }

    /**
     * Counts this test's requests whose URI contains part, by skipping the first from entries of
     * the shared list.
     */
    private long count(String part) {
        return server.requests().stream().skip(from).filter(r -> r.uri.contains(part)).count();
    }

    private BackendServer.Request last(String part) {
        // reduce keeps the later of each pair, so the result is the newest match; get throws if
        // none matched.
        return server.requests().stream().skip(from).filter(r -> r.uri.contains(part)).reduce((a, b) -> b).get();
    }

    /**
     * Arguments alternate name and text; e.g. zip("a/x.html", "A") gives one entry a/x.html
     * holding the UTF-8 byte of A. An odd count throws on the last name.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream, which writes the central directory before
        // toByteArray runs.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    private static void servePng(String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x3 ARGB bitmap compressed to PNG gives real image bytes for the banner.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        serve(path, out.toByteArray());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * One second of main looper time, one step of the ad countdown.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Sends setToken over the bridge as the page would, then waits until it is stored under the
     * token pref.
     */
    private static void setToken(MainActivity activity, String token) throws Exception {
        sendFromPage((BridgeWebView) activity.findViewById(R.id.webview), "setToken", token);
        waitFor(() -> token.equals(prefs().getString("token", "")));
    }

    @Test
    public void launchAdShowsTheFirstBannerCountsDownAndOpensItsLink() throws Exception {
        servePng("park.example/ad/1.png");
        serve(API + "AppBanner/GetPics", "[{\"ID\":\"1\",\"FilePath\":\"http://park.example/ad/1.png\",\"IsLink\":true,"
                + "\"LinkAddress\":\"https://park.example/first\"},{\"ID\":\"2\",\"FilePath\":\"http://park.example/ad/2.png\","
                + "\"IsLink\":true,\"LinkAddress\":\"https://park.example/second\"}]");
        MainActivity activity = launch(false);
        View ad = activity.findViewById(R.id.main_layout);
        waitFor(() -> ad.getVisibility() == View.VISIBLE && count(CHECKS) == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.main_imageview).getVisibility());
        for (String second : new String[]{"3s", "2s", "1s", "0s"}) {
            tick();
            assertEquals(second, text(activity, R.id.main_second_textview));
        }
        activity.findViewById(R.id.main_iv).performClick();
        assertEquals("https://park.example/first", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, ad.getVisibility());
        tick();
        // One more second after the click brings the second version check.
        waitFor(() -> count(CHECKS) == 2);
    }

    @Test
    public void aNonLinkAdGoesToThePageAndSkipHidesTheAd() throws Exception {
        servePng("park.example/ad/3.png");
        serve(API + "AppBanner/GetPics", "[{\"ID\":\"3\",\"Title\":\"park-day\",\"FilePath\":\"http://park.example/ad/3.png\",\"IsLink\":false}]");
        MainActivity activity = launch(false);
        View ad = activity.findViewById(R.id.main_layout);
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        TextView skip = (TextView) activity.findViewById(R.id.main_jump_textview);
        assertEquals("跳过", skip.getText().toString());
        skip.performClick();
        assertEquals(View.GONE, ad.getVisibility());
        activity.findViewById(R.id.main_iv).performClick();
        String js = shadowOf((BridgeWebView) activity.findViewById(R.id.webview)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("routeGoto") && js.contains("park-day"));
    }

    @Test
    public void noBannersMeansNoAdAndTheVersionCheckRuns() throws Exception {
        MainActivity activity = launch(false);
        waitFor(() -> count(CHECKS) == 2);
        assertEquals(1, count("AppBanner/GetPics"));
        assertEquals(View.GONE, activity.findViewById(R.id.main_imageview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void aNewerAppVersionMustBeUpdatedFromTheDownloadPage() throws Exception {
        // IsMustUpdate true leaves button1 gone, so the update button is the only choice.
        serve(API + "AppVersion/GetNewVersion.typeID.json", "{\"Version\":\"1.0.10\",\"Remark\":\"night map\",\"IsMustUpdate\":true}");
        MainActivity activity = launch(false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本升级", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(android.R.id.button1).getVisibility());
        TextView update = (TextView) dialog.findViewById(android.R.id.button2);
        assertEquals("更新", update.getText().toString());
        update.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Update opens the download page held in the appdown string resource.
        assertEquals(activity.getString(R.string.appdown), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNewerHotVersionIsDownloadedInstalledAndThePageReloads() throws Exception {
        serve(API + "AppVersion/GetNewVersion.typeID.json", "{\"Version\":\"1.0.0\"}");
        serve(API + "AppVersion/GetNewVersion.UpdateTypeID.json", "{\"Version\":\"1.0.0.60\",\"FilePath\":\"http://park.example/hot/h.zip\"}");
        byte[] hot = zip("index.html", "hot 60", "js/app.js", "var v = 60;");
        serve("park.example/hot/h.zip", hot);
        MainActivity activity = launch(true);
        File root = new File(activity.getFilesDir(), "dist");
        BridgeWebView webView = (BridgeWebView) activity.findViewById(R.id.webview);
        waitFor(() -> "1.0.0.60".equals(prefs().getString("hot_version_code", "")) && !ShadowDialog.getLatestDialog().isShowing()
                && ("file://" + root + "/index.html").equals(shadowOf(webView).getLastLoadedUrl()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDailog);
        assertEquals("hot 60", read(new File(root, "index.html")));
        assertTrue(new File(root, "js/app.js").isFile());
        // The served zip is replaced and the network removed, so getting the original length back
        // shows the download is read from the HTTP cache.
        serve("park.example/hot/h.zip", "gone"); // offline, the download is read from the cache
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(hot.length, RetrofitManager.builder().build().download("http://park.example/hot/h.zip").toBlocking().first().bytes().length);
    }

    @Test
    public void checkUpdateInstallsEachNewOrNewerModuleAndSendsTheToken() throws Exception {
        prefs().edit().putString("token", "tk-9").commit(); // as the page's setToken stored it
        // 1.2 is older than 1.10 only when parts are compared as numbers (2 < 10); as strings
        // "1.2" sorts after "1.10", so this row tests the version comparison.
        new ModuleModel(RuntimeEnvironment.getApplication()).getDao().insert(new Module(null, "B", "b", "1.2", "http://park.example/pkg/b0.zip", "apps/b/0.html"));
        // a's PackageUrl is relative and b's absolute; both must resolve to the served zips.
        serve("park.example/Mobile/Scrum/Product/CheckUpdate", "{\"Product\":{\"Version\":\"1.0.0\"},\"Apps\":["
                + "{\"Name\":\"A\",\"Code\":\"a\",\"Version\":\"1.0\",\"PackageUrl\":\"pkg/a.zip\"},"
                + "{\"Name\":\"B\",\"Code\":\"b\",\"Version\":\"1.10\",\"PackageUrl\":\"http://park.example/pkg/b.zip\"}]}");
        serve("park.example/pkg/a.zip", zip("app.json", "{\"files\":[\"a\"],\"main\":\"a/index.html\"}", "a/index.html", "A"));
        // c/x.html lies outside b's files list, so it must not be unpacked.
        serve("park.example/pkg/b.zip", zip("app.json", "{\"files\":[\"b\"],\"main\":\"b/main.html\"}", "b/main.html", "B", "c/x.html", "x"));
        MainActivity activity = launch(true);
        // Rows come back ordered by code, so a's version precedes b's.
        waitFor(() -> "[1.0, 1.10]".equals(rows(activity).stream().map(Module::getVersion).collect(toList()).toString()));
        List<Module> rows = rows(activity);
        assertEquals("apps/a/index.html", rows.get(0).getMain());
        assertEquals("apps/b/main.html", rows.get(1).getMain());
        assertEquals("http://park.example/pkg/b.zip", rows.get(1).getPackageUrl());
        File apps = new File(activity.getFilesDir(), "apps");
        assertEquals("A", read(new File(apps, "a/index.html")));
        assertTrue(new File(apps, "b/main.html").isFile());
        assertFalse(new File(apps, "c").exists());
        BackendServer.Request check = last("Scrum/Product/CheckUpdate");
        assertEquals("POST", check.method);
        assertEquals("tk-9", check.headers.get("x-token").get(0));
        assertTrue(check.body, check.body.contains("\"CurrentVersion\":\"1.0.0\"") && check.body.contains("iParkE01"));
    }

    /**
     * Reads all module rows ordered by Code ascending, giving a stable order for the index-based
     * asserts.
     */
    private static List<Module> rows(MainActivity activity) {
        return new ModuleModel(activity).getDao().queryBuilder().orderAsc(ModuleDao.Properties.Code).list();
    }

    @Test
    public void aConfirmedApkIsDownloadedAndInstalledOnComingBackAllowedFromUnknownSources() throws Exception {
        serve("park.example/Mobile/Scrum/Product/CheckUpdate", "{\"Product\":{\"Version\":\"1.1.0\",\"PackageUrl\":"
                + "\"http://park.example/app/new.apk\",\"UpdateConfirm\":true,\"UpdateNotice\":\"bus times\"}}");
        serve("park.example/app/new.apk", "apk".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = launch(true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("bus times", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.findViewById(android.R.id.button1).performClick(); // 更新
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog(); // shown by 更新
        assertEquals(AppDownDialog.class, progress.getClass());
        // The install permission is requested only after the download ends, so the progress dialog
        // is closed by then.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(INSTALL));
        assertFalse(progress.isShowing());
        // The progress text is the third child of the dialog's first content view; 100% means the
        // download completed.
        ViewGroup bar = (ViewGroup) ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("100%", ((TextView) bar.getChildAt(2)).getText().toString());
        activity.onRequestPermissionsResult(1, new String[]{INSTALL}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Allowing installs before the result arrives is what lets RESULT_OK start the installer.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(activity.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // The URI path maps under external storage once its external segment is stripped, which
        // locates the written APK.
        File apk = new File(Environment.getExternalStorageDirectory(), install.getData().getPath().replace("/external/", ""));
        assertEquals("apk", read(apk));
    }

    @Test
    public void webLoginSendsTheCodeWithTheStoredTokenOnAuthorise() throws Exception {
        MainActivity activity = launch(false);
        setToken(activity, "tk-29");
        WebLoginRequest request = new WebLoginRequest(activity);
        request.auth("qr-1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("授权提示", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> count("SendToken") == 1);
        BackendServer.Request sent = last("SendToken");
        assertTrue(sent.uri, sent.uri.startsWith("http://park.example/Mobile/Member/Index/SendToken?QRCodeValue=qr-1&Token=tk-29"));
        // The token goes both into the query and into the Authorization header.
        assertEquals("tk-29", sent.headers.get("Authorization").get(0));
        request.auth("qr-2");
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        // Still one SendToken request, so the second code was never sent.
        assertEquals(1, count("SendToken"));
    }
}
