// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... sets) { super(Arrays.asList(sets)); }
}
