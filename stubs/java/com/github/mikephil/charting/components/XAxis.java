// Stand-in for the chart library class XAxis, written for this app.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Labels are drawn below the data. */
    public enum XAxisPosition {
        BOTTOM
    }

    private float mGranularity = 1f;
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    /** Smallest step between two labels. */
    public void setGranularity(float granularity) { mGranularity = granularity; }
    public float getGranularity() { return mGranularity; }
    public void setPosition(XAxisPosition position) { mPosition = position; }
}
