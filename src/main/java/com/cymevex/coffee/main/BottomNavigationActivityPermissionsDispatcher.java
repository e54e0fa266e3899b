/*
 * Runs the coarse-location permission flow for BottomNavigationActivity and calls its
 * checkPermission once the permission is held. checkPermissionWithCheck calls through at once,
 * asks the activity to show a rationale, or requests the permission from the system.
 * onRequestPermissionsResult completes a system request that used request code 0.
 */
package com.cymevex.coffee.main;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BottomNavigationActivityPermissionsDispatcher {
  private static final int REQUEST_CHECKPERMISSION = 0;
  private static final String[] PERMISSION_CHECKPERMISSION = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};

  private BottomNavigationActivityPermissionsDispatcher() {
  }

  /**
   * If the permission is held, checkPermission runs now. If it is not held and a rationale is due,
   * showWhy gets a request object whose proceed repeats the system request. Otherwise the system
   * is asked directly, and its answer comes back through onRequestPermissionsResult.
   */
  static void checkPermissionWithCheck(BottomNavigationActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKPERMISSION)) {
      target.checkPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKPERMISSION)) {
        target.showWhy(new CheckPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CHECKPERMISSION, REQUEST_CHECKPERMISSION);
      }
    }
  }

  /**
   * Only request code 0 is handled, and checkPermission runs only when verifyPermissions accepts
   * the grant results; a denial or any other code does nothing.
   */
  static void onRequestPermissionsResult(BottomNavigationActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkPermission();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly so a pending rationale does not keep it alive; proceed stops quietly
   * if the activity has been collected.
   */
  private static final class CheckPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<BottomNavigationActivity> weakTarget;

    private CheckPermissionPermissionRequest(BottomNavigationActivity target) {
      this.weakTarget = new WeakReference<BottomNavigationActivity>(target);
    }

    @Override
    public void proceed() {
      BottomNavigationActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKPERMISSION, REQUEST_CHECKPERMISSION);
    }

    @Override
    public void cancel() {
    }
  }
}
