// Stand-in for the chart library class LimitLine, written for this app.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A horizontal line at a fixed value of a y axis, with an optional label (sizes in dp). */
public class LimitLine extends ComponentBase {

    /** The label is drawn right-aligned above the line. */
    public enum LimitLabelPosition {
        RIGHT_TOP
    }

    private final float mLimit;
    private final String mLabel;
    private float mLineWidth = 2f;
    private int mLineColor = Color.RED;
    private float[] mDash;
    private float mDashPhase;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() { return mLimit; }
    public String getLabel() { return mLabel; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    public void setLineColor(int color) { mLineColor = color; }
    public int getLineColor() { return mLineColor; }
    public void setLabelPosition(LimitLabelPosition position) { mLabelPosition = position; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new float[]{lineLength, spaceLength};
        mDashPhase = phase;
    }

    /** Dash and gap lengths, or null for a solid line. */
    public float[] getDash() { return mDash; }
    public float getDashPhase() { return mDashPhase; }
}
