/*
 * Stand-in for MPAndroidChart's MPPointD (com.github.mikephil.charting, a library that no registry
 * here serves): a point in chart values, as LineChart.getValuesByTouchPoint returns it.
 */
package com.github.mikephil.charting.utils;

public class MPPointD {

    public double x;
    public double y;

    private MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Not pooled, unlike MPAndroidChart.
     */
    public static MPPointD getInstance(double x, double y) {
        return new MPPointD(x, y);
    }
}
