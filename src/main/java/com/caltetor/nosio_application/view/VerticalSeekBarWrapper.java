/*
 * Sizes and places a VerticalSeekBar held as the first child of a FrameLayout. onMeasure swaps the
 * width and height specs when the child reports rotation, so the wrapper takes the bar's rotated
 * footprint. onSizeChanged then either centres an unrotated bar horizontally or stretches a
 * rotated bar to the wrapper's height, rotates it by plus or minus 90 degrees and shifts it back
 * into the frame. refreshLayout lets package code reapply the rotated layout at the current size.
 */
package com.caltetor.nosio_application.view;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class VerticalSeekBarWrapper extends FrameLayout {
  public VerticalSeekBarWrapper(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VerticalSeekBarWrapper(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Makes the bar as long as the wrapper is tall, rotates it and shifts it into the frame. With w
   * 40 and h 200 the bar becomes 200 wide and translationX is -(200-40)/2 = -80. With paddings of
   * 0 and a thumb offset of 16 the padding sum is 32, so translationY is (200-max(40,32))*0.51 =
   * 81.6; translationY is never negative.
   */
  private void applyRotatedLayout(int w, int h) {
    VerticalSeekBar seekBar = getChildSeekBar();
    if (seekBar == null) return;

    ViewGroup.LayoutParams lp = seekBar.getLayoutParams();

    int deg = seekBar.getRotationAngle();
    int futureWidth = h;

    // the rotated bar's width spans the wrapper's height
    lp.width = futureWidth;
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    seekBar.setLayoutParams(lp);

    ViewCompat.setRotation(seekBar, normalizeRotation(deg));

    float translationX = -((futureWidth - w) * 0.5f);

    int bottomPadding = (seekBar.getPaddingTop() + seekBar.getPaddingBottom() + seekBar.getThumbOffset() * 2);
    float translationY = Math.max(0, (h - Math.max(w, bottomPadding)) * 0.51f);

    ViewCompat.setTranslationX(seekBar, translationX);
    ViewCompat.setTranslationY(seekBar, translationY);
  }

  /**
   * Maps 90 to 90 and 270 to -90; any other angle gives 0, leaving the bar unrotated.
   */
  private static int normalizeRotation(int rotation) {
    int normalizedRotation = 0;
    switch (rotation) {
      case 90:
        normalizedRotation = 90;
        break;
      case 270:
        normalizedRotation = -90;
        break;
      default:
        break;
    }
    return normalizedRotation;
  }

  private boolean isChildRotated() {
    VerticalSeekBar seekBar = getChildSeekBar();
    return (seekBar != null && seekBar.isRotated());
  }

  /**
   * Only the first child counts, and only if it is a VerticalSeekBar; otherwise this returns null
   * and the layout steps are skipped.
   */
  private VerticalSeekBar getChildSeekBar() {
    View childView = (getChildCount() > 0) ? getChildAt(0) : null;
    return (childView instanceof VerticalSeekBar) ? (VerticalSeekBar) childView : null;
  }

  /**
   * Reapplies the rotated layout with the current size without waiting for a size change.
   */
  void refreshLayout() {
    applyRotatedLayout(getWidth(), getHeight());
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    SeekBar child = getChildSeekBar();
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);

    // An exact width, or no seek bar child, leaves measuring to FrameLayout.
    if (child == null || widthMode == MeasureSpec.EXACTLY) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    int measuredWidth, measuredHeight;
    // A rotated bar is measured with the specs swapped, and its measured sizes are swapped back so
    // the wrapper reports the rotated footprint.
    if (isChildRotated()) {
      child.measure(heightMeasureSpec, widthMeasureSpec);
      measuredWidth = child.getMeasuredHeight();
      measuredHeight = child.getMeasuredWidth();
    } else {
      child.measure(widthMeasureSpec, heightMeasureSpec);
      measuredWidth = child.getMeasuredWidth();
      measuredHeight = child.getMeasuredHeight();
    }

    setMeasuredDimension(
        ViewCompat.resolveSizeAndState(measuredWidth, widthMeasureSpec, 0),
        ViewCompat.resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (isChildRotated()) {
      layoutVerticalChild(w, h, oldw, oldh);
    } else {
      layoutHorizontalChild(w, h, oldw, oldh);
    }
  }

  private void layoutHorizontalChild(int w, int h, int oldw, int oldh) {
    SeekBar seekBar = getChildSeekBar();

    if (seekBar != null) {
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
      lp.width = LayoutParams.WRAP_CONTENT;
      lp.height = h;
      seekBar.setLayoutParams(lp);

      // Specs of 0 are UNSPECIFIED and give the bar's natural width, which is used for centring: w
      // 300 and a natural width of 200 give a left margin of 50.
      seekBar.measure(0, 0);
      int measuredWidth = seekBar.getMeasuredWidth();
      // Adjust the width.
      seekBar.measure(
          MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
          MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

      lp.gravity = Gravity.TOP | Gravity.LEFT;
      lp.leftMargin = (w - measuredWidth)/2;
      seekBar.setLayoutParams(lp);
    }

    super.onSizeChanged(w, h, oldw, oldh);
  }

  private void layoutVerticalChild(int w, int h, int oldw, int oldh) {
    SeekBar seekBar = getChildSeekBar();
    if (seekBar != null) {
      // The bar's length is fixed to the wrapper's height and its thickness capped at the
      // wrapper's width before it is rotated.
      seekBar.measure(MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST));
    }
    applyRotatedLayout(w, h);
    super.onSizeChanged(w, h, oldw, oldh);
  }
}
