// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase { }
