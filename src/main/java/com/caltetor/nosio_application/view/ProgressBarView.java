/*
 * Draws a dial of 27 radial tick marks spread over 270 degrees, lighting the ticks up to the
 * current progress in the progress colour and the rest in the background colour. The centre,
 * radius and tick length are worked out on the first draw that sees a non-zero size and are kept
 * after that. setMax and setProgress store the values and ask for a redraw.
 */
package com.caltetor.nosio_application.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.res.ResourceIds;
import app.log.Logger;

public class ProgressBarView extends View {
    private int backgroundColor;
    private int progressColor;
    private int centerX;
    private int centerY;
    private int viewWidth;
    private int viewHeight;
    private int radius;
    private int tickInset;
    private float maxValue;
    private float progressValue;
    private RectF ringBounds;
    private Paint basePaint;
    private Paint arcPaint;
    private Paint tickPaint;

    public ProgressBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints(context,attributeSet);
    }

    /**
     * Limits a value to [0, maxValue]. While maxValue is still 0 every value comes out 0.
     */
    private float clamp(float value) {
        if (value < 0) return 0;
        if (value > maxValue) return maxValue;
        return value;
    }

    private void initPaints(Context context, AttributeSet attrs) {
        basePaint=new Paint();
        basePaint.setAntiAlias(true);// 抗锯齿
        arcPaint=new Paint();
        arcPaint.setAntiAlias(true);
        tickPaint=new Paint();
        tickPaint.setAntiAlias(true);
        // Style attribute index 0 is the background colour and index 1 is the progress colour,
        // with the given defaults.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, ResourceIds.layoutAttrs);
        backgroundColor=typedArray.getColor(0,Color.parseColor("#ff606060"));
        progressColor=typedArray.getColor(1,Color.parseColor("#ffe0e000"));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs once the size is known. Example: a 200x160 view gives centre (100,80) and half-size
        // 80, so tickInset is 10 and radius 70, and each tick runs from 70 to 80 px out.
        if (viewWidth == 0 || viewHeight==0) {
            viewWidth = getWidth();
            viewHeight = getHeight();//先获取控件宽和高
            Logger.log("ProgressBarView","width: " + viewWidth);
            Logger.log("ProgressBarView","height: " + viewHeight);
            centerX = viewWidth / 2;
            centerY = viewHeight / 2;//获取圆心坐标
            radius = Math.min(viewWidth, viewHeight) / 2;
            tickInset = radius / 8;
            radius = radius - tickInset;//获取外圆半径和刻度长度
            ringBounds = new RectF();
            ringBounds.left = centerX - radius;//内圆左端X坐标
            ringBounds.top = centerY - radius;//内圆顶部Y坐标
            ringBounds.right = centerX + radius;//内圆的右端X坐标
            ringBounds.bottom = centerY + radius;//内圆的底部Y坐标
        }

        // With maxValue 0 this is NaN, every comparison below fails and all ticks use the
        // background colour.
        float angle= progressValue/maxValue * 270f;//进度对应的角度
        for (int i = 0; i <27 ; i++) {
            // The step is 270/26, so tick 26 sits at 270 degrees. Adding 45 with x = cx - r*sin
            // and y = cy + r*cos starts at the lower left, runs clockwise over the top and ends at
            // the lower right, leaving the gap at the bottom.
            float tickAngle=i*10.384615f;
            //刻度
            double radian = (float) ((tickAngle + 45.0f) / 180.0f * Math.PI);
            float x1= Math.abs(centerX - radius * (float) Math.sin(radian));
            float y1= Math.abs(centerY + radius * (float) Math.cos(radian));
            float x2= Math.abs(centerX - (radius + tickInset) * (float) Math.sin(radian));
            float y2= Math.abs(centerY + (radius + tickInset) * (float) Math.cos(radian));
            tickPaint.setStrokeWidth(7f);
            // Example: max 100 and progress 50 give an angle of 135, lighting ticks 0 to 13. Any
            // angle below 2 lights none, not even tick 0.
            if (angle>=tickAngle&&angle>=2) {
                tickPaint.setColor(progressColor);
            } else {
                tickPaint.setColor(backgroundColor);
            }
            //画线
            canvas.drawLine(x1, y1, x2, y2, tickPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The progress already stored is not clamped again against the new max.
     */
    public void setMax(int max) {
        maxValue = max;
        invalidate();
    }
    public void setProgress(float progress) {
        clamp(progress);
        progressValue = clamp(progress);
        invalidate();
    }

}
