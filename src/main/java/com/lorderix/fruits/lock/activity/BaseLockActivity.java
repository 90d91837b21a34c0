/*
 * Runs the storage permission check for subclasses. requestPermission asks the system only when
 * one of the two permissions is missing, and both the immediate path and the system's answer end
 * in a call to onPermissionGranted or onPermissionDenied.
 */
package com.lorderix.fruits.lock.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the external storage permissions and hands the answer to onPermissionGranted or
 * onPermissionDenied with the request code.
 */
public abstract class BaseLockActivity extends AppCompatActivity {

    protected static final int STORAGE_REQUEST = 200;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public abstract void onPermissionGranted(int requestCode);

    public abstract void onPermissionDenied(int requestCode);

    /**
     * Requests both permissions together as soon as one is missing. When both are already held, it
     * calls onPermissionGranted synchronously, before returning, with no system round-trip.
     */
    public void requestPermission() {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, STORAGE_REQUEST);
                return;
            }
        }
        onPermissionGranted(STORAGE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty answer means the request was cancelled.
        boolean granted = grantResults.length > 0;
        // Every entry must be granted, so {GRANTED, DENIED} turns the flag false and
        // onPermissionDenied runs. The request code is passed on unchanged and is not checked
        // against STORAGE_REQUEST.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }
}
