package com.pelvevio.substore.handheld.hw;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Camera QR scanning through ZXing's own capture activity.
 *
 * Owned by the main activity so it can request the permission and receive the result,
 * which only activities can do.
 */
public final class CameraScan {

    public static final int REQUEST_PERMISSION = 7101;
    public static final int REQUEST_SCAN = 7102;

    private final Activity activity;

    /** A scan is in flight; further triggers are ignored rather than queued. */
    private boolean open;

    public CameraScan(Activity activity) {
        this.activity = activity;
    }

    /** Whether the device reports any camera. */
    public static boolean hasCamera(Context context) {
        try {
            return context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean permitted(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Start a scan. Asks for camera permission on first use. Returns false when scanning is
     * already in progress or there is no camera.
     */
    public boolean start() {
        if (open || !hasCamera(activity)) {
            return false;
        }
        open = true;
        if (permitted(activity)) {
            launch();
        } else {
            activity.requestPermissions(
                    new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
        return true;
    }

    /** Forward the permission result from the activity. */
    public void onPermissionResult(int requestCode, int[] grants) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        if (grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED) {
            launch();
        } else {
            open = false;
        }
    }

    /**
     * Forward the capture result from the activity. Returns the decoded text, or null for a
     * cancelled scan or one that decoded nothing.
     */
    public String onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCAN) {
            return null;
        }
        open = false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getStringExtra(Intents.Scan.RESULT);
    }

    private void launch() {
        try {
            Intent intent = new Intent(activity, CaptureActivity.class)
                    .putExtra(Intents.Scan.BEEP_ENABLED, false)
                    .putExtra(Intents.Scan.ORIENTATION_LOCKED, true)
                    .putExtra(Intents.Scan.PROMPT_MESSAGE, "Point at the code on a label.");
            activity.startActivityForResult(intent, REQUEST_SCAN);
        } catch (Throwable e) {
            // The capture activity could not be started; fail quietly.
            open = false;
        }
    }
}
