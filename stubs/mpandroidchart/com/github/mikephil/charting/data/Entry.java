// Stand-in for the chart library, keeps data, draws nothing.
package com.github.mikephil.charting.data;

/** A point: x and y. */
public class Entry {
    private final float x, y;

    public Entry(float x, float y) { this.x = x; this.y = y; }

    public float getX() { return x; }
    public float getY() { return y; }
}
