// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet set) { super(Collections.singletonList(set)); }

    public PieDataSet getDataSet() { return getDataSetByIndex(0); }
}
