/*
 * Checks the gesture lock and the page's image input end to end. The page turns the lock on, off
 * or into modify mode through the bridge; CreateGestureActivity saves a pattern drawn twice in the
 * cache under gesture_password; and a later launch with the lock flag and a token sends the user
 * to GestureLoginActivity, which compares a new drawing with the saved one. Patterns are drawn as
 * synthetic touch events over a 300 by 300 lock view. The image test calls the web view's chrome
 * client directly, taps an item in the popup that the call shows, and reads the Uri array passed
 * to the value callback.
 */
package com.torbelor.njmotecpark;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelor.njmotecpark.activity.CreateGestureActivity;
import com.torbelor.njmotecpark.activity.GestureLoginActivity;
import com.torbelor.njmotecpark.activity.MainActivity;
import com.torbelor.njmotecpark.utils.CacheUtil;
import com.torbelor.njmotecpark.view.jsbridge.BridgeWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GestureAndPhotoTest extends AppTestBase {

    /** Draws the cells (0..8, row by row) on the activity's 3x3 lock view. */
    private static void draw(Activity activity, int... cells) {
        // Fixing the size at 300 by 300 makes each cell a 100-pixel square, so the cell centres
        // computed below land inside the intended cells.
        View lock = activity.findViewById(R.id.gesture_lock_view);
        lock.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 300, 300);
        // Runs cells.length + 1 times: DOWN on the first cell, MOVE through the rest, then UP on
        // the last cell, which the Math.min clamps to. Cells 0, 1, 2, 4 give DOWN 0, MOVE 1, MOVE
        // 2, MOVE 4, UP 4.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The column is cell % 3 and the row is cell / 3, each scaled by 100 plus 50 to reach
            // the centre, so cell 5 is touched at x 250, y 150.
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell % 3 * 100 + 50, cell / 3 * 100 + 50, 0));
        }
    }

    private static String hint(Activity activity) {
        return ((TextView) activity.findViewById(R.id.gesture_hint)).getText().toString();
    }

    private static String saved() {
        // null means no pattern is stored; a stored pattern is the drawn cell digits in order,
        // such as 0124.
        byte[] bytes = CacheUtil.get(RuntimeEnvironment.getApplication()).getAsBinary("gesture_password");
        return bytes == null ? null : new String(bytes);
    }

    private static void page(BridgeWebView webView, String action, String data) {
        sendFromPage(webView, action, data);
        // Idling runs the bridge handler and the main-thread work it posts before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageTurnsGestureLockOnOffAndModifies() {
        MainActivity main = launchMain();
        BridgeWebView webView = (BridgeWebView) main.findViewById(R.id.webview);
        ShadowActivity shadow = shadowOf(main);
        shadow.getNextStartedActivity(); // the storage permission request
        // With no saved pattern, turning the lock on sets is_gusture and opens
        // CreateGestureActivity so a pattern can be made.
        page(webView, "gesture", "true");
        assertTrue(prefs().getBoolean("is_gusture", false));
        assertEquals(CreateGestureActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        page(webView, "gesture", "false");
        assertFalse(prefs().getBoolean("is_gusture", true));
        // Once a pattern is saved, turning the lock on only sets the flag and starts no activity.
        CacheUtil.get(main).put("gesture_password", "0124".getBytes());
        page(webView, "gesture", "true");
        assertTrue(prefs().getBoolean("is_gusture", false));
        assertNull(shadow.getNextStartedActivity());
        page(webView, "modifyGusture", "");
        Intent modify = shadow.getNextStartedActivity();
        assertEquals(CreateGestureActivity.class.getName(), modify.getComponent().getClassName());
        // modifyGusture opens the same creation screen, marked with flag 1.
        assertEquals(1, modify.getIntExtra("flag", 0));
    }

    @Test
    public void drawnPatternIsSavedThenCheckedAtNextLaunch() throws Exception {
        CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
        // Three cells are fewer than the four required, so the hint asks for more and the drawing
        // is not kept as the first pattern.
        draw(create, 0, 1, 2);
        assertEquals("至少连接4个点", hint(create));
        draw(create, 0, 1, 2, 4);
        assertEquals("请再次绘制手势密码", hint(create));
        // A different second drawing resets the creation, so nothing is saved and two more
        // matching drawings are needed before the activity finishes.
        draw(create, 0, 1, 2, 5);
        assertEquals("两次绘制不一致，请重新绘制", hint(create));
        assertNull(saved());
        draw(create, 0, 1, 2, 4);
        draw(create, 0, 1, 2, 4);
        assertTrue(create.isFinishing());
        assertEquals("0124", saved());

        // The lock flag is on but no token is stored, so none of the activities started at launch
        // may be the gesture login.
        prefs().edit().putBoolean("is_gusture", true).commit();
        ShadowActivity signedOut = shadowOf(launchMain());
        for (Intent started; (started = signedOut.getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(RuntimeEnvironment.getApplication(), GestureLoginActivity.class), started.getComponent());
        }
        prefs().edit().putString("token", "tk").commit(); // as the page's setToken stored it
        MainActivity main = launchMain();
        // With both the flag and a token, the first activity started is the gesture login.
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureLoginActivity.class.getName(), lock.getComponent().getClassName());
        GestureLoginActivity login = Robolectric.buildActivity(GestureLoginActivity.class, lock).setup().get();
        // A wrong pattern shows the error hint and keeps the login open; the saved 0124 closes it.
        draw(login, 0, 1, 2, 5);
        assertEquals("手势密码错误", hint(login));
        assertFalse(login.isFinishing());
        draw(login, 0, 1, 2, 4);
        assertTrue(login.isFinishing());
        BridgeWebView webView = (BridgeWebView) main.findViewById(R.id.webview);
        // After the login, the main web view evaluates a script naming isGusture; String.valueOf
        // turns a null script into "null", so the wait just keeps polling until one is evaluated.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("isGusture"));
    }

    @Test
    public void pageFileInputGetsGalleryAndCameraImagesOrNone() {
        MainActivity main = launchMain();
        BridgeWebView webView = (BridgeWebView) main.findViewById(R.id.webview);
        Uri a = Uri.parse("content://media/1"), b = Uri.parse("content://media/2");

        // Item 1 is the camera; until permissions arrive the callback keeps the empty array it
        // started with.
        AtomicReference<Uri[]> got = choose(webView, 1, false); // the camera waits for the user's grant
        // The shadow grant and the result callback with request code 1 and all zeros,
        // PERMISSION_GRANTED, let the camera capture start.
        String[] all = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all);
        main.onRequestPermissionsResult(1, all, new int[]{0, 0, 0});
        Intent camera;
        // Skips other activities started for a result until the image-capture intent.
        do {
            camera = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        // The capture returns a 4 by 4 bitmap in the data extra; the callback gets one Uri whose
        // file is non-empty, so the bitmap was written out.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(new File(got.get()[0].getPath()).length() > 0);

        // Item 0 in multiple mode opens a GET_CONTENT picker that allows several files; the picked
        // items come back through ClipData in their order.
        got = choose(webView, 0, true);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        picked.setClipData(new ClipData("i", new String[]{"image/*"}, new ClipData.Item(a)));
        picked.getClipData().addItem(new ClipData.Item(b));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[]{a, b}, got.get());

        // Item 2 cancels and hands null to the callback, replacing the empty array.
        got = choose(webView, 2, false);
        assertNull(got.get());
    }

    /** The page's file input opens the photo popup; its item (相册, 拍照, 取消) is tapped. */
    private static AtomicReference<Uri[]> choose(BridgeWebView webView, int item, final boolean multiple) {
        // Starting from an empty array, not null, makes a null from a cancel distinguishable from
        // no call at all.
        AtomicReference<Uri[]> got = new AtomicReference<>(new Uri[0]);
        // got::set is the value callback; the anonymous params take their mode from multiple and
        // accept only images, and the other members return nothing usable.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, got::set, new WebChromeClient.FileChooserParams() {
            public int getMode() { return multiple ? MODE_OPEN_MULTIPLE : MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The click must both trigger the chosen item and dismiss the popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
        assertFalse(popup.isShowing());
        return got;
    }
}
