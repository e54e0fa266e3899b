// Stand-in for the chart library class LineDataSet, written for this app.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** A line series: straight segments between the entries and a circle on each (sizes in dp). */
public class LineDataSet extends DataSet<Entry> {

    public enum Mode {
        LINEAR
    }

    private float mLineWidth = 1f;
    private float mCircleRadius = 4f;
    private int mCircleColor = Color.rgb(74, 144, 226);
    private float mCircleHoleRadius = 2f;
    private int mFillColor = Color.rgb(74, 144, 226);
    private Mode mMode = Mode.LINEAR;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public float getCircleRadius() { return mCircleRadius; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public int getCircleColor() { return mCircleColor; }
    /** White hole inside each circle; none when it is not smaller than the circle. */
    public void setCircleHoleRadius(float radius) { mCircleHoleRadius = radius; }
    public float getCircleHoleRadius() { return mCircleHoleRadius; }
    /** Kept for the app; the area under the line is not filled. */
    public void setFillColor(int color) { mFillColor = color; }
    public void setMode(Mode mode) { mMode = mode; }
}
