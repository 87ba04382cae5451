// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private CharSequence centerText = "";
    private int centerTextColor, entryLabelColor, holeColor;
    private float entryLabelTextSize;
    private Typeface centerTextTypeface, entryLabelTypeface;
    private boolean drawSliceText = true;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; }
    public CharSequence getCenterText() { return centerText; }
    public void setCenterTextColor(int color) { centerTextColor = color; }
    public void setCenterTextTypeface(Typeface t) { centerTextTypeface = t; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    /**
     * Kept as given; the library converts it from dp to pixels for its label paint.
     */
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }
    public void setEntryLabelTypeface(Typeface t) { entryLabelTypeface = t; }
    public void setDrawSliceText(boolean enabled) { drawSliceText = enabled; }
    public void setHoleColor(int color) { holeColor = color; }
}
