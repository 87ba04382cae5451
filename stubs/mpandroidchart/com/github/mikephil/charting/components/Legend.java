// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {
    /**
     * Only SQUARE here; the library's LegendForm also has forms such as CIRCLE and LINE.
     */
    public enum LegendForm { SQUARE }
    public enum LegendPosition { BELOW_CHART_CENTER }

    private LegendForm form = LegendForm.SQUARE;
    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    private boolean wordWrapEnabled;
    private List<LegendEntry> custom = new ArrayList<>();

    public void setForm(LegendForm form) { this.form = form; }
    public void setPosition(LegendPosition position) { this.position = position; }
    public void setWordWrapEnabled(boolean enabled) { wordWrapEnabled = enabled; }
    public void setCustom(List<LegendEntry> entries) { custom = new ArrayList<>(entries); }
    public List<LegendEntry> getCustom() { return custom; }
}
