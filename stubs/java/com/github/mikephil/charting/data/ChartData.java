// Stand-in for the chart library class ChartData, written for this app.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/** A list of data sets, their joint x range and y range per axis (min above max when empty). */
public abstract class ChartData<T extends DataSet<?>> {
    protected final List<T> mDataSets = new ArrayList<T>();
    private float mXMin;
    private float mXMax;
    private final float[] mYMin = new float[2];
    private final float[] mYMax = new float[2];

    public void addDataSet(T set) {
        mDataSets.add(set);
        notifyDataChanged();
    }

    public boolean removeDataSet(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return false;
        }
        mDataSets.remove(index);
        notifyDataChanged();
        return true;
    }

    /** Recomputes every set's range and the joint ranges. */
    public void notifyDataChanged() {
        mXMin = mYMin[0] = mYMin[1] = Float.MAX_VALUE;
        mXMax = mYMax[0] = mYMax[1] = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            set.calcMinMax();
            int axis = set.getAxisDependency().ordinal();
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            mYMin[axis] = Math.min(mYMin[axis], set.getYMin());
            mYMax[axis] = Math.max(mYMax[axis], set.getYMax());
        }
    }

    public int getDataSetCount() { return mDataSets.size(); }
    public T getDataSetByIndex(int index) { return mDataSets.get(index); }
    public List<T> getDataSets() { return mDataSets; }
    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public float getYMin(YAxis.AxisDependency axis) { return mYMin[axis.ordinal()]; }
    public float getYMax(YAxis.AxisDependency axis) { return mYMax[axis.ordinal()]; }
}
