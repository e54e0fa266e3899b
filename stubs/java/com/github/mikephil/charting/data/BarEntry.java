// Stand-in for the chart library class BarEntry, written for this app.
package com.github.mikephil.charting.data;

/** One bar: x is its centre, y its height. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
