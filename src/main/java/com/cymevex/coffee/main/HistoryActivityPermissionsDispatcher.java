/*
 * Gates HistoryActivity.showScanActivity behind the camera permission. showScanActivityWithCheck
 * calls it directly when the permission is already held, and otherwise requests it with request
 * code 2. The activity forwards the answer to onRequestPermissionsResult, which starts the scan
 * only when the grant results verify and ignores denials and other request codes.
 */
package com.cymevex.coffee.main;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class HistoryActivityPermissionsDispatcher {
    private static final int REQUEST_SHOWSCANACTIVITY = 2;

    private static final String[] PERMISSION_SHOWSCANACTIVITY = new String[] {"android.permission.CAMERA"};

    private HistoryActivityPermissionsDispatcher() {
    }

    static void showScanActivityWithCheck(HistoryActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWSCANACTIVITY)) {
            target.showScanActivity();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWSCANACTIVITY, REQUEST_SHOWSCANACTIVITY);
        }
    }

    static void onRequestPermissionsResult(HistoryActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWSCANACTIVITY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showScanActivity();
                }
                break;
            default:
                break;
        }
    }
}
