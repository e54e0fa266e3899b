// Stand-in for the chart library class Description, written for this app.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
