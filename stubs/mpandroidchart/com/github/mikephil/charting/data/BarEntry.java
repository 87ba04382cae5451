// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.data;

/** A bar: x, y and any object the caller attaches. */
public class BarEntry extends Entry {
    private final Object data;

    public BarEntry(float x, float y, Object data) { super(x, y); this.data = data; }

    public Object getData() { return data; }
}
