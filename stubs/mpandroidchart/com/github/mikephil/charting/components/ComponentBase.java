// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.components;

/** What every chart part has: on/off and a text colour. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setTextColor(int color) { textColor = color; }
    public int getTextColor() { return textColor; }
}
