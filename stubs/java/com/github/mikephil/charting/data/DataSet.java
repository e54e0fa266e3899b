// Stand-in for the chart library class DataSet, written for this app.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/** Entries of one line or bar series, their x/y range, colour and y axis. */
public abstract class DataSet<T extends Entry> {
    private final String mLabel;
    private List<T> mValues;
    private int mColor = Color.rgb(74, 144, 226);
    private boolean mDrawValues = true;
    private float mValueTextSize = 10f;
    private int mValueTextColor = Color.BLACK;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;

    public DataSet(List<T> values, String label) {
        mLabel = label;
        setValues(values);
    }

    public void setValues(List<T> values) {
        mValues = values != null ? values : new ArrayList<T>();
        calcMinMax();
    }

    /** Recomputes the range; an empty set has min above max. */
    public void calcMinMax() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T e : mValues) {
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
        }
    }

    public List<T> getValues() { return mValues; }
    public String getLabel() { return mLabel; }
    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }
    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    // Kept for the app, which turns value labels off; this chart draws none.
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
    public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
}
