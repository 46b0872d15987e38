/*
 * Builds a stepper row from an inflated layout: a title, a value label between decrease and
 * increase buttons, and a divider line. The current index is held between min and max, with max
 * taken from the last index of an item name array. Clicks and setters route through setValue,
 * which clamps the index, toggles the buttons at the ends and shows the matching name. Step clicks
 * notify the value listener before the step listener, and each is passed this view.
 */
package com.caltetor.nosio_application.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ResourceIds;
import com.db.deaf_bonce_application.R;

public class StepBtnLinerLayout extends LinearLayout {

    private TextView titleView, subView,  addButton, valueView;
    private ImageView lineView;
    private int valueColor = 0;
    private int textColor = 0;
    /**
     * Index of the current item, kept within [min, max] once it passes through setValue.
     */
    private int value;
    private int min = 0;
    /**
     * Stays 0 unless item names or setMax supply one, so with no names every value clamps to 0.
     */
    private int max = 0;
    private String title;

    private OnValueChangeListener valueListener;
    private OnStepClickListener clickListener;

    private int itemNamesResId = 0;
    private int titleBackgroundResId = 0;
    private int valueBackgroundResId = 0;
    private String[] itemNames;
    /**
     * Same object as this, kept so the anonymous click listeners can pass the view itself to the
     * callbacks.
     */
    private StepBtnLinerLayout selfRef;

    public StepBtnLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * Reads the optional attributes, inflates the stepper layout, wires its three click targets
     * and shows the first position; the constructor calls it with defStyle 0.
     */
    @SuppressLint("SetTextI18n")
    public void init(Context context, AttributeSet attrs, int defStyle) {

        selfRef = this;

        if (null != attrs) {
            // Attribute indexes follow the order of ResourceIds.sizeAttrs; missing colors fall
            // back to white and missing resources to 0.
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.sizeAttrs, defStyle, 0);

            title = a.getString(5);
            value = a.getInteger(6, value);

            itemNamesResId = a.getResourceId(0, 0);

            valueColor = a.getColor(4, Color.WHITE);
            valueBackgroundResId = a.getResourceId(3, 0);

            textColor = a.getColor(2, Color.WHITE);
            titleBackgroundResId = a.getResourceId(1, 0);

            // The TypedArray is recycled once every attribute has been read, as the framework
            // requires.
            a.recycle();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and added at the end of init, so the inflated root's own
        // layout params are not applied here.
        @SuppressLint("InflateParams")
        View viewGroup = inflater.inflate(R.layout.view_step_btn, null, false);

        titleView = viewGroup.findViewById(R.id.tv_title);
        subView = viewGroup.findViewById(R.id.tv_sub);
        addButton = viewGroup.findViewById(R.id.tv_add);
        valueView = viewGroup.findViewById(R.id.tv_value);
        lineView = viewGroup.findViewById(R.id.iv_line);

        // value click listener
        valueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the value label only reports the click; it does not change the value.
                if (valueListener != null) valueListener.onValueClick(selfRef);
            }
        });


       // max is derived here, so a five-name array gives max 4; with no names max stays 0.
       if (itemNamesResId != 0) itemNames =  getResources().getStringArray(itemNamesResId);

       if (itemNames != null && itemNames.length != 0)
            this.max = itemNames.length - 1;

        titleView.setText(title);
        titleView.setTextColor(textColor);
        subView.setTextColor(textColor);
        addButton.setTextColor(textColor);
        valueView.setTextColor(valueColor);

        titleView.setBackgroundResource(titleBackgroundResId);
        valueView.setBackgroundResource(valueBackgroundResId);

        subView.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Steps down, then clamps through setValue, so the listener always receives the
                // clamped value; at min the step is undone.
                value--;
                setValue(value);

                if (valueListener != null) {
                    valueListener.onValueChanged(value, getName(), itemNames, selfRef);
                }

                if (clickListener != null) {
                    clickListener.onDecrease(selfRef);
                }
            }
        });

        // Mirrors the decrease handler: the value listener is told first, then onIncrease.
        addButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                value++;
                setValue(value);

                if (valueListener != null) valueListener.onValueChanged(value, getName(), itemNames, selfRef);
                if (clickListener != null) clickListener.onIncrease(selfRef);
            }
        });

        // Starts at min, clamped and with the end buttons toggled, after names and max are known.
        setValue(min);
        addView(viewGroup);
    }

    /**
     * Looks up the name at the current index; returns null when no names are set.
     */
    public String getName() {
       if (itemNames != null && itemNames.length != 0)
        return itemNames[value];
       else
           return null;
    }
    public int getValue() {
        return value;
    }

    /**
     * Grays out or whitens all four texts and blocks or allows the two step buttons; the value
     * label stays clickable either way, and enabling paints white rather than the attribute
     * colors.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            titleView.setTextColor(Color.rgb(255, 255, 255));
            valueView.setTextColor(Color.rgb(255, 255, 255));
            addButton.setTextColor(Color.rgb(255, 255, 255));
            subView.setTextColor(Color.rgb(255, 255, 255));
            addButton.setClickable(true);
            subView.setClickable(true);
        } else {
            titleView.setTextColor(Color.rgb(128, 128, 128));
            valueView.setTextColor(Color.rgb(128, 128, 128));
            addButton.setTextColor(Color.rgb(128, 128, 128));
            subView.setTextColor(Color.rgb(128, 128, 128));
            addButton.setClickable(false);
            subView.setClickable(false);
        }
    }

    /**
     * Resets to the first item; max becomes the new array's last index, as in init.
     */
    public void setItemNames(String[] itemNames) {
        this.itemNames = itemNames;
        if (itemNames != null && itemNames.length != 0)
            this.max = itemNames.length - 1;
        setValue(0);
    }

    /**
     * Swaps the array without touching max, value or the shown text, unlike setItemNames.
     */
    public void replaceItemNames(String[] itemNames) {
        this.itemNames = itemNames;
    }

    public void setLineVisibility(boolean isVisibility) {
        if (!isVisibility) lineView.setVisibility(GONE);
        else lineView.setVisibility(VISIBLE);
    }

    /**
     * Pulls the value below the new max once it reaches it: with max 3, value 3 becomes 2, while
     * value 2 stays.
     */
    public void setMax(int max) {
        this.max = max;
        if (value >= max) setValue(max - 1);
    }

    public void setOnClickChangeListener(OnStepClickListener l) {
        clickListener = l;
    }
    public void setOnValueChangeListener(OnValueChangeListener l) {
        valueListener = l;
    }


    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Clamps to [min, max] before storing: with min 0 and max 4, 7 becomes 4 and -1 becomes 0. The
     * decrease button is disabled at min and the increase button at max, so both are disabled when
     * min equals max.
     */
    @SuppressLint("SetTextI18n")
    public void setValue(int value) {
        value = Math.min(Math.max(value, min), max);
        this.value = value;

        if (value == min)
          subView.setEnabled(false);
        else
          subView.setEnabled(true);

        if (this.value == max) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
        }

        // With names set, the label shows the name at the clamped index; otherwise its text is
        // left as it is.
        if (itemNames != null)
         valueView.setText(itemNames[value]);
    }

    /**
     * Receives every step with the new index, its name (null without names) and the names array,
     * plus clicks on the value label.
     */
    public interface OnValueChangeListener {
        void onValueChanged(int value, String name, String[] itemNames, StepBtnLinerLayout stepBtn);
        void onValueClick(StepBtnLinerLayout stepBtn);
    }

    /**
     * Receives the direction of a pressed step button, after the value listener has been told.
     */
    public interface OnStepClickListener {
        void onDecrease(StepBtnLinerLayout stepBtn);
        void onIncrease(StepBtnLinerLayout stepBtn);
    }
}
