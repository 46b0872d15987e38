/*
 * A TextView that draws its own single line of text, vertically centred, and scrolls it sideways
 * when it is wider than the view. A Timer started in the constructor runs ScrollTask every 41 ms;
 * when the measured text is wider than the view, the task moves textLeft by speed, wraps it and
 * posts a redraw. onDraw refreshes textRect, which the task reads, so the two share textLeft and
 * textRect across the timer thread and the UI thread. Detaching cancels the task and the timer.
 */
package com.caltetor.nosio_application.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollTextView extends TextView {
    private String text = "";
    private Rect textRect = new Rect();
    private int textLeft = 0;
    /**
     * Pixels added to textLeft on each tick; the default of -2 scrolls to the left at about 49 px
     * a second.
     */
    private int speed = -2;
    private Timer timer = new Timer();
    private TimerTask task = null;

    protected void onDraw(Canvas canvas) {
        this.text = getText().toString();
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.getTextBounds(this.text, 0, this.text.length(), this.textRect);
        float textHeight = (-paint.ascent()) + paint.descent();
        // The baseline is set so the text's ascent-to-descent box is centred. Example: ascent -30
        // and descent 8 give a baseline at height/2 + 11. Text that fits is drawn at x 0 and
        // ignores textLeft.
        canvas.drawText(this.text, this.textRect.right < getWidth() ? 0.0f : this.textLeft, (textHeight / 2.0f) - paint.descent() + (getHeight() / 2), paint);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * A new text starts again from the left edge. postInvalidate can be called from any thread.
     */
    public void setText(CharSequence charSequence, BufferType bufferType) {
        super.setText(charSequence, bufferType);
        this.textLeft = 0;
        postInvalidate();
    }

    private class ScrollTask extends TimerTask {
        public void run() {
            // Before the first draw textRect is empty, so nothing moves until onDraw has measured
            // the text.
            if (ScrollTextView.this.textRect.right > ScrollTextView.this.getWidth()) {
                // Example: width 300, text right 500, padding 0 gives a limit of -300. textLeft
                // steps 0, -2, ... -302, then resets to 0, so scrolling stops once the text's end
                // is about 100 px short of the right edge. The second branch wraps a positive
                // speed the other way.
                if (ScrollTextView.this.textLeft < (((-ScrollTextView.this.textRect.right) - ScrollTextView.this.getPaddingEnd()) + ScrollTextView.this.getWidth()) - 100) {
                    ScrollTextView.this.textLeft = ScrollTextView.this.getPaddingStart();
                } else if (ScrollTextView.this.textLeft > ScrollTextView.this.getPaddingStart()) {
                    ScrollTextView.this.textLeft = -ScrollTextView.this.textRect.right;
                }
                ScrollTextView.this.textLeft += ScrollTextView.this.speed;
                ScrollTextView.this.postInvalidate();
            }
        }
    }

    public ScrollTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.task = new ScrollTask();
        // Starts straight away and repeats every 41 ms on the timer's own thread until
        // onDetachedFromWindow cancels it.
        this.timer.schedule(this.task, 0, 41);
    }
}
