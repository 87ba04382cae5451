// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { OUTSIDE_SLICE }

    private ValuePosition xValuePosition;

    public PieDataSet(List<PieEntry> entries, String label) { super(entries, label); }

    public void setXValuePosition(ValuePosition position) { xValuePosition = position; }
}
