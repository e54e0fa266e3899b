// Stand-in for the com.zxing helper module's CaptureActivity; the camera is a device and is not driven here: it only hands frames to decodeFrame, which decodes them with zxing core.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.view.ViewfinderView;

public class CaptureActivity extends AppCompatActivity {
    private static final String TAG = "CaptureActivity";
    public static final String RESULT_QRCODE_STRING = "RESULT_QRCODE_STRING";

    private final QRCodeReader mReader = new QRCodeReader();
    private Activity mActivity;
    private ViewfinderView mViewfinderView;

    /** Keeps the scanning activity and its viewfinder; the surface is where a camera preview would be shown. */
    public void init(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        mActivity = activity;
        mViewfinderView = viewfinderView;
    }

    /**
     * Decodes one camera preview frame (NV21, luminance plane first). Returns true and finishes
     * with the text on success; false when no QR code is found, so scanning goes on.
     */
    public boolean decodeFrame(byte[] yuvNv21, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuvNv21, width, height,
                    0, 0, width, height, false);
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            handleDecode(result.getText());
            return true;
        } catch (ReaderException | IllegalArgumentException e) {
            Log.d(TAG, "no code in frame: " + e);
            if (mViewfinderView != null) {
                mViewfinderView.drawViewfinder();
            }
            return false;
        } finally {
            mReader.reset();
        }
    }

    /** Returns the decoded text to the caller with RESULT_OK and closes the scanner. */
    public void handleDecode(String text) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_QRCODE_STRING, text);
        Activity target = mActivity != null ? mActivity : this;
        target.setResult(RESULT_OK, intent);
        target.finish();
    }
}
