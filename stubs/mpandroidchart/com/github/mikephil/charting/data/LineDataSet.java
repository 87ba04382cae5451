// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private boolean drawFilled;
    private int fillColor;

    public LineDataSet(List<Entry> entries, String label) { super(entries, label); }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public void setFillColor(int color) { fillColor = color; }
}
