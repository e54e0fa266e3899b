// Stand-in for the chart library class Entry, written for this app.
package com.github.mikephil.charting.data;

/** One point of a data set. */
public class Entry {
    private final float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() { return mX; }
    public float getY() { return mY; }
}
