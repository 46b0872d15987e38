/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting, a library that no registry
 * here serves): a vertical axis, on the chart's left or right side. The replacement chart draws
 * only the left one's line.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** Which side's axis a value or a touch is measured against. */
    public enum AxisDependency { LEFT, RIGHT }

    /** Percent of the data range added above / below it when no maximum / minimum is set. */
    private float mSpacePercentTop = 10f;
    private float mSpacePercentBottom = 10f;

    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) {
            dataMax += 1f;
            dataMin -= 1f;
            range = 2f;
        }
        if (!mCustomAxisMin) mAxisMinimum = dataMin - range / 100f * mSpacePercentBottom;
        if (!mCustomAxisMax) mAxisMaximum = dataMax + range / 100f * mSpacePercentTop;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
}
