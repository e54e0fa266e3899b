/*
 * Runs the settings screen, whose toggle buttons show and change settings on a Bluetooth LE
 * device. setUpView wires the buttons and shows the app version. The unit and buzzer buttons send
 * one-byte commands through the BleManager singleton, but only while it reports a connection.
 * parsData reads incoming frames and sets those same buttons' selected state from fixed byte
 * positions. The layout and title come from overrides of BaseActivity.
 */
package com.cymevex.coffee.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.ble.BleInterface;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.utils.Utils;

public class SettingsActivity extends BaseActivity {
    private static final String TAG = SettingsActivity.class.getName();


    private ImageButton yuyin_switch;
    private ImageButton unit_switch;
    private ImageButton buzzer_switch;
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parsData dereferences the switch fields, so they are assigned here.
        setUpView();
    }

    private void setUpView() {
        yuyin_switch = (ImageButton) findViewById(R.id.yuyin_switch);
        yuyin_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This switch only flips its own selected state; nothing is written to the device.
                yuyin_switch.setSelected(!yuyin_switch.isSelected());
            }
        });

        unit_switch = (ImageButton) findViewById(R.id.unit_switch);
        unit_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit button does not toggle itself; its selected state changes only in
                // parsData when a matching frame arrives.
                danweiClick();
            }
        });

        buzzer_switch = (ImageButton) findViewById(R.id.buzzer_switch);
        buzzer_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buzzer button sends the command built in voiceClick, and its look is
                // likewise updated only by parsData.
                voiceClick();
            }
        });
        version = (TextView) findViewById(R.id.version);
        version.setText(Utils.getAppVersionName(this));
    }


    /**
     * Only frames whose first two bytes are 0x1 and 0x2 are read; other byte values leave a button
     * as it is. Byte 14 is checked before bytes 9 and 10, so a 12-byte frame starting 01 02 throws
     * on value[14] and updates neither button.
     */
    @Override
    public void parsData(byte[] value) {
        try {
            if (value[0] == 0x1 && value[1] == 0x2) {
                //蜂鸣器
                if (value[14] == 0x22) {
                    buzzer_switch.setSelected(true);
                } else if (value[14] == 0x55) {
                    buzzer_switch.setSelected(false);
                }

                //单位
                if (value[9] == 0x20 && value[10] == 0x67) {
                    unit_switch.setSelected(false);
                } else if (value[9] == 0x6F && value[10] == 0x7A) {
                    unit_switch.setSelected(true);
                }
            }
        }catch (ArrayIndexOutOfBoundsException e){

        }
    }

    public void yuyanClick(View v) {
    }

    public void danweiClick() {
        // When not connected, the click is silently dropped and no state changes.
        if (BleManager.getInstance(this).getConnectStatus() == BleInterface.Statues.STATE_BLE_CONNECTED) {
            BleManager.getInstance(this).writer(new byte[]{0x55});
        }
    }

    public void jingduClick() {
        if (BleManager.getInstance(this).getConnectStatus() == BleInterface.Statues.STATE_BLE_CONNECTED) {
            BleManager.getInstance(this).writer(new byte[]{0x44});
        }
    }

    public void voiceClick() {
        if (BleManager.getInstance(this).getConnectStatus() == BleInterface.Statues.STATE_BLE_CONNECTED) {
            BleManager.getInstance(this).writer(new byte[]{0x42});
        }
    }

    public void aboutClick(View view) {
    }

    public void yijianClick(View view) {
    }

    @Override
    public boolean isBackHide() {
        return false;
    }

    @Override
    protected int getTitleString() {
        return R.string.title_activity_settings;
    }

    @Override
    public int getImageLogo() {
        return -1;
    }


    public void versionClick(View view) {

    }

    @Override
    public int getContentId() {
        return R.layout.activity_settings;
    }


}
