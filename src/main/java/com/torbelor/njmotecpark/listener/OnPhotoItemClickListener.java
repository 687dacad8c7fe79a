/*
 * Handles a click in the photo popup. Position 0 asks for the storage permissions and opens the
 * Matisse image picker; position 1 asks for camera and storage permissions and starts the system
 * camera. Both results come back to the held activity's onActivityResult, under request codes 4625
 * and 4626. After issuing the request, each branch shows a toast if storage is not yet granted and
 * tells the dismiss listener to close the popup. The mode field, set in the constructor or through
 * setMode, decides how many images the picker allows.
 */
package com.torbelor.njmotecpark.listener;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.MediaStore;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.njmotecpark.view.PhotoPopupWindow;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

public class OnPhotoItemClickListener implements PhotoPopupWindow.OnItemClickListener {
    private Activity activity;
    /**
     * May be null; every call on it is guarded by a null check.
     */
    private OnPhotoDismissListener listener;
    /**
     * 0 limits the picker to one image; any other value allows up to nine.
     */
    private int mode;
    public OnPhotoItemClickListener(Activity activity, int mode, OnPhotoDismissListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Takes effect on the next gallery pick, because mode is read only when onGranted builds the
     * picker.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onItemClick(int position) {
        // Declared final so the camera callback can use it; the gallery branch never uses it, and
        // any position other than 0 or 1 does nothing.
        final Intent intent = new Intent();
        if (position == 0) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            // Mode 0 gives maxSelectable 1 and mode 1 gives 9; countable numbers
                            // each picked image, and the picker reports back under request code
                            // 4625.
                            Matisse.from(activity)
                                    .choose(MimeType.ofImage(), false)
                                    .countable(true)
                                    .maxSelectable(mode == 0 ? 1 : 9)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())
                                    .forResult(4625);
                        }

                        @Override
                        public void onDenied(String permission) {
                            // Only the two storage permissions get a toast here, and unlike the
                            // camera branch a refusal leaves the listener's callback uncleared.
                            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Toast.makeText(OnPhotoItemClickListener.this.activity, "请开启写存储权限", Toast.LENGTH_SHORT).show();
                            } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                Toast.makeText(OnPhotoItemClickListener.this.activity, "请开读存储权限", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // Runs right after the request is issued, so it reflects the grants held at that
            // moment rather than the user's answer.
            if (!PermissionsManager.getInstance().hasAllPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                Toast.makeText(activity, "请到开启读写存储权限", Toast.LENGTH_SHORT).show();
            }

            // The popup is dismissed at once, even while the permission dialog may still be
            // showing.
            if (OnPhotoItemClickListener.this.listener != null) {
                OnPhotoItemClickListener.this.listener.onDismiss();
            }
        } else if (position == 1) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    }, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            // No output URI is set on this intent, and the result returns to the
                            // activity under request code 4626.
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                            activity.startActivityForResult(intent, 4626);
                        }

                        @Override
                        public void onDenied(String permission) {
                            if (permission.equals(Manifest.permission.CAMERA)) {
                                Toast.makeText(OnPhotoItemClickListener.this.activity, "请开启摄像头权限", Toast.LENGTH_SHORT).show();
                            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Toast.makeText(OnPhotoItemClickListener.this.activity, "请开启写存储权限", Toast.LENGTH_SHORT).show();
                            } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                Toast.makeText(OnPhotoItemClickListener.this.activity, "请开读存储权限", Toast.LENGTH_SHORT).show();
                            }
                            // The callback is cleared once a permission is refused, so the caller
                            // does not wait on a result that cannot come.
                            if (OnPhotoItemClickListener.this.listener != null) {
                                OnPhotoItemClickListener.this.listener.onClearCallBack();
                            }
                        }
                    });
            // Only storage is checked here, not CAMERA, so a missing camera grant alone skips this
            // branch. The check runs before the user answers the request.
            if (!PermissionsManager.getInstance().hasAllPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                Toast.makeText(activity, "请开启读写存储和摄像头权限", Toast.LENGTH_SHORT).show();
            }

            // Same field as OnPhotoItemClickListener.this.listener; the qualifier is only needed
            // inside the anonymous callbacks.
            if (this.listener != null) {
                this.listener.onDismiss();
            }
        }

    }

    /**
     * Unlike an item click, closing the popup calls both onDismiss and onClearCallBack, in that
     * order.
     */
    @Override
    public void onDismiss() {
        if (this.listener != null) {
            this.listener.onDismiss();
            this.listener.onClearCallBack();
        }

    }

    /**
     * onDismiss is called after every gallery or camera click; onClearCallBack is called on a
     * camera-branch refusal and when the popup is dismissed.
     */
    public interface OnPhotoDismissListener {
        void onClearCallBack();

        void onDismiss();
    }
}
