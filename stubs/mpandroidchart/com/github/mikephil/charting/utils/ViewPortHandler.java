// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.utils;

/** Passed to value formatters; holds nothing here. */
public class ViewPortHandler { }
