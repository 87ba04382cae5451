/*
 * Chart value formatter for MPAndroidChart that renders each plotted value with comma grouping,
 * exactly two decimals and a trailing rupee sign. In an English locale 1234.5f becomes "1,234.50
 * ₹"; separators follow the default locale because no symbols are passed.
 */
package meldarel.smartmeter.apputils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyValueFormatter implements IValueFormatter {

    private DecimalFormat mFormat;

    public MyValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0.00");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        // append the rupee sign
        return mFormat.format(value) + " \u20b9";
    }
}
