package com.github.mikephil.charting.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LineChartTouchTest {

    /** The EQ screens' set-up: bands 0..39 across, gains 0..17 up; here without labels. */
    private static LineChart eqChart() {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication(), null);
        YAxis left = chart.getAxisLeft();
        left.setAxisMaximum(17);
        left.setAxisMinimum(0f);
        left.setSpaceTop(5f);
        left.setSpaceBottom(5f);
        left.setDrawLabels(false);
        chart.getAxisRight().setEnabled(false);
        XAxis x = chart.getXAxis();
        x.setAxisMaximum(39);
        x.setAxisMinimum(0f);
        x.setSpaceMax(0.5f);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawLabels(false);
        chart.layout(0, 0, 400, 300);
        return chart;
    }

    @Test
    public void aTouchMapsToTheBandAcrossAndTheGainUpTheSetRanges() {
        LineChart chart = eqChart();
        MPPointD corner = chart.getValuesByTouchPoint(0f, 0f, YAxis.AxisDependency.LEFT);
        assertEquals(0, corner.x, 1e-4);
        assertEquals(17, corner.y, 1e-4);
        MPPointD band = chart.getValuesByTouchPoint(10f / 39f * 400f, 300f - 8f / 17f * 300f, YAxis.AxisDependency.LEFT);
        assertEquals(10, band.x, 1e-4);
        assertEquals(8, band.y, 1e-4);
    }

    @Test
    public void xLabelsBelowTheChartLiftItsZeroLine() {
        LineChart chart = eqChart();
        chart.getXAxis().setDrawLabels(true);
        MPPointD bottom = chart.getValuesByTouchPoint(400f, 300f, YAxis.AxisDependency.LEFT);
        assertEquals(39, bottom.x, 1e-4);
        assertTrue(bottom.y < 0);
    }
}
