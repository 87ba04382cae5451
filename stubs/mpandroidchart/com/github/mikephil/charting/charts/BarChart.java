// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends AxisChart<BarData> {
    private boolean fitBars;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Only stored here; the library also uses it to pad the x range so bars fit.
     */
    public void setFitBars(boolean fitBars) { this.fitBars = fitBars; }
}
