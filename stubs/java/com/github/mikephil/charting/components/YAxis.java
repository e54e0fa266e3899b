// Stand-in for the chart library class YAxis, written for this app.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();
    private boolean mDrawAxisLine = true;
    private boolean mDrawLimitLinesBehindData;
    private int mLabelCount = 6;
    private float mSpaceTop = 10f;

    public YAxis(AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public AxisDependency getAxisDependency() { return mAxisDependency; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setLabelCount(int count) { mLabelCount = count; }
    public int getLabelCount() { return mLabelCount; }
    /** Space above the highest value, in percent of the data range, when the maximum is not fixed. */
    public void setSpaceTop(float percent) { mSpaceTop = percent; }
    public void addLimitLine(LimitLine line) { mLimitLines.add(line); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }
    public void setDrawLimitLinesBehindData(boolean enabled) { mDrawLimitLinesBehindData = enabled; }
    public boolean isDrawLimitLinesBehindDataEnabled() { return mDrawLimitLinesBehindData; }

    @Override
    public void calculate(float dataMin, float dataMax) {
        // This stub adds space only above the data; the library, when the minimum is not fixed,
        // also leaves space below the lowest value (10% of the range by default).
        super.calculate(dataMin, dataMin <= dataMax ? dataMax + (dataMax - dataMin) * mSpaceTop / 100f : dataMax);
    }
}
