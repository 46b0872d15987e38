/*
 * Lets the user drag a round marker inside the padded area of the view and turns its position into
 * four per-corner delay values, which it reports to a DelayViewListener together with the marker's
 * position as fractions of the grid. On the first draw after layout, ensureInitialized runs
 * drawInit, which fixes the grid bounds, and then calls onViewCreated. Every draw then layers a
 * background image, crosshair lines and the marker bitmap. Touches run through onTouchEvent: a
 * press on the marker arms it, moves go to moveTracer, which clamps the marker, notifies the
 * listener and recomputes the delays, and lifting the finger disarms it. The marker's x and y are
 * stored relative to the grid start, not to the view.
 */
package com.caltetor.nosio_application.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.log.Logger;

import com.db.deaf_bonce_application.R;

public class DelayView extends View implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Half of the grid size, relative to the grid start; set by drawInit and read through
     * getCenterX and getCenterY.
     */
    private float centerY;
    /**
     * Grid bounds in view pixels: padding-inset edges set once by drawInit, with the totals being
     * end minus start.
     */
    private float xGridStart;
    private float yGridStart;
    private float centerX;
    private float xGridEnd;
    private float xGridTotal;
    private float yGridTotal;
    private float yGridEnd;
    private DelayViewListener listener;
    private PointF touchPoint = new PointF(0.0f, 0.0f);
    private int viewWidth;
    private int viewHeight;
    private Paint bitmapPaint;
    private Paint tracerPaint;
    private GestureDetector gestureDetector;
    /**
     * Real-world size of the grid area that updateDelays scales pixel distances to; the 346 m/s
     * divisor treats them as metres. Both stay 0 until set, and then every delay comes out 0.
     */
    private float widthReal;
    private float heightReal;
    Bitmap imageHand;
    Bitmap imageHandPressed;
    Bitmap imageLine;
    Corner[] mCorners;
    /**
     * Marker centre and radius, held relative to (xGridStart, yGridStart).
     */
    DelayTracer mTracer;

    private boolean initialized = false;

    public DelayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet, 0);
    }

    /**
     * Converts pixel gaps between the marker's edge and each grid edge into real units, using
     * realWidth / xGridTotal and realHeight / yGridTotal. squares holds the squared gaps to the
     * top, left, bottom and right edges, so distances[0..3] are to the top-left, top-right,
     * bottom-left and bottom-right corners, the same order as mCorners. Because the gaps are
     * measured from the marker's edge, a marker touching a corner gives that corner a distance of
     * 0.
     */
    private void updateDelays(float realWidth, float realHeight, boolean notify) {
        float[] squares = new float[4];
        float[] distances = new float[4];
        int[] delays = new int[4];
        squares[0] = (float) Math.pow((this.mTracer.getY() - this.mTracer.getRadius()) * (realHeight / this.yGridTotal), 2.0d);
        squares[1] = (float) Math.pow((this.mTracer.getX() - this.mTracer.getRadius()) * (realWidth / this.xGridTotal), 2.0d);
        squares[2] = (float) Math.pow((this.yGridTotal - this.mTracer.getY() - this.mTracer.getRadius()) * (realHeight / this.yGridTotal), 2.0d);
        squares[3] = (float) Math.pow((this.xGridTotal - this.mTracer.getX() - this.mTracer.getRadius()) * (realWidth / this.xGridTotal), 2.0d);
        distances[0] = (float) Math.sqrt(squares[0] + squares[1]);
        distances[1] = (float) Math.sqrt(squares[0] + squares[3]);
        distances[2] = (float) Math.sqrt(squares[1] + squares[2]);
        distances[3] = (float) Math.sqrt(squares[2] + squares[3]);
        // Takes away the smallest distance from every distance; the differences stay the same, so
        // the delays after this are unchanged.
        float limit = distances[0];
        for (int i = 1; i < 4; i++) {
            if (limit > distances[i]) {
                limit = distances[i];
            }
        }
        if (limit > 0.0f) {
            for (int i = 0; i < 4; i++) {
                distances[i] = distances[i] - limit;
            }
        }
        limit = distances[0];
        for (int i = 1; i < 4; i++) {
            if (limit < distances[i]) {
                limit = distances[i];
            }
        }
        // Delay in microseconds relative to the farthest corner, at 346 m/s
        for (int i = 0; i < 4; i++) {
            distances[i] = limit - distances[i];
            delays[i] = (int) (((distances[i] * 1000.0f) * 1000.0f) / 346.0f);
        }
        if (notify) {
            // listener must be set before any notifying move; otherwise this call throws
            // NullPointerException.
            this.listener.onPointsChanged(delays);
        }
    }


    private void drawGridFrame(Canvas canvas) {
        RectF rectF = new RectF();
        float step = this.xGridTotal / 10.0f;
        for (int i = 0; i < 1; i++) {
            float left = this.xGridStart + (i * step);
            float inset = step * i;
            if (i == 0) {
                rectF.set(left + 2.0f, (this.yGridStart + inset) + 2.0f, (this.xGridEnd - inset) - 2.0f, (this.yGridEnd - inset) - 2.0f);
            } else {
                rectF.set(left, this.yGridStart + inset, this.xGridEnd - inset, this.yGridEnd - inset);
            }
        }
    }

    /**
     * Draws only when the grid is taller than it is wide; otherwise no background is drawn.
     */
    private void drawBackground(Canvas canvas) {
        Logger.log("DelayView", "drawBackground xGridTotal:" + this.xGridTotal + " yGridTotal:" + this.yGridTotal);
        if (this.xGridTotal < this.yGridTotal) {
            // Fit the image into a 4:5 area centred in the grid
            int unit = ((int) this.xGridTotal) / 4;
            int xTotal = unit * 4;
            int yTotal = unit * 5;
            if (yTotal > ((int) this.yGridTotal)) {
                yTotal = (int) this.yGridTotal;
            }
            Logger.log("DelayView", "drawBackground xTotal:" + xTotal + " yTotal:" + yTotal);
            int left = ((int) this.xGridStart) + (((int) this.xGridTotal) - xTotal) / 2;
            int top = ((int) this.yGridStart) + (((int) this.yGridTotal) - yTotal) / 2;
            Rect rect = new Rect(left, top, xTotal + left, yTotal + top);
            canvas.drawBitmap(imageLine, null, rect, this.bitmapPaint);
        }
    }

    /**
     * Order sets the layers: the background first, then the lines, then the marker on top.
     */
    private void drawContent(Canvas canvas) {
        drawBackground(canvas);
        drawGridFrame(canvas);
        drawCrosshair(canvas);
        drawTracer(canvas);
    }

    /**
     * The marker bitmap is scaled into a square of twice the radius around the centre, converted
     * to view coordinates. The pressed image is used while a drag is armed.
     */
    private void drawTracer(Canvas canvas) {
        Rect rect = new Rect(
                (int) ((this.xGridStart + this.mTracer.getX()) - this.mTracer.getRadius()),
                (int) ((this.yGridStart + this.mTracer.getY()) - this.mTracer.getRadius()),
                (int) ((this.xGridStart + this.mTracer.getX()) + this.mTracer.getRadius()),
                (int) ((this.yGridStart + this.mTracer.getY()) + this.mTracer.getRadius())
        );
        canvas.drawBitmap(this.mTracer.isPressed() ? this.imageHandPressed : this.imageHand, null, rect, this.tracerPaint);
    }

    /**
     * Needs the final size, so it runs from ensureInitialized after layout and not from the
     * constructor.
     */
    private void drawInit() {
        Logger.log("DelayView", "drawInit");
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        this.xGridStart = getPaddingLeft();
        this.xGridEnd = this.viewWidth - getPaddingRight();
        this.yGridStart = getPaddingTop();
        this.yGridEnd = this.viewHeight - getPaddingBottom();
        this.xGridTotal = this.xGridEnd - this.xGridStart;
        this.yGridTotal = this.yGridEnd - this.yGridStart;
        this.centerX = this.xGridTotal / 2.0f;
        this.centerY = this.yGridTotal / 2.0f;
        Logger.log("DelayView", "width: " + this.viewWidth + " height: " + this.viewHeight);
        Logger.log("DelayView", "xGridStart: " + this.xGridStart + " xGridEnd: " + this.xGridEnd);
        Logger.log("DelayView", "yGridStart: " + this.yGridStart + " yGridEnd: " + this.yGridEnd);
        Logger.log("DelayView", "xGridTotal: " + this.xGridTotal + " yGridTotal: " + this.yGridTotal);
        // Corners in the same top-left, top-right, bottom-left, bottom-right order that
        // updateDelays uses for its delays.
        this.mCorners[0] = new Corner(0, this.xGridStart, this.yGridStart);
        this.mCorners[1] = new Corner(1, this.xGridEnd, this.yGridStart);
        this.mCorners[2] = new Corner(2, this.xGridStart, this.yGridEnd);
        this.mCorners[3] = new Corner(3, this.xGridEnd, this.yGridEnd);
        Math.sqrt(2.0d * Math.pow(this.mTracer.getRadius(), 2.0d));
        Math.sqrt(Math.pow(this.xGridTotal, 2.0d) + Math.pow(this.yGridTotal, 2.0d));
    }

    /**
     * Draws four segments from each grid edge to the edge of the marker's square, so the lines
     * meet at the marker's centre without crossing it. fanStrokePaint is set in initView, so
     * initView must run before any draw.
     */
    private void drawCrosshair(Canvas canvas) {
        Rect rect = new Rect(
                (int) ((this.xGridStart + this.mTracer.getX()) - this.mTracer.getRadius()),
                (int) ((this.yGridStart + this.mTracer.getY()) - this.mTracer.getRadius()),
                (int) ((this.xGridStart + this.mTracer.getX()) + this.mTracer.getRadius()),
                (int) ((this.yGridStart + this.mTracer.getY()) + this.mTracer.getRadius())
        );
        Path path = new Path();
        path.moveTo(this.xGridStart, rect.centerY());
        path.lineTo(rect.left, rect.centerY());
        canvas.drawPath(path, this.fanStrokePaint);

        path.moveTo(rect.right, rect.centerY());
        path.lineTo(this.xGridEnd, rect.centerY());
        canvas.drawPath(path, this.fanStrokePaint);
        path.moveTo(rect.centerX(), this.yGridStart);
        path.lineTo(rect.centerX(), rect.top);
        canvas.drawPath(path, this.fanStrokePaint);
        path.moveTo(rect.centerX(), rect.bottom);
        path.lineTo(rect.centerX(), this.yGridEnd);
        canvas.drawPath(path, this.fanStrokePaint);
    }

    private Paint linePaint;
    private Paint fanPaint;
    private Paint fanStrokePaint;

    /**
     * Decodes the bitmaps and builds the paints once. The gesture detector has long-press turned
     * off.
     */
    private void initView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        Logger.log("DelayView", "DelayView init");
        this.mTracer = new DelayTracer();
        this.mCorners = new Corner[4];
        new RectF();
        this.gestureDetector = new GestureDetector(context, this);
        this.gestureDetector.setIsLongpressEnabled(false);
        new ScaleGestureDetector(context, this);
        this.imageHand = BitmapFactory.decodeResource(getResources(), R.drawable.music_press);
        this.imageHandPressed = BitmapFactory.decodeResource(getResources(), R.drawable.music_press);
        this.imageLine = BitmapFactory.decodeResource(getResources(), R.drawable.car_topview_line);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.tracerPaint = new Paint();
        this.tracerPaint.setAntiAlias(true);
        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(2.0f);
        this.linePaint.setColor(getResources().getColor(R.color.color_delay_view_line));
        this.linePaint.setAntiAlias(true);
        this.fanPaint = new Paint();
        this.fanPaint.setStyle(Paint.Style.STROKE);
        this.fanPaint.setStrokeWidth(4.0f);
        this.fanPaint.setColor(getResources().getColor(R.color.color_delay_view_fan_shaped));
        this.fanPaint.setAntiAlias(true);
        this.fanStrokePaint = new Paint();
        this.fanStrokePaint.setStyle(Paint.Style.STROKE);
        this.fanStrokePaint.setStrokeWidth(3.0f);
        this.fanStrokePaint.setColor(getResources().getColor(R.color.color_delay_view_fan_shaped));
    }

    /**
     * Hit test against the marker's square, widened on every side by the touch margin. Example:
     * with grid start 10, x 100, radius 20 and margin 10, a press counts for view x from 80 to
     * 140. A miss only records the point and leaves the marker unarmed, so later moves are
     * ignored.
     */
    private void onTouchDown(MotionEvent motionEvent) {
        Logger.log("DelayView", "tracer XAxis: " + (this.xGridStart + this.mTracer.getX()) + " YAxis: " + (this.yGridStart + this.mTracer.getY()));
        float left = this.xGridStart + (this.mTracer.getX() - this.mTracer.getRadius() - this.mTracer.getTouchMargin());
        float right = this.xGridStart + (this.mTracer.getX() + this.mTracer.getRadius() + this.mTracer.getTouchMargin());
        float top = this.yGridStart + (this.mTracer.getY() - this.mTracer.getRadius() - this.mTracer.getTouchMargin());
        float bottom = this.yGridStart + (this.mTracer.getY() + this.mTracer.getRadius() + this.mTracer.getTouchMargin());
        if (motionEvent.getX() < left || motionEvent.getX() > right || motionEvent.getY() < top || motionEvent.getY() > bottom) {
            Logger.log("DelayView", "delayTracer is Off");
            this.touchPoint.set(motionEvent.getX(), motionEvent.getY());
            return;
        }
        Logger.log("DelayView", "delayTracer is On");
        this.mTracer.setPressed(true);
    }

    /**
     * While armed, the marker's centre jumps to the finger rather than keeping the offset of the
     * first press.
     */
    private void onTouchMove(MotionEvent motionEvent) {
        if (this.mTracer.isPressed()) {
            moveTracer(motionEvent.getX(), motionEvent.getY(), true);
        }
    }

    private void onTouchUp(MotionEvent motionEvent) {
        this.mTracer.setPressed(false);
    }

    /**
     * Takes view coordinates and clamps the centre so the whole marker stays inside the grid, then
     * stores it relative to the grid start. Example: with grid 10..310 and radius 20, touchX 25
     * gives x 20, 300 gives 280, and 160 gives 150. With notify false the listener is not called,
     * but the delays are still recomputed and the view redrawn.
     */
    private void moveTracer(float touchX, float touchY, boolean notify) {
        if (touchX <= this.xGridStart + this.mTracer.getRadius()) {
            this.mTracer.setX(this.mTracer.getRadius());
        } else if (touchX >= this.xGridEnd - this.mTracer.getRadius()) {
            this.mTracer.setX(this.xGridTotal - this.mTracer.getRadius());
        } else {
            this.mTracer.setX(touchX - this.xGridStart);
        }
        if (touchY <= this.yGridStart + this.mTracer.getRadius()) {
            this.mTracer.setY(this.mTracer.getRadius());
        } else if (touchY >= this.yGridEnd - this.mTracer.getRadius()) {
            this.mTracer.setY(this.yGridTotal - this.mTracer.getRadius());
        } else {
            this.mTracer.setY(touchY - this.yGridStart);
        }
        if (notify) {
            // Each axis is divided by the grid total minus the tracer's diameter, so the ratio runs
            // from 0 to 1 across the grid whatever the padding.
            this.listener.onPositionChanged((this.mTracer.getX() - this.mTracer.getRadius()) / (this.xGridTotal - (this.mTracer.getRadius() * 2.0f)),
                    (this.mTracer.getY() - this.mTracer.getRadius()) / (this.yGridTotal - (this.mTracer.getRadius() * 2.0f)));
        }
        updateDelays(this.widthReal, this.heightReal, notify);
        invalidate();
    }


    /**
     * With defaultSize 0, as onMeasure passes, AT_MOST and UNSPECIFIED both measure to 0.
     */
    public int measureDimension(int defaultSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        return mode == MeasureSpec.AT_MOST ? Math.min(defaultSize, size) : defaultSize;
    }

    /**
     * Grid-relative, the same frame that setTracerPosition accepts.
     */
    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    public float getDelayTracerX() {
        return this.mTracer.getX();
    }

    public float getDelayTracerY() {
        return this.mTracer.getY();
    }

    /**
     * x and y are relative to the grid start, like getCenterX and getCenterY; the grid start is
     * added back because moveTracer takes view coordinates.
     */
    public void setTracerPosition(float x, float y) {
        // These values are overwritten when moveTracer clamps and re-stores the position.
        this.mTracer.setX(x);
        this.mTracer.setY(y);
        moveTracer(this.xGridStart + this.mTracer.getX(), this.yGridStart + this.mTracer.getY(), true);
    }

    /**
     * Ratios are fractions of the grid size, measured from the grid start into view coordinates
     * for moveTracer. The clamp here is against the grid end; moveTracer clamps both sides.
     */
    public void setTracerRatio(float ratioX, float ratioY) {
        // Example: grid 10..310 with ratio 0.5 gives 160, which moveTracer stores as x 150. Ratio
        // 0 gives 10, which moveTracer clamps to x 20.
        float tracerX = this.xGridStart + this.xGridTotal * ratioX;
        if (tracerX > this.xGridEnd - this.mTracer.getRadius()) {
            tracerX = this.xGridEnd - this.mTracer.getRadius();
        }
        float tracerY = this.yGridStart + this.yGridTotal * ratioY;
        if (tracerY > this.yGridEnd - this.mTracer.getRadius()) {
            tracerY = this.yGridEnd - this.mTracer.getRadius();
        }
        this.mTracer.setX(tracerX);
        this.mTracer.setY(tracerY);
        moveTracer(this.mTracer.getX(), this.mTracer.getY(), false);
    }

    /**
     * Runs only once, after the first layout. The grid size is fixed from then, so later size
     * changes are not picked up, and the listener has to be set before the first draw.
     */
    public void ensureInitialized() {
        if (!this.initialized && isLaidOut()) {
            drawInit();
            // Called after drawInit, so a listener that positions the marker here already has the
            // grid bounds it needs.
            this.listener.onViewCreated();
            this.initialized = true;
        }
    }

    /**
     * Returning true claims the gesture for the detector; this callback only logs.
     */
    public boolean onDown(MotionEvent motionEvent) {
        Logger.log("DelayView", "GestureDetector --- onDown --- x: " + motionEvent.getX() + " y: " + motionEvent.getY());
        return true;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ensureInitialized();
        drawContent(canvas);
    }

    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        Logger.log("DelayView", "GestureDetector --- onFling ---");
        Logger.log("DelayView", "GestureDetector --- onFling velocityX: " + velocityX + " velocityY: " + velocityY);
        return true;
    }

    public void onLongPress(MotionEvent motionEvent) {
        Logger.log("DelayView", "GestureDetector --- onLongPress ---");
    }

    /**
     * A size comes only from an EXACTLY spec, such as a fixed size or match_parent.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(0, widthMeasureSpec);
        int height = measureDimension(0, heightMeasureSpec);
        Logger.log("DelayView", "onMeasure width: " + width + " height: " + height);
        setMeasuredDimension(width, height);
    }

    /**
     * Only logs the scale factor and focus; no scaling is applied to the view.
     */
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        Logger.log("DelayView", "OnScaleGestureListener --- onScale ---");
        if (scaleGestureDetector.isInProgress()) {
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            float focusX = scaleGestureDetector.getFocusX();
            float focusY = scaleGestureDetector.getFocusY();
            Logger.log("DelayView", "OnScaleGestureListener --- scale: " + scaleFactor);
            Logger.log("DelayView", "OnScaleGestureListener --- xFocus: " + focusX + " yFocus: " + focusY);
        }
        return true;
    }

    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }

    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        Logger.log("DelayView", "GestureDetector --- onScroll e2-x: " + motionEvent2.getX() + " e2-y: " + motionEvent2.getY());
        Logger.log("DelayView", "GestureDetector --- onScroll distanceX: " + distanceX + " distanceY: " + distanceY);
        return true;
    }

    public void onShowPress(MotionEvent motionEvent) {
        Logger.log("DelayView", "GestureDetector --- onShowPress ---");
    }

    public boolean onSingleTapUp(MotionEvent motionEvent) {
        Logger.log("DelayView", "GestureDetector --- onSingleTapUp ---");
        return true;
    }

    /**
     * Always returns true so that the view keeps receiving the move and up events of a gesture
     * that began here. CANCEL disarms the marker just as UP does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
        }
        return true;
    }

    public void setDelayViewListener(DelayViewListener delayViewListener) {
        this.listener = delayViewListener;
    }

    /**
     * Read by updateDelays on the next move; changing it does not recompute the delays by itself.
     */
    public void setHeightReal(float heightReal) {
        this.heightReal = heightReal;
    }

    public void setWidthReal(float widthReal) {
        this.widthReal = widthReal;
    }
}
