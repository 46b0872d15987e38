/*
 * Draws nine evenly spaced horizontal scale lines from the bottom of the padded area upward, each
 * centred and 1/1.4 of the content width, with optional text labels at the left taken from
 * SORTED_LIST. Both the line colour and the label colour come from style attribute index 1, and
 * attribute index 0 turns the labels on or off.
 */
package com.caltetor.nosio_application.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.res.ResourceIds;

import com.db.deaf_bonce_application.R;

public class ScaleView extends View {
    /**
     * Index i labels the i-th line counted from the bottom; the loop reads indexes 0 to 8, and an
     * empty entry leaves that line without a label.
     */
    private static final String SORTED_LIST[] = {"∞","","30","","20","","10","","5","","0","","5","","10"};
    private Paint linePaint;
    private Paint textPaint;
    private boolean showLabel;

    public ScaleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context,attributeSet,0);
    }

    private void initAttributes(Context context, AttributeSet attributeSet, int styleSet) {
        // Attribute index 0 shows the labels and defaults to true; index 1 is a colour that falls
        // back to R.color.color_scale_and_text.
        TypedArray typedArray=context.obtainStyledAttributes(attributeSet,ResourceIds.colorAttrs,styleSet,0);
        showLabel=typedArray.getBoolean(0,true);
        linePaint=new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.0f);
        linePaint.setColor(typedArray.getColor(1,getResources().getColor(R.color.color_scale_and_text)));

        textPaint=new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2.0f);
        textPaint.setColor(typedArray.getColor(1,getResources().getColor(R.color.color_scale_and_text)));
        typedArray.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(13f);
        textPaint.setAntiAlias(true);
    }



    @Override
    protected void onDraw(Canvas canvas) {
       int paddingLeft=getPaddingLeft();
       int paddingTop=getPaddingTop();
       int paddingRight=getPaddingRight();
       int paddingBottom=getPaddingBottom();
       float areaX=getWidth()-paddingLeft-paddingRight;//内容区域的宽
       float areaY=getHeight()-paddingTop-paddingBottom;//内容区域的高
       float d=areaX/1.4f;//刻度的宽度
       float areaBottom=getHeight()-paddingBottom;
       float offsetLeft=(areaX-d)/2f;
       // Lines sit at 1/10 to 9/10 of the content height above the bottom. Example: a height of
       // 200 puts them 20, 40, ... 180 px up, with none on the bottom or top edge.
       for (int i = 0; i < 9; i++) {
           float offsetY = areaY / 10f * (i + 1);
           if (showLabel) {
               // Drawn at the fixed x of 12, the label's centre; the 5 px added to the baseline
               // lowers the text so it sits about level with its line.
               canvas.drawText(SORTED_LIST[i], 12f, areaBottom - offsetY + 5f, textPaint);
           }
           canvas.drawLine(offsetLeft,areaBottom-offsetY,offsetLeft+d,areaBottom-offsetY,linePaint);
       }
        super.onDraw(canvas);
    }
}
