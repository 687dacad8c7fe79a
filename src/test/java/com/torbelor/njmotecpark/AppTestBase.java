package com.torbelor.njmotecpark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.torbelor.njmotecpark.activity.MainActivity;
import com.torbelor.njmotecpark.activity.SplashActivity;
import com.torbelor.njmotecpark.backend.BackendServer;
import com.torbelor.njmotecpark.utils.GlobalSettings;
import com.torbelor.njmotecpark.view.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh app: the singletons the app keeps are cleared, and the backend stand-in
 * answers through the JVM's proxy setting from a data folder that each test fills.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static BackendServer server;
    protected static File data;

    @Before
    public void resetApp() throws Exception {
        clear("com.torbelor.njmotecpark.utils.Rxbus", "instance");
        clear("com.torbelor.njmotecpark.db.util.DaoManager", "manager", "master", "session", "helper");
        clear("com.torbelor.njmotecpark.http.manager.RetrofitManager", "okHttpClient");
        clear("com.anthonycr.grant.PermissionsManager", "instance");
        // The paths were fixed under the first test's storage: each test gets its own.
        String root = Environment.getExternalStorageDirectory() + "/njmotecpark/";
        GlobalSettings.DB_PATH = root + "db/";
        GlobalSettings.ZIP_SAVE = root + "zip/";
        GlobalSettings.FILE_SAVE = root + "file/";
        GlobalSettings.APP_SAVE = root + "app/";
        if (server == null) {
            data = Files.createTempDirectory("backend").toFile();
            server = new BackendServer(data);
            server.start();
        }
        deleteContents(data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    private static void clear(String className, String... fields) throws Exception {
        for (String name : fields) {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            deleteContents(file);
            file.delete();
        }
    }

    /** Puts an answer of the backend: path is host/path as BackendServer reads it. */
    protected static File serve(String path, byte[] body) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        return file;
    }

    protected static File serve(String path, String body) throws Exception {
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("njmotecpark", 0);
    }

    /** A later launch from the launcher: SplashActivity hands on to MainActivity, returned set up. */
    protected static MainActivity launchMain() {
        prefs().edit().putBoolean("is_first", true).putBoolean("show_tip", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The page's script sends a bridgeMessage {action, data, resolve, reject}, as index.html does. */
    protected static void sendFromPage(BridgeWebView webView, String action, Object data) {
        Map<String, Object> message = new HashMap<>();
        message.put("action", action);
        message.put("data", data);
        message.put("resolve", "resolve_" + action);
        message.put("reject", "reject_" + action);
        Map<String, String> envelope = new HashMap<>();
        envelope.put("handlerName", "bridgeMessage");
        envelope.put("data", new Gson().toJson(message));
        envelope.put("callbackId", "page_cb_1");
        ((BridgeWebView.NativeBridge) shadowOf(webView).getJavascriptInterface("NativeBridge"))
                .send(new Gson().toJson(envelope));
    }
}
