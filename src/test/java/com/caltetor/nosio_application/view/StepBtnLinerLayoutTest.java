/*
 * Exercises StepBtnLinerLayout under Robolectric with four names from a platform string array,
 * recording in one list, in firing order, what its value-change and step-click listeners report.
 * Clicks go through performClick on the inner minus, plus and value views, and direct setValue
 * calls are checked for clamping.
 */
package com.caltetor.nosio_application.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepBtnLinerLayoutTest {

    private final List<String> told = new ArrayList<>();

    /** Names Home, Work, Other, Custom: values 0 to 3. */
    private StepBtnLinerLayout stepper() {
        // The itemNames attribute points at a platform array of four names, so values run from 0
        // to 3.
        StepBtnLinerLayout stepper = new StepBtnLinerLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.itemNames, "@android:array/emailAddressTypes").build());
        stepper.setOnValueChangeListener(new StepBtnLinerLayout.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value, String name, String[] itemNames, StepBtnLinerLayout stepBtn) {
                told.add(value + " " + name);
            }

            @Override
            public void onValueClick(StepBtnLinerLayout stepBtn) {
                told.add("value clicked");
            }
        });
        stepper.setOnClickChangeListener(new StepBtnLinerLayout.OnStepClickListener() {
            @Override
            public void onDecrease(StepBtnLinerLayout stepBtn) {
                told.add("minus");
            }

            @Override
            public void onIncrease(StepBtnLinerLayout stepBtn) {
                told.add("plus");
            }
        });
        return stepper;
    }

    @Test
    public void plusAndMinusStepThroughTheNamesAndTellBothListeners() {
        StepBtnLinerLayout stepper = stepper();
        View minus = stepper.findViewById(R.id.tv_sub), plus = stepper.findViewById(R.id.tv_add);
        // At the lowest value the minus button starts disabled.
        assertFalse(minus.isEnabled());
        for (int i = 0; i < 3; i++) plus.performClick();
        minus.performClick();
        stepper.findViewById(R.id.tv_value).performClick();
        // Each step reports the new value and name before the matching step callback, and a click
        // on the value text fires only onValueClick.
        assertEquals(List.of("1 Work", "plus", "2 Other", "plus", "3 Custom", "plus", "2 Other", "minus", "value clicked"), told);
        assertEquals("Other", ((android.widget.TextView) stepper.findViewById(R.id.tv_value)).getText().toString());
    }

    @Test
    public void valuesStayWithinTheRangeAndTheButtonAtTheEndTurnsOff() {
        StepBtnLinerLayout stepper = stepper();
        // Out-of-range values clamp to the last index, and, as the told list shows, setValue
        // notifies no listener.
        stepper.setValue(9);
        assertEquals(3, stepper.getValue());
        assertFalse(stepper.findViewById(R.id.tv_add).isEnabled());
        assertTrue(stepper.findViewById(R.id.tv_sub).isEnabled());
        // performClick does not check the enabled state, so the disabled plus still runs: the
        // value stays 3 and both listeners are told.
        stepper.findViewById(R.id.tv_add).performClick();
        assertEquals(List.of("3 Custom", "plus"), told);
        stepper.setValue(-2);
        assertEquals(0, stepper.getValue());
        assertFalse(stepper.findViewById(R.id.tv_sub).isEnabled());
    }

    @Test
    public void newNamesBringTheirOwnRange() {
        StepBtnLinerLayout stepper = stepper();
        // One name narrows the range to 0 to 0, so plus reports value 0 and is disabled
        // afterwards.
        stepper.setItemNames(new String[]{"12:30"});
        stepper.findViewById(R.id.tv_add).performClick();
        assertEquals(List.of("0 12:30", "plus"), told);
        assertFalse(stepper.findViewById(R.id.tv_add).isEnabled());
    }

    @Test
    public void aStepperWithoutNamesStaysAtZeroAndNamesNothing() {
        // Null attributes give no names: the value cannot leave 0 and getName returns null.
        StepBtnLinerLayout stepper = new StepBtnLinerLayout(RuntimeEnvironment.getApplication(), null);
        stepper.findViewById(R.id.tv_add).performClick();
        assertEquals(0, stepper.getValue());
        assertNull(stepper.getName());
    }
}
