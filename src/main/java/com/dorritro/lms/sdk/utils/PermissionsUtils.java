/*
 * Runs runtime permission checks through one process-wide instance. checkPermissions stores the
 * result callback and denial tip. When every permission is already granted it reports success at
 * once; otherwise it asks the system for only the missing ones under request code 100. The
 * activity must forward its onRequestPermissionsResult here, where any denial shows the tip and
 * calls forbidPermission, and otherwise passPermissions runs. The callback and tip are single
 * fields, so a second check before the first answers replaces them.
 */
package com.dorritro.lms.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorritro.lms.sdk.weiget.TToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionsUtils {
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils instance;
    private IPermissionsResult mPermissionsResult;
    private String mTip;

    public interface IPermissionsResult {
        void passPermissions();

        void forbidPermission();
    }

    public static synchronized PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    public void checkPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult, String tip) {
        mPermissionsResult = permissionsResult;
        mTip = tip;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissions();
        } else {
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Results for another request code, or arriving before any check, are ignored.
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        // An empty grantResults array skips the loop and ends in passPermissions.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                TToast.shortToast(context, mTip);
                mPermissionsResult.forbidPermission();
                return;
            }
        }
        mPermissionsResult.passPermissions();
    }
}
