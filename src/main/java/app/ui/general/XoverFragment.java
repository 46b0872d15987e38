/*
 * Builds a crossover settings screen with three network modes, each a panel of stepper controls
 * whose values live in the SystemState singleton and go to the device as packets from
 * PacketBuilder.buildXoverCommandAlt, sent through DataDecoder. Each stepper change flows through
 * one of three listeners, which may clamp or skip the value against a paired stepper, store it in
 * the matching state array, send it, and then re-run that panel's visibility rules. Switching
 * networks first opens a non-cancelable WarnDialog, and only a yes answer writes the new network
 * to state and sends it. onCreateView must run bindViews before refreshXoverLayout or the
 * listeners can touch any view, because those fields stay null until then. refreshXoverLayout
 * adapts tabs and labels to the hardware code and reloads every stepper from state.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;
import app.dialog.ConfirmListener;
import app.dialog.WarnDialog;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.StepBtnLinerLayout;

public class XoverFragment extends Fragment {

    TextView[] networkTexts;
    LinearLayout[] networkLayouts;
    /**
     * Parallel arrays: position i in both is network i, the same number stored in
     * SystemState.xoverNetwork and sent as the value of command 0, so the two arrays must keep the
     * same order.
     */
    private static final int[] networkTextIds = new int[]{R.id.tv_network_41, R.id.tv_network_2way, R.id.tv_network_3way};
    private static final int[] networkLayoutIds = new int[]{R.id.layout_network_41, R.id.layout_network_2way, R.id.layout_network_3way};

    /**
     * Position i is also the index into SystemState.xover41Values and maps to command index i + 1,
     * so the 16 entries cover commands 1 to 16. Reordering entries changes which command a stepper
     * sends and breaks the index-based clamp and visibility rules below.
     */
    private static final int[] xover41Ids = new int[] {
            R.id.sbll_xover_41_front_hpf_freq, R.id.sbll_xover_41_front_hpf_slope, R.id.sbll_xover_41_front_lpf_freq, R.id.sbll_xover_41_front_lpf_slope,
            R.id.sbll_xover_41_front_phase, R.id.sbll_xover_41_front_gain, R.id.sbll_xover_41_rear_hpf_freq, R.id.sbll_xover_41_rear_hpf_slope,
            R.id.sbll_xover_41_rear_lpf_freq, R.id.sbll_xover_41_rear_lpf_slope, R.id.sbll_xover_41_rear_phase, R.id.sbll_xover_41_rear_gain,
            R.id.sbll_xover_41_subwoofer_lpf_freq, R.id.sbll_xover_41_subwoofer_lpf_slope, R.id.sbll_xover_41_subwoofer_phase, R.id.sbll_xover_41_subwoofer_gain,
    };

    /**
     * Position i indexes xover2WayValues, and positions 0 to 14 map to commands 17 to 31. The last
     * two entries, positions 15 and 16, map to commands 53 and 54 instead, so new entries must not
     * be inserted before them without updating the listener's switch.
     */
    private static final int[] xover2WayIds = new int[] {
            R.id.sbll_xover_2way_tweeter_hpf_freq, R.id.sbll_xover_2way_tweeter_gain_l, R.id.sbll_xover_2way_tweeter_gain_r, R.id.sbll_xover_2way_front_hpf_freq,
            R.id.sbll_xover_2way_front_hpf_slope, R.id.sbll_xover_2way_front_phase, R.id.sbll_xover_2way_front_gain, R.id.sbll_xover_2way_rear_hpf_freq,
            R.id.sbll_xover_2way_rear_hpf_slope, R.id.sbll_xover_2way_rear_phase, R.id.sbll_xover_2way_rear_gain, R.id.sbll_xover_2way_subwoofer_lpf_freq,
            R.id.sbll_xover_2way_subwoofer_lpf_slope, R.id.sbll_xover_2way_subwoofer_phase, R.id.sbll_xover_2way_subwoofer_gain, R.id.sbll_xover_2way_tweeter_hpf_slope,
            R.id.sbll_xover_2way_tweeter_phase
    };

    /**
     * Position i indexes xover3WayValues and maps to command i + 32, so the 21 entries cover
     * commands 32 to 52. Position 20, the sbll_xover_3way_tweeter_gain_r stepper, is shown or
     * hidden by refreshXoverLayout depending on hardware.
     */
    private static final int[] xover3WayIds = new int[] {
            R.id.sbll_xover_3way_tweeter_hpf_freq, R.id.sbll_xover_3way_tweeter_hpf_slope, R.id.sbll_xover_3way_tweeter_phase, R.id.sbll_xover_3way_tweeter_gain,
            R.id.sbll_xover_3way_mid_hpf_freq, R.id.sbll_xover_3way_mid_hpf_slope, R.id.sbll_xover_3way_mid_lpf_freq, R.id.sbll_xover_3way_mid_lpf_slope,
            R.id.sbll_xover_3way_mid_phase, R.id.sbll_xover_3way_front_gain, R.id.sbll_xover_3way_woofer_lpf_freq, R.id.sbll_xover_3way_woofer_lpf_slope,
            R.id.sbll_xover_3way_woofer_phase, R.id.sbll_xover_3way_woofer_gain, R.id.sbll_xover_3way_subwoofer_lpf_freq, R.id.sbll_xover_3way_subwoofer_lpf_slope,
            R.id.sbll_xover_3way_subwoofer_phase, R.id.sbll_xover_3way_subwoofer_gain, R.id.sbll_xover_3way_woofer_hpf_freq, R.id.sbll_xover_3way_woofer_hpf_slope,
            R.id.sbll_xover_3way_tweeter_gain_r,
    };

    /**
     * Filled in bindViews in the same order as the id arrays, so stepper i, state value i and id i
     * always refer to the same control.
     */
    StepBtnLinerLayout[] xover41Steppers;
    StepBtnLinerLayout[] xover2WaySteppers;
    StepBtnLinerLayout[] xover3WaySteppers;

    LinearLayout layout2WayRear, layout3WayWoofer;
    TextView channel41SubLabel, label2WayFrontCh, label2WayRearCh, label2WaySubCh, label3WaySubName, label3WaySubCh;

    /**
     * Holds the network the user tapped while the warning dialog is open, and warnDialogListener
     * applies it on confirm. Cancelling leaves it set but unapplied.
     */
    private int selectedNetwork;
    /**
     * Created on first use in showWarnDialog and set back to null in dismissWarnDialog, so each
     * confirm cycle gets a fresh dialog.
     */
    private WarnDialog warnDialog;

    /**
     * Shared by the three network tabs and the warning button, and it tells them apart by
     * comparing the clicked view's identity.
     */
    private View.OnClickListener networkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < 3; i++) {
                if (view == networkTexts[i]) {
                    selectedNetwork = i;
                    // Tapping the tab of the network already in state opens no dialog and sends
                    // nothing. Only a real change needs confirmation.
                    if (selectedNetwork != SystemState.getInstance().xoverNetwork) {
                        showWarnDialog(0);
                    }
                }
            }
            if (view == warningButton) {
                setWarningEnabled(false);
            }
        }
    };

    /**
     * Finds the changed stepper's index by identity, adjusts the value for the four paired cases,
     * then stores it, sends command i + 1 and refreshes visibility. The value is always written to
     * state before updateXover41Visibility runs, because that method reads state rather than the
     * steppers.
     */
    StepBtnLinerLayout.OnValueChangeListener xover41Listener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueChanged(int newValue, String newName, String[] names, StepBtnLinerLayout item) {
            for (int i = 0; i < xover41Steppers.length; i++) {
                if (item == xover41Steppers[i]) {

                    switch (i) {
                        case 0:
                            // Caps stepper 0 based on stepper 2's stored value. If that value is
                            // 1, 2 or 3, stepper 0 cannot exceed 16, 17 or 18. For example, with
                            // xover41Values[2] at 2, a step up to 18 becomes 17, and setValue
                            // pushes 17 back to the control. Any other value of stepper 2,
                            // including 0, leaves stepper 0 free.
                            switch (SystemState.getInstance().xover41Values[2]) {
                                case 1:
                                    if (newValue >= 16) {
                                        newValue = 16; item.setValue(newValue);
                                    }
                                    break;
                                case 2:
                                    if (newValue >= 17) {
                                        newValue = 17; item.setValue(newValue);
                                    }
                                    break;
                                case 3:
                                    if (newValue >= 18) {
                                        newValue = 18; item.setValue(newValue);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            SystemState.getInstance().xover41Values[i] = newValue;
                            // Sent with the possibly adjusted value, so the device gets the same
                            // number the control now shows.
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(i + 1, SystemState.getInstance().xover41Values[i]));
                            updateXover41Visibility();
                            break;

                        // The same cap as case 0, applied to stepper 6 and driven by stepper 8's
                        // stored value.
                        case 6:
                            switch (SystemState.getInstance().xover41Values[8]) {
                                case 1:
                                    if (newValue >= 16) {
                                        newValue = 16; item.setValue(newValue);
                                    }
                                    break;
                                case 2:
                                    if (newValue >= 17) {
                                        newValue = 17; item.setValue(newValue);
                                    }
                                    break;
                                case 3:
                                    if (newValue >= 18) {
                                        newValue = 18; item.setValue(newValue);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            SystemState.getInstance().xover41Values[i] = newValue;
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(i + 1, SystemState.getInstance().xover41Values[i]));
                            updateXover41Visibility();
                            break;

                        case 2:
                            // Disallowed low values are skipped: going down jumps to 0, going up jumps past them
                            switch (SystemState.getInstance().xover41Values[0]) {
                                // Worked example: with xover41Values[0] at 18 and stepper 2 stored
                                // at 0, a step up to 1 is compared with the old value 0, which is
                                // not greater, so it becomes 3. From a stored 3, a step down to 2
                                // finds 3 > 2 and becomes 0.
                                case 17:
                                    if (newValue == 1) {
                                        // Direction comes from comparing the new value with the
                                        // value still stored in state. This only works because
                                        // state is overwritten after this check.
                                        if (SystemState.getInstance().xover41Values[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 2;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                case 18:
                                    if (newValue == 1 || newValue == 2) {
                                        if (SystemState.getInstance().xover41Values[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 3;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                case 19:
                                    if (newValue == 1 || newValue == 2 || newValue == 3) {
                                        if (SystemState.getInstance().xover41Values[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 4;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            SystemState.getInstance().xover41Values[i] = newValue;
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(i + 1, SystemState.getInstance().xover41Values[i]));
                            updateXover41Visibility();
                            break;

                        // Mirrors case 2 for stepper 8, with the skipped values chosen by stepper
                        // 6's stored value (17, 18 or 19).
                        case 8:
                            switch (SystemState.getInstance().xover41Values[6]) {
                                case 17:
                                    if (newValue == 1) {
                                        if (SystemState.getInstance().xover41Values[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 2;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                case 18:
                                    if (newValue == 1 || newValue == 2) {
                                        if (SystemState.getInstance().xover41Values[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 3;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                case 19:
                                    if (newValue == 1 || newValue == 2 || newValue == 3) {
                                        if (SystemState.getInstance().xover41Values[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 4;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            SystemState.getInstance().xover41Values[i] = newValue;
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(i + 1, SystemState.getInstance().xover41Values[i]));
                            updateXover41Visibility();
                            break;

                        // Steppers without a paired rule are stored and sent unchanged.
                        default:
                            SystemState.getInstance().xover41Values[i] = newValue;
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(i + 1, SystemState.getInstance().xover41Values[i]));
                            updateXover41Visibility();
                    }
                }
            }
        }

        @Override
        public void onValueClick(StepBtnLinerLayout item) {}
    };

    /**
     * Unlike the other two panels, this one has no clamping: every change is stored, sent and
     * followed by a visibility refresh.
     */
    StepBtnLinerLayout.OnValueChangeListener xover2WayListener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueChanged(int newValue, String newName, String[] names, StepBtnLinerLayout item) {
            for (int i = 0; i < xover2WaySteppers.length; i++) {
                if (item == xover2WaySteppers[i]) {

                    SystemState.getInstance().xover2WayValues[i] = newValue;
                    int cmdIndex;
                    // Maps the stepper index to a command index. For example, i = 0 gives 17 and i
                    // = 14 gives 31, while i = 15 gives 53 and i = 16 gives 54 instead of
                    // continuing the sequence.
                    switch (i) {
                        case 15:
                            cmdIndex = 53;
                            break;
                        case 16:
                            cmdIndex = 54;
                            break;
                        default:
                            cmdIndex = i + 1 + 16;
                            break;
                    }
                    DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(cmdIndex, SystemState.getInstance().xover2WayValues[i]));
                    updateXover2WayVisibility();
                }
            }
        }
        @Override
        public void onValueClick(StepBtnLinerLayout item) {}
    };

    /**
     * Has the same structure as xover41Listener but sends command i + 32, with two paired stepper
     * sets: 4 and 6, and 18 and 10.
     */
    StepBtnLinerLayout.OnValueChangeListener xover3WayListener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueChanged(int newValue, String newName, String[] names, StepBtnLinerLayout item) {
            for (int i = 0; i < xover3WaySteppers.length; i++) {
                if (item == xover3WaySteppers[i]) {

                    // Cases 6 and 10 skip low values based on their partner's high value, and
                    // cases 18 and 4 cap their own value based on their partner's low value.
                    // Together they apply to the pairs 4 and 6, and 18 and 10, the same rules the
                    // 4/1 panel applies to 0 and 2.
                    switch (i) {
                        case 6:
                            // Disallowed low values are skipped: going down jumps to 0, going up jumps past them
                            switch (SystemState.getInstance().xover3WayValues[4]) {
                                // With xover3WayValues[4] at 17, only a step to 1 is redirected:
                                // downward to 0, upward to 2.
                                case 17:
                                    if (newValue == 1) {
                                        if (SystemState.getInstance().xover3WayValues[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 2;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                case 18:
                                    if (newValue == 1 || newValue == 2) {
                                        if (SystemState.getInstance().xover3WayValues[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 3;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                case 19:
                                    if (newValue == 1 || newValue == 2 || newValue == 3) {
                                        if (SystemState.getInstance().xover3WayValues[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 4;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            SystemState.getInstance().xover3WayValues[i] = newValue;
                            // For i = 6 the command index is 6 + 1 + 31 = 38.
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(i + 1 + 31, SystemState.getInstance().xover3WayValues[i]));
                            updateXover3WayVisibility();
                            break;

                        // Skips low values for stepper 10 based on stepper 18's stored value, the
                        // same way case 6 uses stepper 4.
                        case 10:
                            switch (SystemState.getInstance().xover3WayValues[18]) {
                                case 17:
                                    if (newValue == 1) {
                                        if (SystemState.getInstance().xover3WayValues[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 2;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                case 18:
                                    if (newValue == 1 || newValue == 2) {
                                        if (SystemState.getInstance().xover3WayValues[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 3;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                case 19:
                                    if (newValue == 1 || newValue == 2 || newValue == 3) {
                                        if (SystemState.getInstance().xover3WayValues[i] > newValue) {
                                            newValue = 0;
                                        }
                                        else {
                                            newValue = 4;
                                        }
                                        item.setValue(newValue);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            SystemState.getInstance().xover3WayValues[i] = newValue;
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(i + 1 + 31, SystemState.getInstance().xover3WayValues[i]));
                            updateXover3WayVisibility();
                            break;

                        // Caps stepper 18 at 16, 17 or 18 when stepper 10's stored value is 1, 2
                        // or 3. This is the reverse side of the case 10 rule.
                        case 18:
                            switch (SystemState.getInstance().xover3WayValues[10]) {
                                case 1:
                                    if (newValue >= 16) {
                                        newValue = 16; item.setValue(newValue);
                                    }
                                    break;
                                case 2:
                                    if (newValue >= 17) {
                                        newValue = 17; item.setValue(newValue);
                                    }
                                    break;
                                case 3:
                                    if (newValue >= 18) {
                                        newValue = 18; item.setValue(newValue);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            SystemState.getInstance().xover3WayValues[i] = newValue;
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(i + 1 + 31, SystemState.getInstance().xover3WayValues[i]));
                            updateXover3WayVisibility();
                            break;

                        // Caps stepper 4 according to stepper 6's stored value, the reverse side
                        // of the case 6 rule.
                        case 4:
                            switch (SystemState.getInstance().xover3WayValues[6]) {
                                case 1:
                                    if (newValue >= 16) {
                                        newValue = 16; item.setValue(newValue);
                                    }
                                    break;
                                case 2:
                                    if (newValue >= 17) {
                                        newValue = 17; item.setValue(newValue);
                                    }
                                    break;
                                case 3:
                                    if (newValue >= 18) {
                                        newValue = 18; item.setValue(newValue);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            SystemState.getInstance().xover3WayValues[i] = newValue;
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(i + 1 + 31, SystemState.getInstance().xover3WayValues[i]));
                            updateXover3WayVisibility();
                            break;

                        // Any other index is stored and sent as given.
                        default:
                            SystemState.getInstance().xover3WayValues[i] = newValue;
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(i + 1 + 31, SystemState.getInstance().xover3WayValues[i]));
                            updateXover3WayVisibility();
                    }
                }
            }
        }
        @Override
        public void onValueClick(StepBtnLinerLayout item) {}
    };

    /**
     * Receives the answer from WarnDialog. Request code 0 is the network-change confirmation set
     * by networkClickListener.
     */
    ConfirmListener warnDialogListener = new ConfirmListener() {
        @Override
        public void onConfirm(int requestCode, boolean isYes) {
            // Dismisses before acting, so the dialog is closed and its field cleared whatever the
            // answer.
            dismissWarnDialog();
            // On no, nothing is written or sent, and the tabs still show the previous network
            // because refreshNetworkSelection never ran for the tapped one.
            if (requestCode == 0 && isYes) {
                selectNetwork(selectedNetwork);
            }
        }
    };

    /**
     * Hides a stepper when the state value it depends on is 0. Value 0 hides stepper 15, value 3
     * hides stepper 4 and value 7 hides stepper 8, which are the ..._slope ids paired with each
     * ..._hpf_freq id. These steppers are set to GONE, so the panel layout collapses around them.
     */
    private void updateXover2WayVisibility() {
        if ( SystemState.getInstance().xover2WayValues[0] == 0 ){
            xover2WaySteppers[15].setVisibility( View.GONE ); }
        else{
            xover2WaySteppers[15].setVisibility( View.VISIBLE ); }

        if ( SystemState.getInstance().xover2WayValues[3] == 0 ){
            xover2WaySteppers[4].setVisibility( View.GONE ); }
        else{
            xover2WaySteppers[4].setVisibility( View.VISIBLE ); }

        if ( SystemState.getInstance().xover2WayValues[7] == 0 ){
            xover2WaySteppers[8].setVisibility( View.GONE ); }
        else{
            xover2WaySteppers[8].setVisibility( View.VISIBLE ); }
    }

    /**
     * Applies the same zero rule to the 3-way panel. For each index 0, 4, 6, 10 and 18, a zero
     * value hides the stepper at the next index.
     */
    private void updateXover3WayVisibility() {
        if ( SystemState.getInstance().xover3WayValues[0] == 0 ){
            xover3WaySteppers[1].setVisibility( View.GONE ); }
        else{
            xover3WaySteppers[1].setVisibility( View.VISIBLE ); }

        if ( SystemState.getInstance().xover3WayValues[4] == 0 ){
            xover3WaySteppers[5].setVisibility( View.GONE ); }
        else{
            xover3WaySteppers[5].setVisibility( View.VISIBLE ); }

        if ( SystemState.getInstance().xover3WayValues[6] == 0 ){
            xover3WaySteppers[7].setVisibility( View.GONE ); }
        else{
            xover3WaySteppers[7].setVisibility( View.VISIBLE ); }

        if ( SystemState.getInstance().xover3WayValues[10] == 0 ){
            xover3WaySteppers[11].setVisibility( View.GONE ); }
        else{
            xover3WaySteppers[11].setVisibility( View.VISIBLE ); }

        if ( SystemState.getInstance().xover3WayValues[18] == 0 ){
            xover3WaySteppers[19].setVisibility( View.GONE ); }
        else{
            xover3WaySteppers[19].setVisibility( View.VISIBLE ); }
    }

    /**
     * Applies the same zero rule to the 4/1 panel. For each index 0, 2, 6 and 8, a zero value
     * hides the stepper at the next index.
     */
    private void updateXover41Visibility() {
        if ( SystemState.getInstance().xover41Values[0] == 0 ){
            xover41Steppers[1].setVisibility( View.GONE ); }
        else{
            xover41Steppers[1].setVisibility( View.VISIBLE ); }

        if ( SystemState.getInstance().xover41Values[2] == 0 ){
            xover41Steppers[3].setVisibility( View.GONE ); }
        else{
            xover41Steppers[3].setVisibility( View.VISIBLE ); }

        if ( SystemState.getInstance().xover41Values[6] == 0 ){
            xover41Steppers[7].setVisibility( View.GONE ); }
        else{
            xover41Steppers[7].setVisibility( View.VISIBLE ); }

        if ( SystemState.getInstance().xover41Values[8] == 0 ){
            xover41Steppers[9].setVisibility( View.GONE ); }
        else{
            xover41Steppers[9].setVisibility( View.VISIBLE ); }
    }

    Button warningButton;

    public void setWarningEnabled(boolean state) {}

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned view
     * itself. All view fields are bound here before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xover_1, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() { super.onDestroyView(); }

    /**
     * Every id looked up here must exist in fragment_xover_1, since results are used without null
     * checks. A missing id fails on the first call made on that view.
     */
    private void bindViews(View view) {
        warningButton = view.findViewById(R.id.btn_warning);
        // The warning button shares networkClickListener, which checks for it after the tab loop.
        warningButton.setOnClickListener(networkClickListener);

        channel41SubLabel = view.findViewById(R.id.tv_41_sub_ch);
        label2WayFrontCh = view.findViewById(R.id.tv_2way_front_ch);
        label2WayRearCh = view.findViewById(R.id.tv_2way_rear_ch);
        label2WaySubCh = view.findViewById(R.id.tv_2way_sub_ch);
        layout2WayRear = view.findViewById(R.id.layout_2way_rear);
        layout3WayWoofer = view.findViewById(R.id.layout_3way_woofer);
        label3WaySubName = view.findViewById(R.id.tv_3way_sub_name);
        label3WaySubCh = view.findViewById(R.id.tv_3way_sub_ch);

        // Three tabs and three panels, matching the three entries of networkTextIds and
        // networkLayoutIds.
        networkTexts = new TextView[3];
        networkLayouts = new LinearLayout[3];
        for (int i = 0; i < 3; i++) {
            networkTexts[i] = view.findViewById(networkTextIds[i]);
            networkTexts[i].setOnClickListener(networkClickListener);
            networkLayouts[i] = view.findViewById(networkLayoutIds[i]);
        }

        // Array sizes must not exceed their id arrays, and the listeners index SystemState arrays
        // with the same indices, so those arrays must be at least as long.
        xover41Steppers = new StepBtnLinerLayout[16];
        for (int i = 0; i < xover41Steppers.length; i++) {
            xover41Steppers[i] = view.findViewById(xover41Ids[i]);
            xover41Steppers[i].setOnValueChangeListener(xover41Listener);
        }

        // 17 entries, matching xover2WayIds and the highest special index, 16.
        xover2WaySteppers = new StepBtnLinerLayout[17];
        for (int i = 0; i < xover2WaySteppers.length; i++) {
            xover2WaySteppers[i] = view.findViewById(xover2WayIds[i]);
            xover2WaySteppers[i].setOnValueChangeListener(xover2WayListener);
        }

        // 21 entries, matching xover3WayIds and index 20, which refreshXoverLayout uses.
        xover3WaySteppers = new StepBtnLinerLayout[21];
        for (int i = 0; i < xover3WaySteppers.length; i++) {
            xover3WaySteppers[i] = view.findViewById(xover3WayIds[i]);
            xover3WaySteppers[i].setOnValueChangeListener(xover3WayListener);
        }

        // Shows only the panel for the network already in state. Stepper values are not loaded
        // here; refreshXoverLayout does that.
        refreshNetworkSelection();
    }

    /**
     * Writes state before sending and refreshing, because refreshNetworkSelection reads the
     * network from state.
     */
    public void selectNetwork(int num) {
        SystemState.getInstance().xoverNetwork = num;
        // Command index 0 is reserved for the network choice, below the 1 to 54 range the steppers
        // use.
        DataDecoder.getInstance().sendPacket(PacketBuilder.buildXoverCommandAlt(0, SystemState.getInstance().xoverNetwork));
        refreshNetworkSelection();
    }

    /**
     * With xoverNetwork in the range 0 to 2, exactly one tab is selected and one panel shown. Any
     * other value selects no tab and hides all three panels.
     */
    private void refreshNetworkSelection() {
        for (int i = 0; i < 3; i++) {
            if (SystemState.getInstance().xoverNetwork == i) {
                networkTexts[i].setSelected(true);
                networkLayouts[i].setVisibility( View.VISIBLE );
            }
            else {
                networkTexts[i].setSelected(false);
                networkLayouts[i].setVisibility( View.GONE );
            }
        }

    }

    /**
     * Shows or hides tabs and relabels channels by hardware code, then loads every stepper from
     * state and re-applies selection and visibility. It needs bound views and an attached
     * fragment, because it calls getResources.
     */
    public void refreshXoverLayout() {
        switch (SystemState.getInstance().getHwCode()) {
            // Hardware code 8 offers only the 4/1 tab. The selected panel still follows
            // SystemState.xoverNetwork, because hiding a tab does not change state.
            case 8: {
                networkTexts[1].setVisibility( View.GONE );
                networkTexts[2].setVisibility( View.GONE );

                // Update label
                channel41SubLabel.setText("CH5/CH6");
                label2WayFrontCh.setText("CH3/CH4");
                label2WayRearCh.setText("CH5/CH6");
                label2WaySubCh.setText("CH7");
                layout2WayRear.setVisibility( View.VISIBLE );
                layout3WayWoofer.setVisibility( View.VISIBLE );
                label3WaySubName.setText("SUBWOOFER");
                label3WaySubCh.setText("CH7");
                xover3WaySteppers[3].setTitle(getResources().getString(R.string.label_gain_l));
                xover3WaySteppers[20].setVisibility( View.VISIBLE );
                break;
            }
            // Hardware codes 177, 180 and 183 hide only the 3-way tab and collapse the 2-way rear
            // section.
            case 177:
            case 180:
            case 183: {
                networkTexts[1].setVisibility( View.VISIBLE );
                networkTexts[2].setVisibility( View.GONE );

                // Update label
                channel41SubLabel.setText("CH5/CH6");
                label2WayFrontCh.setText("CH3/CH4");
                label2WayRearCh.setText("CH5/CH6");
                label2WaySubCh.setText("CH5/CH6");
                layout2WayRear.setVisibility( View.GONE );
                layout3WayWoofer.setVisibility( View.VISIBLE );
                label3WaySubName.setText("SUBWOOFER");
                label3WaySubCh.setText("CH7/CH8");
                xover3WaySteppers[3].setTitle(getResources().getString(R.string.label_gain_l));
                xover3WaySteppers[20].setVisibility( View.VISIBLE );
                break;
            }
            // Hardware codes 13 and 18 keep all three tabs but hide the 3-way woofer section. They
            // rename the sub row to WOOFER on CH5/CH6, use the plain gain title for stepper 3 and
            // hide stepper 20.
            case 13:
            case 18: {
                networkTexts[1].setVisibility( View.VISIBLE );
                networkTexts[2].setVisibility( View.VISIBLE );

                // Update label
                channel41SubLabel.setText("CH5/CH6");
                label2WayFrontCh.setText("CH1/CH2");
                label2WayRearCh.setText("CH3/CH4");
                label2WaySubCh.setText("CH5/CH6");
                layout2WayRear.setVisibility( View.VISIBLE );
                layout3WayWoofer.setVisibility( View.GONE );
                label3WaySubName.setText("WOOFER");
                label3WaySubCh.setText("CH5/CH6");
                xover3WaySteppers[3].setTitle(getResources().getString(R.string.label_gain));
                xover3WaySteppers[20].setVisibility( View.GONE );
                break;
            }
            // Any other code shows all tabs and sections, labels the sub outputs CH7/CH8 and shows
            // stepper 20 with the left-gain title on stepper 3.
            default: {
                networkTexts[1].setVisibility( View.VISIBLE );
                networkTexts[2].setVisibility( View.VISIBLE );

                // Update label
                channel41SubLabel.setText("CH7/CH8");
                label2WayFrontCh.setText("CH3/CH4");
                label2WayRearCh.setText("CH5/CH6");
                label2WaySubCh.setText("CH7/CH8");
                layout2WayRear.setVisibility( View.VISIBLE );
                layout3WayWoofer.setVisibility( View.VISIBLE );
                label3WaySubName.setText("SUBWOOFER");
                label3WaySubCh.setText("CH7/CH8");
                xover3WaySteppers[3].setTitle(getResources().getString(R.string.label_gain_l));
                xover3WaySteppers[20].setVisibility( View.VISIBLE );
                break;
            }
        }
        // Copies state into every stepper by index, so the controls match the values last stored
        // or decoded.
        for (int i = 0; i< xover41Steppers.length; i++) {
            xover41Steppers[i].setValue( SystemState.getInstance().xover41Values[i] ); }
        for (int i = 0; i< xover2WaySteppers.length; i++){
            xover2WaySteppers[i].setValue( SystemState.getInstance().xover2WayValues[i] ); }
        for (int i = 0; i< xover3WaySteppers.length; i++){
            xover3WaySteppers[i].setValue( SystemState.getInstance().xover3WayValues[i] ); }
        // Visibility runs after values are loaded. Its rules read state, so the hidden steppers
        // match the loaded values.
        refreshNetworkSelection();
        updateXover41Visibility();
        updateXover2WayVisibility();
        updateXover3WayVisibility();
    }

    /**
     * Safe to call when no dialog exists. Clearing the field makes the next showWarnDialog build
     * and register a new instance.
     */
    private void dismissWarnDialog() {
        if (warnDialog != null) {
            warnDialog.dismiss();
            warnDialog = null;
        }
    }

    /**
     * Reuses the current dialog if one exists. Otherwise it creates one wired to
     * warnDialogListener.
     */
    private void showWarnDialog(int requestCode) {
        if (warnDialog == null) {
            warnDialog = new WarnDialog();
            warnDialog.setCallback(warnDialogListener);
            // Not cancelable, so the dialog closes only through the confirm callback, which always
            // dismisses it.
            warnDialog.setCancelable(false);
        }
        // Skips show when the dialog is already added, so a second tab tap while it is open does
        // not show it twice.
        if (! warnDialog.isAdded()) {
            warnDialog.show(getParentFragmentManager(), "warn_dialog");
        }
        // Set on every call, even when the dialog was already showing, so the callback reports the
        // latest request code.
        warnDialog.setRequestCode(requestCode);
    }

}
