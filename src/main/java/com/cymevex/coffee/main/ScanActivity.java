/*
 * Builds a barcode scanning screen on top of CaptureActivity. It loads its own layout, tints the
 * status bar and adds a toolbar whose back arrow finishes the screen, then hands the camera
 * surface and viewfinder view to the inherited init to start scanning.
 */
package com.cymevex.coffee.main;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.utils.SystemBarTintManager;
import com.zxing.activity.CaptureActivity;
import com.zxing.view.ViewfinderView;

/**
 * 扫描界面
 */
public class ScanActivity extends CaptureActivity {
    public Toolbar toolbar;
    public TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        statusBarColor();
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("");
        title = (TextView) findViewById(R.id.titleLabel);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.scan_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // init comes last, after setContentView, because both views are looked up in this layout.
        init(this, (SurfaceView) findViewById(R.id.svCameraScan), (ViewfinderView) findViewById(R.id.vfvCameraScan));
    }
    @Override
    public void finish() {
        super.finish();
    }

    private void statusBarColor() {
        // The translucent status flag exists only from KitKat on; the tint manager then colors the
        // area behind the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.acaia_black);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
