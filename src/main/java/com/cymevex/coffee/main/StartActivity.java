/*
 * Splash screen: shows its layout, then after 2000 ms opens BottomNavigationActivity and closes
 * itself.
 */
package com.cymevex.coffee.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.cymevex.coffee.R;

public class StartActivity extends AppCompatActivity {


    //延迟跳转Handle
    private Handler mHandler = new Handler() {

        // Any delivered message, whatever its code, performs the jump.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Intent mIntent = new Intent();
            mIntent.setClass(StartActivity.this, BottomNavigationActivity.class);
            startActivity(mIntent);
            // Finishing removes the splash from the back stack, so Back does not return to it.
            StartActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // 延时跳转
        mHandler.sendEmptyMessageDelayed(0, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the splash drops the pending jump to the main screen.
        mHandler.removeCallbacksAndMessages(null);
    }

}
