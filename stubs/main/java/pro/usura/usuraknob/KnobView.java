/*
 * Stand-in for the UsuraKnob library's KnobView (pro.usura.usuraknob, a library that no registry
 * here serves), with the members KnobFragment calls under the names it calls them. It draws the
 * knob (the knobSrc drawable, or else a plain disc with a pointer) turned to its current angle,
 * and while the user turns it, follows the finger between minAngle and maxAngle and reports each
 * new angle to its listener. Angles are in degrees, 0 pointing up, clockwise positive.
 */
package pro.usura.usuraknob;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.res.ResourceIds;

public class KnobView extends View {

    private final Drawable knob;
    private final float minAngle;
    private final float maxAngle;
    private float currentAngle;
    private float lastTouchAngle;
    private KnobAngleListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ResourceIds.styleAttrs: knobSrc, maxAngle, minAngle, startingAngle
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleAttrs);
        knob = a.getDrawable(0);
        maxAngle = a.getInt(1, 150);
        minAngle = a.getInt(2, -150);
        currentAngle = a.getInt(3, 0);
        a.recycle();
    }

    public void setListener(KnobAngleListener listener) {
        this.listener = listener;
    }

    public float getMinAngle() {
        return minAngle;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    /** Neither redraws nor tells the listener. */
    public void setCurrentAngle(float angle) {
        currentAngle = angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.save();
        canvas.rotate(currentAngle, cx, cy);
        if (knob != null) {
            knob.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
            knob.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(r / 8f);
            canvas.drawLine(cx, cy - r * 0.3f, cx, cy - r * 0.9f, paint);
        }
        canvas.restore();
    }

    /** Turns the knob by as much as the finger turns around its centre, within the two limits. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchAngle = (float) Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float turn = touchAngle - lastTouchAngle;
                if (turn > 180f) turn -= 360f;
                else if (turn < -180f) turn += 360f;
                float angle = Math.max(minAngle, Math.min(maxAngle, currentAngle + turn));
                if (angle != currentAngle) {
                    currentAngle = angle;
                    invalidate();
                    if (listener != null) listener.onAngleChanged(angle);
                }
                break;
        }
        lastTouchAngle = touchAngle;
        return true;
    }
}
