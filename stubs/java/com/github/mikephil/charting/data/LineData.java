// Stand-in for the chart library class LineData, written for this app.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
}
