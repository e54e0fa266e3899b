/*
 * Draws one BaseData record as a combined chart: a line of per-second totals on the right axis,
 * over bars of per-second additions on the left axis. onCreate reads the record, then init fills
 * the summary labels and parses the per-second JSON into string lists. init also derives a
 * three-point moving average from those lists. initChart then scales the axes from the list maxima
 * and builds the chart data, so init must run first. showFlaw toggles the moving-average line on
 * and off over the built chart.
 */
package com.cymevex.coffee.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.model.BaseData;
import com.cymevex.coffee.utils.Utils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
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
import java.util.List;

public class ShowDataChartHorizontalActivity extends BaseActivity {

    public static final String TAG = "ShowDataChartHorizontalActivity";
    private BaseData mBaseData;
    private CombinedChart combinedChart;
    private TextView total_weight, total_time, total_avg;
    /**
     * The series hold numbers as strings and are parsed with Float.valueOf when plotted, so a
     * non-numeric entry throws NumberFormatException.
     */
    private List<String> secondTotal = new ArrayList<>();
    private List<String> secondeAdd = new ArrayList<>();
    private List<String> trend = new ArrayList<>();
    /**
     * Set from secondTotal's size; getBarData, getLineData and showFlaw also index secondeAdd and
     * trend up to it.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this is null, init skips parsing, count stays 0 and the chart holds only its origin
        // points.
        mBaseData = getConfferData();
        init();
        initChart();
    }

    private void initChart() {
        combinedChart.getDescription().setEnabled(false);
        combinedChart.setDrawGridBackground(false);
        combinedChart.setDrawBarShadow(false);
        combinedChart.setHighlightFullBarEnabled(false);
        combinedChart.setScaleYEnabled(false);
        // draw bars behind lines
        combinedChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });
        Legend l = combinedChart.getLegend();
        l.setEnabled(false);

        float maxTotal = Utils.getMaxForList(secondTotal);
        float maxAdd = Utils.getMaxForList(secondeAdd);
        YAxis rightAxis = combinedChart.getAxisRight();
        rightAxis.setAxisMinimum(0f);
        rightAxis.setEnabled(true);
        // The right axis gets headroom of 10 above the largest total, e.g. a peak of 250 gives an
        // axis top of 260, with the dashed limit line drawn at 250.
        rightAxis.setAxisMaximum(maxTotal + 10);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextSize(10f);
        rightAxis.setLabelCount(5);
        rightAxis.setSpaceTop(5);
        rightAxis.setTextColor(getResources().getColor(R.color.chart_axit_y));
        addLimitLine(rightAxis, maxTotal);

        YAxis leftAxis = combinedChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setAxisMinimum(0f);
        // The left axis ends exactly at the largest per-second addition.
        leftAxis.setAxisMaximum(maxAdd);
        leftAxis.setTextColor(getResources().getColor(R.color.chart_axit_y));

        XAxis xAxis = combinedChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMinimum(1f);
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.chart_axit_y));
        // Data is attached before invalidate and animateX so that the first draw and the 2-second
        // animation use it.
        setChartData();
        combinedChart.invalidate();
        combinedChart.animateX(2000);
    }


    private void setChartData() {
        CombinedData data = new CombinedData();
        data.setData(getLineData());
        data.setData(getBarData());
        combinedChart.setData(data);
    }

    private BarData getBarData() {
        List<BarEntry> entries = new ArrayList<>();
        // A zero-height bar sits at 0.5, and sample i goes to x = i + 1; e.g. adds ["3","5"] give
        // bars (0.5,0), (1,3), (2,5).
        entries.add(new BarEntry(0.5f, 0f));
        for (int index = 0; index < count; index++) {
            Float y = Float.valueOf(secondeAdd.get(index));
            entries.add(new BarEntry(index + 1, y));
        }

        BarDataSet set = new BarDataSet(entries, "");
        set.setColor(getResources().getColor(R.color.chart_axit_y_2));
        set.setValueTextColor(getResources().getColor(R.color.chart_axit_y_2));
        set.setValueTextSize(10f);
        set.setDrawValues(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        BarData d = new BarData(set);
        // The width is in x units, so bars one unit apart leave a gap of 0.55 between them.
        d.setBarWidth(0.45f);
        return d;
    }

    private LineData getLineData() {
        LineData d = new LineData();
        List<Entry> entries = new ArrayList<>(), add = new ArrayList<>();
        // Both series start at the origin (0,0), so each line rises from zero to the first
        // second's value at x = 1.
        entries.add(new Entry(0f, 0f));
        add.add(new Entry(0f, 0f));
        for (int index = 0; index < count; index++) {
            float y = Float.valueOf(secondTotal.get(index));
            float addY = Float.valueOf(trend.get(index));
            entries.add(new Entry(index + 1, y));
            add.add(new Entry(index + 1, addY));
        }

        LineDataSet set = new LineDataSet(entries, "\u6bcf\u79d2\u949f\u91cd\u91cf");
        set.setColor(getResources().getColor(R.color.chart_axit_y));
        set.setLineWidth(3f);
        set.setCircleRadius(1f);
        set.setCircleColor(getResources().getColor(R.color.chart_axit_y));
        set.setCircleHoleRadius(2.5f);
        set.setFillColor(getResources().getColor(R.color.chart_axit_y));
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawValues(false);
        set.setValueTextSize(10f);
        // Binds the totals line to the right axis, whose range was sized from secondTotal.
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet addSet = new LineDataSet(add, "\u79fb\u52a8\u5e73\u5747\u503c");
        addSet.setColor(getResources().getColor(R.color.chart_axit_y_1));
        addSet.setLineWidth(3f);
        addSet.setCircleRadius(1f);
        addSet.setCircleHoleRadius(2.5f);
        addSet.setFillColor(getResources().getColor(R.color.chart_axit_y_1));
        addSet.setCircleColor(getResources().getColor(R.color.chart_axit_y_1));
        addSet.setMode(LineDataSet.Mode.LINEAR);
        addSet.setDrawValues(false);
        addSet.setValueTextSize(10f);
        addSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);
        return d;
    }


    private void init() {
        combinedChart = (CombinedChart) findViewById(R.id.combinedChart);
        total_weight = (TextView) findViewById(R.id.total_weight);
        total_time = (TextView) findViewById(R.id.total_time);
        total_avg = (TextView) findViewById(R.id.total_avg);
        if (mBaseData != null) {
            Float waterStr = Float.valueOf(mBaseData.getWater());
            total_weight.setText(waterStr + "g");
            Integer time = Integer.valueOf(mBaseData.getTotalTime());
            // The total time is split as whole seconds, e.g. 125 becomes "2:5", with the seconds
            // left unpadded.
            int minute = time / 60;
            int second = time % 60;
            total_time.setText(minute + ":" + second);
            // Float divided by the unboxed int is a float division, e.g. 250 over 125 prints
            // "2.00g/s"; the ".00" pattern prints 0.5 as ".50".
            total_avg.setText(new DecimalFormat(".00").format(waterStr / time) + "g/s");
            secondTotal = Utils.jsonToArrayList(mBaseData.getPerSecondTotal());
            secondeAdd = Utils.jsonToArrayList(mBaseData.getPerSecondAdd());
            count = secondTotal.size();

            // The first two trend slots are 0 because an average needs three samples; after that,
            // slot i averages adds i, i-1 and i-2, so adds 3, 6, 9 give 6 at slot 2.
            trend.add("0");
            trend.add("0");
            for (int i = 2; i < secondeAdd.size(); i++) {
                float one = Float.valueOf(secondeAdd.get(i));
                float two = Float.valueOf(secondeAdd.get(i - 1));
                float three = Float.valueOf(secondeAdd.get(i - 2));
                float temp = (one + two + three) / 3;
                trend.add(String.valueOf(temp));
            }
        }
    }

    @Override
    protected int getTitleString() {
        return R.string.tab_data;
    }

    @Override
    public boolean isBackHide() {
        return false;
    }

    @Override
    public int getContentId() {
        return R.layout.activity_show_data_chart_horizontal;
    }


    public void showFlaw(View view) {
        // The set count, read once, drives both branches. With 1 set the trend line is added, and
        // with 2 the second set is removed. Because index keeps its old value 2 after the removal,
        // the add branch does not also run on that same click.
        LineData data = combinedChart.getLineData();
        int index = data.getDataSetCount();
        if (index == 2) {
            data.removeDataSet(1);
        }

        if (index == 1) {
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Float y = Float.valueOf(trend.get(i));
                entries.add(new Entry(i + 1, y));
            }
            LineDataSet set = new LineDataSet(entries, "flow");
            set.setColor(getResources().getColor(R.color.chart_axit_y_1));
            set.setLineWidth(3f);
            set.setCircleRadius(1f);
            set.setCircleHoleRadius(2.5f);
            set.setFillColor(getResources().getColor(R.color.chart_axit_y_1));
            set.setCircleColor(getResources().getColor(R.color.chart_axit_y_1));
            set.setMode(LineDataSet.Mode.LINEAR);
            set.setDrawValues(false);
            set.setValueTextSize(10f);
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            data.addDataSet(set);
        }
        // The line data and then the chart must both be told of the change before invalidate
        // redraws with the new set count.
        combinedChart.getLineData().notifyDataChanged();
        combinedChart.notifyDataSetChanged();
        combinedChart.invalidate();
    }

    private void addLimitLine(YAxis y, float limit) {
        LimitLine llRight = new LimitLine(limit, "");
        llRight.setLineWidth(1f);
        // Dashes are 5 units on and 5 off; the limit line is drawn behind the data series.
        llRight.enableDashedLine(5f, 5f, 0f);
        llRight.setLineColor(getResources().getColor(R.color.acaia_dividing_line));
        llRight.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        llRight.setTextSize(12f);
        y.addLimitLine(llRight);
        y.setDrawLimitLinesBehindData(true);
    }
}
