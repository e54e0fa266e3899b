// Stand-in for the chart library class Legend, written for this app.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
