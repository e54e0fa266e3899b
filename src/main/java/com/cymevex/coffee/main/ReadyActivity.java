/*
 * Shows a brew recipe passed in from the previous screen and sends commands to a connected BLE
 * device before brewing. onCreate reads the recipe first so that setUpView can fill the fields
 * from it. The start button sends commands and hands the same recipe on to RecordActivity.
 * parsData accepts weight frames that pass cheackCrc and updates the ring progress, the weight
 * text and the unit label, converting ounces to grams only for the ring.
 */
package com.cymevex.coffee.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevex.coffee.R;
import com.cymevex.coffee.ble.BleInterface;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.model.BaseData;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.utils.FontUtils;
import com.vellenia.library.widget.textview.AutofitTextView;

import rjsv.circularview.CircleView;

public class ReadyActivity extends BaseActivity{
	private static final String TAG = ReadyActivity.class.getName();

	private Button startButton;
    private TextView txt_address;
    private TextView beanWeight;
    private TextView grind_weight;
    private TextView waterTemp;
    private TextView waterWeight;
    private Button btn_g_oz;
    private AutofitTextView p1_weight_text;
	private CircleView circleView;
	/**
	 * Created on the main thread, so posted tasks run on the UI thread.
	 */
	private Handler handler = new Handler();;

	/**
	 * Null when the passed data is missing or of another BaseData type; initTextValue then leaves
	 * the fields as the layout has them.
	 */
	private CofferData mCofferData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        BaseData confferData = getConfferData();
        if (confferData != null && confferData instanceof CofferData) {
            mCofferData = (CofferData) confferData;
		}

		setUpView();
	}

	public void setUpView() {
		startButton = findViewById(R.id.button_start);

		FontUtils.setTypeface(this, startButton);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection only a toast is shown, and no command is sent and no
				// navigation happens.
				if (BleManager.getInstance(ReadyActivity.this).getConnectStatus() != BleInterface.Statues.STATE_BLE_CONNECTED) {
					Toast.makeText(ReadyActivity.this,
							getString(R.string.ble_noconnect),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Byte 'T' is written at once and 'C' 200 ms later; the delayed write still runs
				// after finish because the handler is not cleared.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						BleManager.getInstance(ReadyActivity.this).writer(new byte[]{'C'});

					}
				}, 200);
				BleManager.getInstance(ReadyActivity.this).writer(new byte[]{'T'});
				Intent intent = new Intent(ReadyActivity.this,RecordActivity.class);
				startActivityWithConfferData(intent, mCofferData);
				finish();
			}
		});

        txt_address = findViewById(R.id.txt_address);
        beanWeight = findViewById(R.id.txt_bean_weight);
        grind_weight = findViewById(R.id.txt_grind_weight);
        waterTemp = findViewById(R.id.txt_water_temp);
        waterWeight = findViewById(R.id.txt_water_weight);
        btn_g_oz = findViewById(R.id.btn_g_oz);
		btn_g_oz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The unit toggle command is sent only while connected; otherwise the tap does
				// nothing.
				if (isConnected()) {
					BleManager.getInstance(ReadyActivity.this).writer(new byte[]{'U'});
				};
			}
		});

		p1_weight_text = (AutofitTextView) findViewById(R.id.p1_weight_text);
		FontUtils.setTypeface(this, p1_weight_text);
		circleView = (CircleView) findViewById(R.id.circleView);

		initTextValue();
	}

	public void updateImageLevel(float level) {
		circleView.setProgressValue(level);
	}

	private void initTextValue() {

        if (mCofferData != null) {
            txt_address.setText(mCofferData.getCoffeeAdr());
            beanWeight.setText(mCofferData.getBean());
            waterTemp.setText(mCofferData.getTemp());
            grind_weight.setText(mCofferData.getGrind());
            waterWeight.setText(mCofferData.getWater()+"g");
        }

	}

	public void setUnit(String unit) {
		btn_g_oz.setText(unit);
	}

	@Override
	public void parsData(byte[] value) {

		try {
			// Frames that fail the check are dropped before any byte is read, and frames too short
			// for the indexed bytes are silently ignored by the catch below.
			if (!cheackCrc(value)) {
				return;
			}
			// A frame is used only when its first two bytes are 1 and 2; bytes 9 and 10 then
			// select the gram or the ounce branch, and any other pair is ignored.
			if (value[0] == 1
					&& value[1] == 2) {
				if (value[9] == 32 && value[10] == 103) {
					String msg = explainCmdOfg(value);
					updateImageLevel(Float.valueOf(msg));
					p1_weight_text.setText("" + Float.valueOf(msg));
					setUnit("g");
				} else if (value[9] == 111 && value[10] == 122) {
					//oz
					String msg = explainCmdOfOz(value);
					// The ring always gets grams while the text keeps the ounce value, so a
					// reading of 1.0 oz shows "1.0" but sets the ring from ozTog(1.0).
					updateImageLevel(ozTog(Float.valueOf(msg)));
					p1_weight_text.setText("" + Float.valueOf(msg));
					setUnit("oz");
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	public void resetCLick(View v) {
		BleManager.getInstance(ReadyActivity.this).writer(new byte[]{'T'});
	}

    @Override
    protected int getTitleString() {
        return R.string.tab_brew;
    }

    @Override
	public boolean isBackHide() {
		return false;
	}

	@Override
	public int getContentId() {
		return R.layout.activity_ready;
	}


}
