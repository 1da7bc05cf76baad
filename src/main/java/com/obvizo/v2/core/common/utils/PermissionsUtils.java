package com.obvizo.v2.core.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvizo.v2.GBApplication;

/**
 * Runtime permission helpers for reading the user's pictures.
 */
public class PermissionsUtils {

    /** Request code of {@link #requestStoragePermissionFromActivity}, answered in onRequestPermissionsResult */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 2;

    /**
     * READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before.
     */
    private static String getStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean isStoragePermissionGranted() {
        return ContextCompat.checkSelfPermission(GBApplication.getAppContext(), getStoragePermission())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermissionFromActivity(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{getStoragePermission()}, STORAGE_PERMISSION_REQUEST_CODE);
    }

    public static void showToastForStoragePermission() {
        Toast.makeText(GBApplication.getAppContext(), "Allow access to your pictures to attach one.", Toast.LENGTH_LONG).show();
    }

    /* ---- Checkout: the camera that scans a card ---- */

    public static boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(GBApplication.getAppContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the camera from a fragment; the answer comes to its onRequestPermissionsResult with
     * request code 0.
     */
    public static void requestCameraPermissionFromFragment(androidx.fragment.app.Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
    }

    public static void showToastForCameraPermission() {
        Toast.makeText(GBApplication.getAppContext(), "Allow the camera to scan your card.", Toast.LENGTH_LONG).show();
    }
}
