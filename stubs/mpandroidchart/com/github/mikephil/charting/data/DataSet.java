// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with the look settings it is given. */
public abstract class DataSet<E extends Entry> {
    private final List<E> entries;
    private final String label;
    private int[] colors = new int[0];
    private int valueTextColor;
    private float valueTextSize;
    private Typeface valueTypeface;

    public DataSet(List<E> entries, String label) {
        this.entries = entries == null ? new ArrayList<E>() : entries;
        this.label = label;
    }

    public List<E> getEntries() { return entries; }
    public int getEntryCount() { return entries.size(); }
    public E getEntryForIndex(int index) { return entries.get(index); }
    public String getLabel() { return label; }

    public void setColor(int color) { colors = new int[]{color}; }
    public void setColors(int... colors) { this.colors = colors.clone(); }
    public int[] getColors() { return colors.clone(); }
    public void setValueTextColor(int color) { valueTextColor = color; }
    /**
     * Kept raw; the library stores it converted from dp to pixels.
     */
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setValueTypeface(Typeface t) { valueTypeface = t; }
}
