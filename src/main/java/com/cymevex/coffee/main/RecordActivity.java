/*
 * Runs a live brew recording screen that is fed by scale frames arriving over Bluetooth. parsData
 * checks each frame's CRC and converts the reading to grams. Once a reading exceeds 3, it starts
 * recording. From then on every reading passes through updateUI, which can stop on reaching the
 * target water or the time limit, detects a steam pause, and appends a weight/time point to the
 * curve views. A Timer ticks every second to advance the clock through mHandler and to sample
 * perSecondTotal and perSecondAdd in makeData. After stop the save button appears and hands
 * everything to RecordDataSaveActivity in the shared BaseData.
 */
package com.cymevex.coffee.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.model.BaseData;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.model.DataAnaly;
import com.cymevex.coffee.model.PourData;
import com.cymevex.coffee.model.WeightTimeRecord;
import com.cymevex.coffee.utils.FontUtils;
import com.cymevex.coffee.utils.Utils;
import com.cymevex.coffee.view.PourDetailView;
import com.cymevex.coffee.view.PourOverView;
import com.vellenia.library.widget.textview.AutofitTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 冲煮界面
 */
public class RecordActivity extends BaseActivity {
    private static final String TAG = RecordActivity.class.getName();
    private LinearLayout pop_button;
    private LinearLayout steam_button;
    private LinearLayout clickSave;
    private TextView steam_time;
    private TextView txt_time;
    private TextView txt_current_water;
    private PourOverView overview;
    private PourDetailView pourDetailView;
    /**
     * Set once by start and never reset, so start and its single-use TimerTask run at most once
     * per screen.
     */
    private boolean isStart = false;
    //记录每秒水量以及每秒 加水的量
    private ArrayList<String> perSecondTotal = new ArrayList<>();
    private ArrayList<String> perSecondAdd = new ArrayList<>();
    private Timer timer;

    /**
     * Brew time limit in milliseconds, where 0 means no limit; onCreate reads it from seconds,
     * e.g. "120" becomes 120000.
     */
    private long totalTime = 0;
    private float currentWater;
    /**
     * Boxed so null can mean no target; the target-weight stop is skipped while it is null.
     */
    private Float targetWater;
    private int stearTime = 0;
    /**
     * Holds up to 16 readings for the target check and is cleared after every check.
     */
    private ArrayList<Float> filterMaxWater = new ArrayList<>();
    /**
     * Cleared for DataAnaly input, which turns off the target-weight stop.
     */
    private boolean isMaxWeightFilter = true;
    /**
     * Holds up to 4 readings for steam detection and is cleared after every check.
     */
    private ArrayList<Float> filterList = new ArrayList<>();
    /**
     * Set by startSteam and never cleared, so steam starts at most once.
     */
    private boolean isSteaming = false;
    private long startTime;
    /**
     * Stays 0 until stop; updateUI uses that to ignore every later reading.
     */
    private long endTime;
    /**
     * Weight when steam began; the steam badge hides once the weight rises more than 1 above it.
     */
    private float filterSteam;

    /**
     * Curve being recorded now; each updateUI point is appended here and pushed to both views.
     */
    private PourData newPourdData = new PourData();
    private PourData oldPourdData = new PourData();
    /**
     * Total from the previous one-second sample, used by makeData to get the per-second change.
     */
    private float preWater;

    private BaseData mBaseData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mBaseData = getConfferData();
        overview = (PourOverView) findViewById(R.id.overview);
        pourDetailView = (PourDetailView) findViewById(R.id.pourDetailView);
        if (mBaseData != null) {
            if (mBaseData instanceof DataAnaly) {
                isMaxWeightFilter = false;
            }
            if (mBaseData instanceof CofferData) {
                String time = ((CofferData) mBaseData).getTime();
                // Strips a trailing three-letter unit, e.g. "30sec" becomes "30"; Integer.valueOf
                // then throws on any other non-numeric text.
                if (time.contains("sec")) {
                    time = time.substring(0, time.length() - 3);
                }
                stearTime = Integer.valueOf(time);
                Log.d(TAG, "steamTime==" + stearTime);
            }

            Log.d(TAG, "onCreate: " + mBaseData.toString());
            if (mBaseData.getWater() != null) {
                targetWater = Float.valueOf(mBaseData.getWater());
            }
            if (mBaseData.getTotalTime() != null) {
                totalTime = Long.valueOf(mBaseData.getTotalTime()) * 1000;
            }
        }
        // This local shadows the field of the same name and is only used to draw the reference
        // curve behind the new one.
        PourData oldPourdData = mBaseData != null ? mBaseData.getOldPourdData() : null;
        if (oldPourdData != null && oldPourdData.getWtList().size() > 0) {
            overview.setOriginalPourData(oldPourdData);
            pourDetailView.setOriginalPourData(oldPourdData);
        }
        txt_time = (TextView) findViewById(R.id.txt_time);
        FontUtils.setTypeface(this, txt_time);
        txt_current_water = (AutofitTextView) findViewById(R.id.txt_current_water);
        FontUtils.setTypeface(this, txt_current_water);

        pop_button = (LinearLayout) findViewById(R.id.pop_button);
        steam_button = (LinearLayout) findViewById(R.id.steam_button);
        steam_time = (TextView) findViewById(R.id.steam_time);
        FontUtils.setTypeface(this, steam_time);
        clickSave = (LinearLayout) findViewById(R.id.clickSave);
        clickSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whole seconds between start and stop, e.g. 95400 ms gives 95 after integer
                // division.
                long totalTime = (endTime - startTime) / 1000;
                mBaseData.setTotalTime(String.valueOf(totalTime));
                mBaseData.setNewPourdData(newPourdData);
                // The qualifier selects the field, not the local from onCreate that this listener
                // captures.
                mBaseData.setOldPourdData(RecordActivity.this.oldPourdData);
                mBaseData.setPerSecondAdd(Utils.arrayToJSONString(perSecondAdd));
                mBaseData.setPerSecondTotal(Utils.arrayToJSONString(perSecondTotal));
                startActivityWithConfferData(new Intent(RecordActivity.this, RecordDataSaveActivity.class), mBaseData);
                RecordActivity.this.finish();
            }
        });
    }

    @Override
    public void parsData(byte[] data) {
        // Frames too short for the indexes read below end in the ArrayIndexOutOfBoundsException
        // catch and are dropped without a log.
        try {
            if (cheackCrc(data)) {
                Log.d(TAG, "验证正确!!");
            } else {
                Log.d(TAG, "验证错误!!");
                return;
            }
            // Only frames whose first two bytes are 1 and 2 carry a weight; bytes 9 and 10 then
            // select the unit branch.
            if (data[0] == (byte) 1 && data[1] == (byte) 2) {
                if (data[9] == (byte) 32 && data[10] == (byte) 103) {
                    //克
                    String resultStr = explainCmdOfg(data);
                    float current_weight = Float.valueOf(resultStr);
                    txt_current_water.setText(current_weight + "/" + targetWater);
                    // Readings of 3 or less neither start the recording nor enter the curve,
                    // though the display still shows them.
                    if (current_weight > 3) {
                        if (!isStart) {
                            start();
                        }
                        updateUI(current_weight);
                        currentWater = current_weight;
                    }
                } else if (data[9] == (byte) 111 && data[10] == (byte) 122) {
                    //盎司，换算成克
                    float current_weight;
                    float oz = Float.valueOf(explainCmdOfOz(data));
                    current_weight = ozTog(oz);
                    if (current_weight > 3) {
                        if (!isStart) {
                            start();
                        }
                        updateUI(current_weight);
                        currentWater = current_weight;
                    }
                    // Here the display is formatted to two decimals, e.g. 12.5 shows as 12.50.
                    txt_current_water.setText(new DecimalFormat(".00").format(current_weight) + "/" + targetWater);

                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Runs on the Timer thread each second after start, appending the current total and its
     * absolute change since the last sample. For example, preWater 12.5 and currentWater 20 add
     * "20.00" and "7.50"; values under 1 format without a leading zero, as ".50".
     */
    private void makeData() {
        String curWater = new DecimalFormat(".00").format(currentWater);
        perSecondTotal.add(curWater);
        //计算每秒加的数值
        float addNumber = currentWater - preWater;
        if (addNumber < 0) {
            addNumber = -addNumber;
        }
        String addNwe = new DecimalFormat(".00").format(addNumber);
        perSecondAdd.add(addNwe);
        preWater = currentWater;
    }

    /**
     * True only if every collected reading is at or above targetWater; the list is cleared either
     * way, so the next check starts a fresh window.
     */
    private boolean isMaxWater() {
        boolean isMax = true;
        for (float current : filterMaxWater) {
            if (current < targetWater) {
                isMax = false;
                break;
            }
        }
        filterMaxWater.clear();
        return isMax;
    }

    /**
     * True when all four collected readings exactly equal the first (float equality), taken as the
     * weight holding still; the list is cleared after.
     */
    private boolean isSteam() {
        float firstNum = filterList.get(0);
        boolean isSteam = true;
        for (float aFilterList : filterList) {
            if (aFilterList != firstNum) {
                isSteam = false;
                break;
            }
        }
        filterList.clear();
        return isSteam;
    }

    /**
     * Only while a timer exists does it cancel it, record endTime and send 0x53 to the scale, so a
     * repeated call only sets visibility again.
     */
    private void stop() {
        clickSave.setVisibility(View.VISIBLE);
        if (timer != null) {
            timer.cancel();
            timer = null;
            endTime = System.currentTimeMillis();
            BleManager.getInstance(this).writer(new byte[]{0x53});
        }
    }

    /*
     * 开始计算加水数值
     */
    private void updateUI(float weight) {
        // Order: target check, time limit, steam detection, then record. A reading that triggers
        // stop is returned on and not recorded, nor is any reading after stop.
        if (endTime != 0) {
            return;
        }
        long currentTime = System.currentTimeMillis();

        // Readings are gathered until 16 are held; the 17th runs the check instead of being added.
        // Example: with target 250, sixteen readings all at least 250 stop the brew.
        if (this.isMaxWeightFilter && targetWater != null) {
            if (filterMaxWater.size() <= 15) {
                filterMaxWater.add(weight);
            } else {
                if (isMaxWater()) {
                    Log.d(TAG, "updateUI: 到达最大水量");
                    //到达最大值，停止
                    stop();
                    return;
                }
            }
        }

        // Measured from startTime, so the limit counts from the first reading above 3, not from
        // when the screen opened.
        if (totalTime != 0) {
            if (currentTime - this.startTime >= totalTime) {
                Log.d(TAG, "updateUI: 时间到了");
                //时间到了
                stop();
                return;
            }
        }
        // Same windowing with 4 readings: the fifth triggers isSteam and is not added to the
        // window.
        if (filterList.size() < 4) {
            filterList.add(weight);
        } else {
            Boolean isSteam = isSteam();
            Log.d(TAG, "updateUI: 进去焖蒸 +isSteam" + isSteam);
            if (!isSteaming && isSteam) {
                // 焖蒸
                Log.d(TAG, "updateUI: 进去焖蒸");
                filterSteam = weight;
                startSteam();
            }
        }
        // Example: steam began at 40.0, so a later reading of 41.2 hides the steam badge before
        // the countdown ends.
        if (isSteaming && (weight - filterSteam) > 1) {
            steam_button.setVisibility(View.GONE);
        }

        long timestamp = currentTime - startTime;
        WeightTimeRecord record = new WeightTimeRecord();
        record.timestamp = timestamp;
        record.weight = weight;
        newPourdData.getWtList().add(record);
        overview.setNewPourData(newPourdData);
        pourDetailView.setNewPourData(newPourdData);
    }

    private CountDownTimer countDownTimer;

    /**
     * Counts down stearTime seconds in one-second ticks and shows minutes and seconds unpadded,
     * e.g. 75000 ms left shows "1:15" and 65000 shows "1:5".
     */
    private void startSteam() {
        steam_button.setVisibility(View.VISIBLE);
        isSteaming = true;
        countDownTimer = new CountDownTimer(stearTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                steam_time.setText(millisUntilFinished / 1000 / 60 + ":" + millisUntilFinished / 1000 % 60);
            }

            @Override
            public void onFinish() {
                steam_button.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }

    /**
     * Runs on the Timer's background thread; the clock text is advanced through mHandler on the
     * main thread, while makeData samples directly.
     */
    private TimerTask task = new TimerTask() {
        public void run() {
            mHandler.sendEmptyMessage(0);
            makeData();
        }
    };

    /**
     * The first tick lands about one second after startTime. A TimerTask can be scheduled only
     * once, and the isStart guard in parsData keeps this method to a single run.
     */
    private void start() {
        startTime = System.currentTimeMillis();
        isStart = true;
        pop_button.setVisibility(View.GONE);
        BleManager.getInstance(this).writer(new byte[]{0x52});
        timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    private long recordingTime = 0;

    /**
     * Created during construction on the main thread, so messages are handled there; each one adds
     * a second shown as mm:ss, e.g. 75000 ms shows "01:15".
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            recordingTime += 1000;
            txt_time.setText(new DecimalFormat("00").format(recordingTime / 1000 / 60) + ":" + new DecimalFormat("00").format(recordingTime / 1000 % 60));
        }
    };

    @Override
    public boolean isBackHide() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling these stops ticks after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public int getContentId() {
        return R.layout.activity_record;
    }

    @Override
    protected int getTitleString() {
        return R.string.tab_brew;
    }
}
