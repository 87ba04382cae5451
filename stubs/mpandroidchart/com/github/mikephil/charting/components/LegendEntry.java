// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.components;

/** One custom legend line: a colour and a label. */
public class LegendEntry {
    public String label;
    public int formColor;
}
