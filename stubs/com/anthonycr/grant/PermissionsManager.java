/* Working replacement for the Grant permission library (not served): asks for runtime permissions
 * through ContextCompat.checkSelfPermission and ActivityCompat.requestPermissions, and answers each
 * pending PermissionsResultAction from the results the activity forwards to notifyPermissionsChange.
 * The group "android.permission-group.STORAGE" stands for READ_ and WRITE_EXTERNAL_STORAGE. */
package com.anthonycr.grant;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionsManager {
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;
    /** Pending actions with the permissions each still waits for. */
    private final Map<PermissionsResultAction, Set<String>> pending = new LinkedHashMap<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * Answers onGranted at once when everything is granted already; otherwise asks the user for the
     * missing permissions and answers once their results arrive.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        Set<String> missing = new LinkedHashSet<>();
        for (String permission : expand(permissions)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.put(action, missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    public boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : expand(permissions)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called with the results of Activity.onRequestPermissionsResult. An action is answered with
     * onDenied for its first refused permission, or onGranted once all it waits for are granted.
     */
    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        for (PermissionsResultAction action : new ArrayList<>(pending.keySet())) {
            Set<String> waiting = pending.get(action);
            String denied = null;
            for (int i = 0; i < permissions.length && denied == null; i++) {
                if (waiting.contains(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        waiting.remove(permissions[i]);
                    } else {
                        denied = permissions[i];
                    }
                }
            }
            if (denied != null) {
                pending.remove(action);
                action.onDenied(denied);
            } else if (waiting.isEmpty()) {
                pending.remove(action);
                action.onGranted();
            }
        }
    }

    private static List<String> expand(String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (Manifest.permission_group.STORAGE.equals(permission)) {
                result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                result.add(permission);
            }
        }
        return result;
    }
}
