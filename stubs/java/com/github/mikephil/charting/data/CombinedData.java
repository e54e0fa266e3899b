// Stand-in for the chart library class CombinedData, written for this app.
package com.github.mikephil.charting.data;

/** Line data and bar data shown together; its sets and ranges are those of both. */
public class CombinedData extends ChartData<DataSet<?>> {
    private LineData mLineData;
    private BarData mBarData;

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public LineData getLineData() { return mLineData; }
    public BarData getBarData() { return mBarData; }

    @Override
    public void notifyDataChanged() {
        mDataSets.clear();
        if (mLineData != null) {
            mLineData.notifyDataChanged();
            mDataSets.addAll(mLineData.getDataSets());
        }
        if (mBarData != null) {
            mBarData.notifyDataChanged();
            mDataSets.addAll(mBarData.getDataSets());
        }
        super.notifyDataChanged();
    }
}
