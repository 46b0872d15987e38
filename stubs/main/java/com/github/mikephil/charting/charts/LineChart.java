/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, a library that no
 * registry here serves), with only the members this app's EQ screens call. It draws each data
 * set's curve and its fill through its entries within the axis ranges (set on the axes, or else
 * taken from the data), the X axis's grid, line and labels, the left axis's line, and maps a touch
 * back to chart values. It has no zoom, no dragging of the view and no highlights, and draws no
 * legend, description, right axis, Y axis labels or grid, circles or value labels: the EQ screens
 * switch all of those off.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;

public class LineChart extends View implements LineDataProvider {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private LineData data;
    private boolean touchEnabled = true;
    /** The area inside the X axis labels where values are drawn, in view pixels. */
    private final RectF content = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    /** When off, the chart takes no touches (a touch listener still sees them). */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    // This chart neither drags nor zooms its view nor highlights values, so these change nothing.
    public void setDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** The x value and the y value (measured on the given side's axis) under a view pixel. */
    public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        prepare();
        YAxis yAxis = axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        return MPPointD.getInstance(
                xAxis.getAxisMinimum() + (x - content.left) / content.width() * xAxis.mAxisRange,
                yAxis.getAxisMinimum() + (content.bottom - y) / content.height() * yAxis.mAxisRange);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking the touch keeps the moves of a drag coming to this view and its listener.
        return touchEnabled && data != null;
    }

    /** Fits the axes to the data and sets the content area inside the X axis labels. */
    private void prepare() {
        float xMin = 0f, xMax = 0f, yMin = 0f, yMax = 0f;
        if (data != null) {
            xMin = data.getXMin();
            xMax = data.getXMax();
            yMin = data.getYMin();
            yMax = data.getYMax();
        }
        xAxis.calculate(xMin, xMax);
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
        float labelHeight = 0f;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint(xAxis.getTextSize(), xAxis.getTextColor());
            labelHeight = paint.descent() - paint.ascent() + 4f * density;
        }
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        // Only padding and the X labels shape this area, so values reach the padded edges; the
        // library keeps at least 15 dp of offset on every side.
        content.set(getPaddingLeft(),
                getPaddingTop() + (top ? labelHeight : 0f),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - (top ? 0f : labelHeight));
    }

    private void textPaint(float sizeDp, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sizeDp * density);
        paint.setColor(color);
    }

    private void linePaint(int color, float widthDp) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(widthDp * density);
        paint.setColor(color);
    }

    private float pixelX(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / xAxis.mAxisRange * content.width();
    }

    private float pixelY(float y) {
        return content.bottom
                - (y - axisLeft.getAxisMinimum()) / axisLeft.mAxisRange * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this draws nothing; the library draws its no-data text instead.
        if (data == null) return;
        prepare();
        drawXAxis(canvas);
        if (axisLeft.isEnabled()) {
            linePaint(axisLeft.getAxisLineColor(), axisLeft.getAxisLineWidth());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) drawDataSet(canvas, set);
        canvas.restore();
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float[] values = xAxis.getLabelValues();
        for (int i = 0; i < values.length; i++) {
            float x = pixelX(values[i]);
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint(xAxis.getGridColor(), 1f);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String label = xAxis.getValueFormatter().getFormattedValue(values[i], xAxis);
                textPaint(xAxis.getTextSize(), xAxis.getTextColor());
                float half = paint.measureText(label) / 2f;
                if (xAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == values.length - 1)) {
                    x = Math.max(half, Math.min(getWidth() - half, x));
                }
                float y = top ? content.top - 2f * density - paint.descent()
                        : content.bottom + 2f * density - paint.ascent();
                canvas.drawText(label, x - half, y, paint);
            }
        }
        linePaint(xAxis.getAxisLineColor(), xAxis.getAxisLineWidth());
        float y = top ? content.top : content.bottom;
        canvas.drawLine(content.left, y, content.right, y, paint);
    }

    /** The fill, then the line as a curve that leaves and reaches each entry horizontally. */
    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) return;
        Path line = new Path();
        Entry first = set.getEntryForIndex(0);
        Entry prev = first;
        line.moveTo(pixelX(first.getX()), pixelY(first.getY()));
        for (int i = 1; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = pixelX(e.getX()), y = pixelY(e.getY());
            float mid = (pixelX(prev.getX()) + x) / 2f;
            line.cubicTo(mid, pixelY(prev.getY()), mid, y, x, y);
            prev = e;
        }
        if (set.isDrawFilledEnabled()) {
            float fillY = pixelY(set.getFillFormatter().getFillLinePosition(set, this));
            Path area = new Path(line);
            area.lineTo(pixelX(prev.getX()), fillY);
            area.lineTo(pixelX(first.getX()), fillY);
            area.close();
            // Without a fill drawable this throws, where the library fills with the set's fill
            // colour instead.
            Drawable fill = set.getFillDrawable();
            canvas.save();
            canvas.clipPath(area);
            fill.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            fill.draw(canvas);
            canvas.restore();
        }
        linePaint(set.getColor(), set.getLineWidth());
        canvas.drawPath(line, paint);
    }
}
