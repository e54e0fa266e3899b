/*
 * Gates DataSaveActivity.saveImage behind the WRITE_EXTERNAL_STORAGE runtime permission.
 * saveImageWithCheck saves at once when the permission is held. Otherwise it stores the bitmap in
 * a pending request and asks the system, and the activity forwards the answer to
 * onRequestPermissionsResult. There, a full grant runs the pending save, and the pending request
 * is then cleared whatever the outcome.
 */
package com.cymevex.coffee.main;

import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class DataSaveActivityPermissionsDispatcher {
    /**
     * Request code that ties the system's answer back to the save-image request.
     */
    private static final int REQUEST_SAVEIMAGE = 1;

    private static final String[] PERMISSION_SAVEIMAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Static, so it holds at most one deferred save. A second request made before the answer
     * replaces the first bitmap.
     */
    private static GrantableRequest PENDING_SAVEIMAGE;


    private DataSaveActivityPermissionsDispatcher() {
    }

    static void saveImageWithCheck(DataSaveActivity target, Bitmap bitmap) {


        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SAVEIMAGE)) {

            target.saveImage(bitmap);

        } else {

            PENDING_SAVEIMAGE = new SaveImagePermissionRequest(target, bitmap);

            ActivityCompat.requestPermissions(target, PERMISSION_SAVEIMAGE, REQUEST_SAVEIMAGE);

        }

    }

    /**
     * Codes other than REQUEST_SAVEIMAGE are ignored. On denial, the pending save is dropped
     * without saving.
     */
    static void onRequestPermissionsResult(DataSaveActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_SAVEIMAGE:

                if (PermissionUtils.verifyPermissions(grantResults)) {

                    if (PENDING_SAVEIMAGE == null) return;
                    PENDING_SAVEIMAGE.grant();

                }

                PENDING_SAVEIMAGE = null;

                break;


            default:

                break;

        }
    }

    private static final class SaveImagePermissionRequest implements GrantableRequest {

        /**
         * Weak, so a pending request does not keep a finished activity alive. proceed and grant do
         * nothing once the activity has been collected.
         */
        private final WeakReference<DataSaveActivity> weakTarget;

        private final Bitmap bitmap;

        private SaveImagePermissionRequest(DataSaveActivity target, Bitmap bitmap) {
            this.weakTarget = new WeakReference<>(target);
            this.bitmap = bitmap;
        }

        @Override
        public void proceed() {
            DataSaveActivity target = weakTarget.get();
            if (target == null) return;
            // Asks again with the same code, so the answer comes back to
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_SAVEIMAGE, REQUEST_SAVEIMAGE);
        }

        @Override
        public void cancel() {

        }

        @Override
        public void grant() {
            DataSaveActivity target = weakTarget.get();
            if (target == null) return;
            target.saveImage(bitmap);
        }

    }
}
