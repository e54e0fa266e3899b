/*
 * Records a pour from a connected scale and charts it live: each second it appends the cumulative
 * weight, the weight added that second and a three-point moving average of the additions. parsData
 * decodes incoming scale frames into currentWater in grams. A Timer thread posts a tick every
 * second while isStart is true, and the main-thread handler then snapshots currentWater through
 * makeData, redraws the chart in updateChartData and refreshes the time and average labels. The
 * stop button toggles pausing, and done stops the timer and saves the series with totals through
 * CofferDataDb.
 */
package com.cymevex.coffee.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cymevex.coffee.R;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.db.CofferDataDb;
import com.cymevex.coffee.model.DataAnaly;
import com.cymevex.coffee.utils.CalendarUtil;
import com.cymevex.coffee.utils.FontUtils;
import com.cymevex.coffee.utils.Utils;
import com.cymevex.coffee.view.FontTextView;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DataChartActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DataChartActivity.class.getName();
    /**
     * The what value of the one-second tick message that the handler reacts to.
     */
    public static final int UPDATATIME = 0;
    public static final int UPDATACHAR = 1;

    private FontTextView txt_time;
    private FontTextView txt_total_weight;
    private FontTextView txt_average;
    private ImageButton show_chart;
    private CombinedChart combinedChart;

    private Button start_button;
    private Button stop_button;
    private Button done_button;
    private Timer timer;

    /**
     * Recorded milliseconds. Each handled tick adds 1000, and ticks are posted only while isStart
     * is true.
     */
    private long timeCount;
    private boolean isStart = false;
    /**
     * The latest reading in grams, written by parsData. preWater keeps the reading from the
     * previous tick so each tick can take the difference.
     */
    private float currentWater;
    private float preWater;
    /**
     * The first tick zeroes currentWater once, so the series starts at 0 whatever reading came in
     * before recording.
     */
    private boolean isFrist = false;

    /**
     * Three series indexed by tick and stored as strings: cumulative grams, grams added that tick,
     * and the moving average. The value at index i is drawn at x = i + 1.
     */
    private List<String> perSecondTotal;
    private List<String> perSecondeAdd;

    private List<String> flowRateArray;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATATIME:
                    makeData();
                    timeCount += 1000;
                    // Minutes and seconds come from integer division: at timeCount 75000 this
                    // shows 01:15.
                    txt_time.setText(new DecimalFormat("00").format(timeCount / 1000 / 60) + ":" + new DecimalFormat("00").format(timeCount / 1000 % 60));
                    // Divides total grams by whole seconds: 30 g at timeCount 12000 shows 2.50g/s.
                    // timeCount has just grown by 1000, so the divisor is at least 1.
                    txt_average.setText(new DecimalFormat("0.00").format(currentWater / (timeCount / 1000)) + "g/s");
                    break;
            }
        }
    };

    /**
     * A single task instance, scheduled only when the timer is first created in start.
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            // Runs on the timer thread, so it only posts a message and leaves all view work to the
            // handler.
            if (isStart) {
                mHandler.sendEmptyMessage(UPDATATIME);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
        perSecondTotal = new ArrayList<String>();
        perSecondeAdd = new ArrayList<String>();
        flowRateArray = new ArrayList<String>();
        setUpView();
        initChart();
    }

    /**
     * At most 20 x units are visible at a time, matching the scroll in updateChartData. Bars are
     * drawn before lines, so the lines sit on top.
     */
    private void initChart() {
        combinedChart.getDescription().setEnabled(false);
        combinedChart.setDrawGridBackground(false);
        combinedChart.setDrawBarShadow(false);
        combinedChart.setHighlightFullBarEnabled(false);

        combinedChart.setScaleYEnabled(false);
        combinedChart.setVisibleXRangeMaximum(20);

        combinedChart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE});
        Legend l = combinedChart.getLegend();
        l.setEnabled(false);

        // 右边的Y轴
        YAxis rightAxis = combinedChart.getAxisRight();
        // The right axis carries the cumulative-weight line. Its 0 to 50 range applies only until
        // the first tick, when updateChartData resets the maximum.
        rightAxis.setAxisMinimum(0f);
        rightAxis.setEnabled(true);
        rightAxis.setAxisMaximum(50);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextSize(10f);
        rightAxis.setLabelCount(5);
        rightAxis.setSpaceTop(0.15f);
        rightAxis.setTextColor(getResources().getColor(R.color.chart_axit_y));

        // 左边的y轴
        YAxis leftAxis = combinedChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        // The left axis carries the per-second bars and the moving-average line. Its top of 5 is
        // likewise replaced on each tick.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(5f);
        leftAxis.setTextColor(getResources().getColor(R.color.chart_axit_y));

        XAxis xAxis = combinedChart.getXAxis();
        xAxis.setDrawGridLines(false);
        // X starts at 1 because tick i is drawn at x = i + 1.
        xAxis.setAxisMinimum(1f);
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.chart_axit_y));

        setChartData();
        combinedChart.invalidate();
    }

    private void setChartData() {
        CombinedData data = new CombinedData();
        data.setData(getLineData());
        data.setData(getBarData());
        combinedChart.setData(data);
    }

    /**
     * Seeds one zero bar at x 0.5 so the chart has data before the first tick. updateChartData
     * later replaces the values but keeps this styling.
     */
    private BarData getBarData() {
        List<BarEntry> entrys = new ArrayList<BarEntry>();
        entrys.add(new BarEntry(0.5f, 0.0f));

        BarDataSet set = new BarDataSet(entrys, "");
        set.setColor(getResources().getColor(R.color.chart_axit_y_2));
        set.setValueTextColor(getResources().getColor(R.color.chart_axit_y_2));
        set.setValueTextSize(10);
        set.setDrawValues(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarData d = new BarData(set);
        d.setBarWidth(0.45f);
        return d;
    }

    /**
     * Only the per-second total set is added, so the chart starts with one line data set.
     * showChart adds or removes the moving-average set at index 1.
     */
    private LineData getLineData() {
        LineData data = new LineData();

        List<Entry> entrys = new ArrayList<Entry>();
        List<Entry> entrys1 = new ArrayList<Entry>();
        entrys.add(new Entry(0.5f, 0.0f));
        entrys1.add(new Entry(0.5f, 0.0f));

        LineDataSet set = new LineDataSet(entrys, "每秒钟重量");
        set.setColor(getResources().getColor(R.color.chart_axit_y));
        set.setLineWidth(2f);
        set.setCircleRadius(1f);
        set.setCircleColor(getResources().getColor(R.color.chart_axit_y));
        set.setCircleHoleRadius(2.5f);
        set.setFillColor(getResources().getColor(R.color.chart_axit_y));
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawValues(false);
        set.setValueTextSize(10);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet lineDataSet = new LineDataSet(entrys1, "移动平均值");
        lineDataSet.setColor(getResources().getColor(R.color.chart_axit_y_1));
        lineDataSet.setLineWidth(2f);
        lineDataSet.setCircleRadius(1f);
        lineDataSet.setCircleHoleRadius(2.5f);
        lineDataSet.setFillColor(getResources().getColor(R.color.chart_axit_y_1));
        lineDataSet.setCircleColor(getResources().getColor(R.color.chart_axit_y_1));
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        lineDataSet.setDrawValues(false);
        lineDataSet.setValueTextSize(10);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        data.addDataSet(set);

        return data;
    }

    private void setUpView() {
        txt_time = (FontTextView) findViewById(R.id.txt_time);
        txt_total_weight = (FontTextView) findViewById(R.id.txt_total_weight);
        txt_average = (FontTextView) findViewById(R.id.txt_average);
        combinedChart = (CombinedChart) findViewById(R.id.combinedChart);

        start_button = (Button) findViewById(R.id.start_button);
        FontUtils.setTypeface(this, start_button);
        stop_button = (Button) findViewById(R.id.stop_button);
        done_button = (Button) findViewById(R.id.done_button);
        FontUtils.setTypeface(this, stop_button);
        FontUtils.setTypeface(this, done_button);
        show_chart = (ImageButton) findViewById(R.id.show_chart);

        start_button.setOnClickListener(this);
        stop_button.setOnClickListener(this);
        done_button.setOnClickListener(this);
        show_chart.setOnClickListener(this);


    }

    /**
     * Rebuilds every entry list from the three series on each tick instead of appending, so each
     * call walks the whole recording.
     */
    private void updateChartData() {
        List<Entry> lineEntries = new ArrayList<Entry>();
        int size = perSecondTotal.size();
        for (int i = 0; i < size; i++) {
            float val = Float.valueOf(perSecondTotal.get(i));
            lineEntries.add(new Entry(i + 1f, val));
        }
        YAxis rightAxis = combinedChart.getAxisRight();
        YAxis leftAxis = combinedChart.getAxisLeft();
        // Each axis top is the value from Utils.getMaxForList plus headroom: a result of 42.5 for
        // totals puts the right axis at 52.5, and 3.2 for additions puts the left axis at 4.2.
        float Rightval = Utils.getMaxForList(perSecondTotal);
        float Leftval = Utils.getMaxForList(perSecondeAdd);
        rightAxis.setAxisMaximum(Rightval + 10);
        leftAxis.setAxisMaximum(Leftval + 1);

        List<Entry> flowRateEntries = new ArrayList<Entry>();
        for (int i = 0; i < size; i++) {
            // makeData refills flowRateArray to at least as many items as perSecondTotal (two
            // items when there is one tick, n items when there are n ≥ 2), so indexing up to size
            // stays in range.
            float flowRate = Float.valueOf(flowRateArray.get(i));
            flowRateEntries.add(new Entry(i + 1f, flowRate));
        }

        // Index 0 is always the cumulative line. Index 1, checked next, exists only while
        // showChart has added it.
        if (combinedChart.getLineData().getDataSetCount() > 0) {
            LineDataSet lineDataSet = (LineDataSet) combinedChart.getLineData().getDataSetByIndex(0);
            lineDataSet.setValues(lineEntries);
        }

        if (combinedChart.getLineData().getDataSetCount() > 1) {  //如果有这个图折的话才更新数据
            LineDataSet lineDataSet = (LineDataSet) combinedChart.getLineData().getDataSetByIndex(1);
            lineDataSet.setValues(flowRateEntries);
        }


        List<BarEntry> barEntries = new ArrayList<BarEntry>();

        int barSize = perSecondeAdd.size();
        for (int i = 0; i < barSize; i++) {
            float val = Float.valueOf(perSecondeAdd.get(i));
            barEntries.add(new BarEntry(i + 1f, val));
        }

        if (combinedChart.getBarData().getDataSetCount() > 0) {
            BarDataSet barChartSet = (BarDataSet) combinedChart.getBarData().getDataSetByIndex(0);
            barChartSet.setValues(barEntries);
        }

        ((CombinedData) combinedChart.getData()).notifyDataChanged();
        combinedChart.getBarData().notifyDataChanged();
        combinedChart.getLineData().notifyDataChanged();
        combinedChart.notifyDataSetChanged();
        combinedChart.setVisibleXRangeMaximum(20);

        // Scrolls so the latest ticks stay in view: with 35 ticks the view moves to x 15.
        combinedChart.moveViewToX(size - 20);//每次最大显示x=20条
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_button:
                // Without a connection start() writes nothing, so the start button stays.
                if (!isConnected()) {
                    break;
                }
                start_button.setVisibility(View.GONE);
                stop_button.setVisibility(View.VISIBLE);
                done_button.setVisibility(View.VISIBLE);
                start();
                break;
            case R.id.stop_button:
                stop();
                break;
            case R.id.done_button:
                done();
                break;
            case R.id.show_chart:
                showChart();
                break;
        }
    }

    /**
     * The series grow by one point per tick, so ticks made while paused add nothing.
     */
    private void makeData() {
        if (!isFrist) {
            isFrist = true;
            currentWater = 0;
        }

        perSecondTotal.add(String.valueOf(currentWater));
        // The per-second addition is the rise since the previous tick, clamped at 0: a reading of
        // 12.0 after 10.5 adds 1.5, while 9.0 after 10.5 adds 0.
        float perWater = currentWater - preWater;
        if (perWater < 0) {
            perWater = 0;
        }
        perSecondeAdd.add(String.valueOf(perWater));
        preWater = currentWater;

        // Rebuilt from scratch each tick. The first two points are fixed at 0, and point i from 2
        // onward is the mean of additions i-2, i-1 and i, so additions 1, 2 and 3 give 2.0 at
        // index 2.
        flowRateArray.clear();
        flowRateArray.add("0");  //第一个点
        flowRateArray.add("0");  //第二个点

        for (int increase = 2, jump = perSecondeAdd.size(); increase < jump; increase++) {  //求出平均数
            float flowRate = (Float.valueOf(perSecondeAdd.get(increase)) + Float.valueOf(perSecondeAdd.get(increase - 1)) + Float.valueOf(perSecondeAdd.get(increase - 2))) / 3;
            flowRateArray.add(String.valueOf(flowRate));
        }
        updateChartData();
    }

    @Override
    public void parsData(byte[] scale_cmd_data) {
        try {
            if (scale_cmd_data[0] == 0x01 && scale_cmd_data[1] == 0x02
                    && scale_cmd_data[9] == 0x20 && scale_cmd_data[10] == 0x67) {  //克
                currentWater = Float.valueOf(explainCmdOfg(scale_cmd_data));  //gram
                txt_total_weight.setText(String.valueOf(currentWater) + "g");
            } else if (scale_cmd_data[0] == 0x01 && scale_cmd_data[1] == 0x02
                    && scale_cmd_data[9] == 0x6f && scale_cmd_data[10] == 0x7a) {  //盎司
                currentWater = ozTog(Float.valueOf(explainCmdOfOz(scale_cmd_data)));  //oz
                txt_total_weight.setText(String.valueOf(currentWater) + "g");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * The connection check is repeated here, so a disconnected call does nothing. The timer is
     * created once with its first tick after 1000 ms; later calls only set isStart. The final
     * write is the same one-byte command the scale page's tare button sends.
     */
    private void start() {
        if (!isConnected()) {
            return ;
        }
        isStart = true;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, 1000, 1000);
        }

        BleManager.getInstance(this).writer(new byte[]{0X54});
    }

    /**
     * Toggles pausing rather than ending the session: ticks stop being posted but timeCount and
     * the series are kept, and the label swaps between the start and stop strings.
     */
    private void stop() {
        if (isStart) {
            isStart = false;
            stop_button.setText(getString(R.string.data_chart_btn_start));
        } else {
            isStart = true;
            stop_button.setText(getString(R.string.data_chart_btn_stop));
        }
    }

    /**
     * Stops ticking and then saves the session: the save time, whole seconds, both series as JSON
     * strings, the final weight and the overall rate. Each press inserts a new row.
     */
    private void done() {  //完成生成数据
        isStart = false;
        if (timer != null) {
            timer.cancel();
        }
        CofferDataDb db = new CofferDataDb(this);
        DataAnaly analy = new DataAnaly();
        analy.setSaveTime(CalendarUtil.getDateToString(new Date()));
        analy.setTotalTime(String.valueOf((timeCount / 1000)));
        analy.setPerSecondTotal(Utils.arrayToJSONString(perSecondTotal));
        analy.setPerSecondAdd(Utils.arrayToJSONString(perSecondeAdd));
        analy.setWater(String.valueOf(currentWater));
        // If no tick has run, timeCount / 1000 is 0 and the flow rate is saved as 0.
        analy.setFlowRate(new DecimalFormat("0.00").format(timeCount < 1000 ? 0 : currentWater / (timeCount / 1000)));

        db.insert(analy);
        Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both the timer and the task so no tick is posted to the handler after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public int getContentId() {
        return R.layout.activity_data_chart;
    }

    @Override
    protected int getTitleString() {
        return R.string.tab_data;
    }

    @Override
    public boolean isBackHide() {
        return false;
    }

    /**
     * Toggles the moving-average line. With two line sets it removes the one at index 1; with one
     * set it adds a fresh set seeded at x 0, which updateChartData fills on the next tick. count
     * is read only once, so each press runs just one branch.
     */
    private void showChart() {
        Log.d(TAG, "showChart: ");
        LineData chartData = combinedChart.getLineData();
        int count = chartData.getDataSetCount();
        if (count == 2) {
            chartData.removeDataSet(1);
        }
        if (count == 1) {
            List<Entry> barEntries = new ArrayList<Entry>();
            barEntries.add(new BarEntry(0f, 0));
            LineDataSet lineDataSet = new LineDataSet(barEntries, "移动平均值");
            lineDataSet.setColor(getResources().getColor(R.color.chart_axit_y_1));
            lineDataSet.setLineWidth(3f);
            lineDataSet.setCircleRadius(1f);
            lineDataSet.setCircleHoleRadius(2.5f);
            lineDataSet.setFillColor(getResources().getColor(R.color.chart_axit_y_1));
            lineDataSet.setCircleColor(getResources().getColor(R.color.chart_axit_y_1));
            lineDataSet.setMode(LineDataSet.Mode.LINEAR);
            lineDataSet.setDrawValues(false);
            lineDataSet.setValueTextSize(10);
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            chartData.addDataSet(lineDataSet);
        }
        combinedChart.notifyDataSetChanged();
        combinedChart.invalidate();
    }


}
