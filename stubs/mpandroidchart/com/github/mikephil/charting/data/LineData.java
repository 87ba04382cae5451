// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... sets) { super(Arrays.asList(sets)); }
}
