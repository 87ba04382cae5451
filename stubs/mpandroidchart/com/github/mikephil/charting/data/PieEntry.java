// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.data;

/** A slice: a value with a label. */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) { super(0f, value); this.label = label; }

    public float getValue() { return getY(); }
    public String getLabel() { return label; }
}
