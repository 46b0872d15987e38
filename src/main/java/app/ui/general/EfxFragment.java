/*
 * Shows tone and effect controls built from StepBtnLinerLayout widgets and turns each user change
 * into a write to the SystemState singleton, usually followed by a packet sent through
 * DataDecoder. bindViews, run from onCreateView, looks up every control and attaches one of two
 * shared listeners. Each listener tells controls apart by comparing the reporting widget against
 * the fields. updateControls works the other way: it reads SystemState and getHwCode to choose
 * which controls are visible, what maximum xbassGain has and what value each control shows. The
 * fields are null until onCreateView has run, so updateControls must not be called before that.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.StepBtnLinerLayout;

public class EfxFragment extends Fragment {
    /**
     * Controls for the three tone settings; of these, updateControls switches visibility only for
     * volEq2, by hardware code.
     */
    StepBtnLinerLayout volEq1;
    StepBtnLinerLayout volEq2;
    StepBtnLinerLayout volEq3;
    /**
     * Effect controls; updateControls sets the visibility of all of them except efxDspSwitch from
     * the hardware code, and also sets xbassGain's visibility from xbassFreq.
     */
    StepBtnLinerLayout efxDspSwitch;
    StepBtnLinerLayout efxLoudnessSwitch;
    StepBtnLinerLayout xbassFreq;
    StepBtnLinerLayout xbassGain;
    StepBtnLinerLayout drcSlope;
    StepBtnLinerLayout drcGain;
    StepBtnLinerLayout drcSwitch;
    StepBtnLinerLayout efx3d;

    /**
     * Shown only for hardware codes 179 to 184; the first three send a fixed 0 or 1 step instead
     * of an absolute value.
     */
    StepBtnLinerLayout volStep;
    StepBtnLinerLayout volMax;
    StepBtnLinerLayout volDefault;
    StepBtnLinerLayout sourceSwitch;

    /**
     * Must run before any listener fires or updateControls runs, since both dereference these
     * fields. Each findViewById result is used at once, so an id missing from fragment_efx would
     * give null and the next call would throw NullPointerException.
     */
    private void bindViews(View view) {
        volEq1 = view.findViewById(R.id.sbll_vol_eq_1);
        volEq1.setOnValueChangeListener(valueListener);
        volEq2 = view.findViewById(R.id.sbll_vol_eq_2);
        volEq2.setOnValueChangeListener(valueListener);
        volEq3 = view.findViewById(R.id.sbll_vol_eq_3);
        volEq3.setOnValueChangeListener(valueListener);

        efxDspSwitch = view.findViewById(R.id.sbll_efx_enable_dsp);
        efxDspSwitch.setOnValueChangeListener(valueListener);
        efxLoudnessSwitch = view.findViewById(R.id.sbll_efx_enable_loudness);
        efxLoudnessSwitch.setOnValueChangeListener(valueListener);
        xbassFreq = view.findViewById(R.id.sbll_efx_xbass_freq);
        xbassFreq.setOnValueChangeListener(valueListener);
        xbassGain = view.findViewById(R.id.sbll_efx_xbass_gain);
        xbassGain.setOnValueChangeListener(valueListener);
        drcSlope = view.findViewById(R.id.sbll_efx_drc_slope);
        drcSlope.setOnValueChangeListener(valueListener);
        drcGain = view.findViewById(R.id.sbll_efx_drc_gain);
        drcGain.setOnValueChangeListener(valueListener);
        drcSwitch = view.findViewById(R.id.sbll_efx_drc);
        drcSwitch.setOnValueChangeListener(valueListener);
        efx3d = view.findViewById(R.id.sbll_efx_3d);
        efx3d.setOnValueChangeListener(valueListener);

        // The three volume controls report minus and plus through clickListener, not a value
        // change; sourceSwitch still uses valueListener.
        volStep = view.findViewById(R.id.sbll_vol_step);
        volStep.setOnClickChangeListener(clickListener);
        volMax = view.findViewById(R.id.sbll_vol_max);
        volMax.setOnClickChangeListener(clickListener);
        volDefault = view.findViewById(R.id.sbll_vol_default);
        volDefault.setOnClickChangeListener(clickListener);
        sourceSwitch = view.findViewById(R.id.sbll_sw_switch);
        sourceSwitch.setOnValueChangeListener(valueListener);
    }

    /**
     * One listener shared by all value controls; it picks the action by reference comparison with
     * the fields, so a widget that matches no branch is ignored.
     */
    StepBtnLinerLayout.OnValueChangeListener valueListener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueClick(StepBtnLinerLayout stepBtnLinerLayout) {
        }

        // Writes the new value into SystemState, then, for most controls, sends one packet built
        // from the stored value, so the device and SystemState get the same number. The three tone
        // controls only set a pendingCommand flag and send nothing here.
        @Override
        public void onValueChanged(int value, String item, String[] items, StepBtnLinerLayout stepBtnLinerLayout) {
            if (stepBtnLinerLayout == volEq1) {
                SystemState.getInstance().getToneSettings().setEq1(value);
                SystemState.getInstance().pendingCommand99 = true;
            } else if (stepBtnLinerLayout == volEq2) {
                SystemState.getInstance().getToneSettings().setEq2(value);
                SystemState.getInstance().pendingCommand115 = true;
            } else if (stepBtnLinerLayout == volEq3) {
                SystemState.getInstance().getToneSettings().setEq3(value);
                SystemState.getInstance().pendingCommand100 = true;

            } else if (stepBtnLinerLayout == efxDspSwitch) {
                SystemState.getInstance().efxDsp = value;
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand0(SystemState.getInstance().efxDsp));

            } else if (stepBtnLinerLayout == efxLoudnessSwitch) {
                SystemState.getInstance().loudness = value;
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_LOUDNESS_ON_OFF.getCode(), SystemState.getInstance().loudness));
            } else if (stepBtnLinerLayout == xbassFreq) {
                SystemState.getInstance().xbassFreq = value;
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand4(SystemState.getInstance().xbassFreq));

                // Keeps xbassGain hidden while the frequency is 0, the same rule updateControls
                // applies when xbassShow is set. For example, choosing 0 hides the gain control at
                // once and choosing 2 shows it again.
                if (SystemState.getInstance().xbassFreq == 0) {
                    xbassGain.setVisibility(View.GONE);
                } else {
                    xbassGain.setVisibility(View.VISIBLE);
                }
            } else if (stepBtnLinerLayout == xbassGain) {
                // Listed hardware codes store the gain as given, and every other code stores three
                // times the value; updateControls divides by 3 when showing it. For example, a
                // step value of 4 is stored and sent as 12 on the default path and as 4 on a
                // listed code.
                switch (SystemState.getInstance().getHwCode()) {
                    case 2:
                    case 8:
                    case 13:
                    case 18:
                    case 19:

                    case 160:
                    case 161:
                    case 162:
                    case 163:
                    case 164:
                    case 165:
                    case 176:
                    case 177:
                    case 178:
                    case 179:
                    case 180:
                    case 181:
                    case 182:
                    case 183:
                    case 184: {
                        SystemState.getInstance().xbassGain = value;
                    }
                    break;
                    default: {
                        // other models send the gain scaled by 3
                        SystemState.getInstance().xbassGain = value * 3;
                    }
                    break;
                }
                // The packet carries the stored, possibly scaled gain, not the raw step value.
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand5(SystemState.getInstance().xbassGain));
            } else if (stepBtnLinerLayout == drcSlope) {
                SystemState.getInstance().drc.slope = value;
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand9(SystemState.getInstance().drc.slope));
            } else if (stepBtnLinerLayout == drcGain) {
                SystemState.getInstance().drc.gain = value;
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand10(SystemState.getInstance().drc.gain));

            } else if (stepBtnLinerLayout == drcSwitch) {
                // The switch has no state of its own. On writes drc.gain 5 and off writes 0, and
                // updateControls later derives the switch position from whether drc.gain is above
                // 0. Setting drcGain to 3 therefore also shows the switch as on.
                if (value > 0) {
                    SystemState.getInstance().drc.gain = 5;
                } else {
                    SystemState.getInstance().drc.gain = 0;
                }
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand10(SystemState.getInstance().drc.gain));
            } else if (stepBtnLinerLayout == efx3d) {
                SystemState.getInstance().efx3d = value;
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand26(SystemState.getInstance().efx3d));
            } else if (stepBtnLinerLayout == sourceSwitch) {
                SystemState.getInstance().sourceSwitch = value;
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_SW_SWITCH.getCode(), SystemState.getInstance().sourceSwitch));
            }
        }
    };

    /**
     * Minus sends the selected setting with 0 and plus sends it with 1; both then refresh
     * the controls. Any other control returns early without a refresh.
     */
    StepBtnLinerLayout.OnStepClickListener clickListener = new StepBtnLinerLayout.OnStepClickListener() {
        @Override
        public void onDecrease(StepBtnLinerLayout stepBtnLinerLayout) {
            if (stepBtnLinerLayout == volStep) {
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_VOL_STEP.getCode(), 0));
            } else if (stepBtnLinerLayout == volMax) {
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_VOL_MAX.getCode(), 0));
            } else if (stepBtnLinerLayout == volDefault) {
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_VOL_DEFAULT.getCode(), 0));
            } else {
                return;
            }
            // updateControls redraws from SystemState; neither handler writes volStepValue,
            // volMaxValue or volDefaultValue, so the numbers shown are whatever SystemState
            // already holds.
            updateControls();

        }

        @Override
        public void onIncrease(StepBtnLinerLayout stepBtnLinerLayout) {
            // Same three settings as onDecrease, sent with 1 instead of 0.
            if (stepBtnLinerLayout == volStep) {
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_VOL_STEP.getCode(), 1));
            } else if (stepBtnLinerLayout == volMax) {
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_VOL_MAX.getCode(), 1));
            } else if (stepBtnLinerLayout == volDefault) {
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_VOL_DEFAULT.getCode(), 1));
            } else {
                return;
            }
            updateControls();

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself; bindViews
        // must follow inflate so the lookups have a view to search.
        View view = inflater.inflate(R.layout.fragment_efx, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Refreshes the whole screen from SystemState in four passes: the volume group, the tone
     * group, effect visibility and the gain maximum, then effect values. getHwCode is read again
     * in each switch, so all passes must see the same code for the screen to stay consistent.
     */
    public void updateControls() {
        // Codes 179 to 184 show the volume and source controls and every other code hides them;
        // their values are set below either way.
        switch (SystemState.getInstance().getHwCode()) {
            case 179:
            case 180:
            case 181:
            case 182:
            case 183:
            case 184: {
                volStep.setVisibility(View.VISIBLE);
                volMax.setVisibility(View.VISIBLE);
                volDefault.setVisibility(View.VISIBLE);
                sourceSwitch.setVisibility(View.VISIBLE);
            }
            break;
            default: {
                volStep.setVisibility(View.GONE);
                volMax.setVisibility(View.GONE);
                volDefault.setVisibility(View.GONE);
                sourceSwitch.setVisibility(View.GONE);
            }
        }
        volStep.setValue(SystemState.getInstance().volStepValue);
        volMax.setValue(SystemState.getInstance().volMaxValue);
        volDefault.setValue(SystemState.getInstance().volDefaultValue);
        sourceSwitch.setValue(SystemState.getInstance().sourceSwitch);

        // Only volEq2 is shown or hidden here, visible for the listed codes; volEq1 and volEq3
        // have their visibility neither set nor changed by this method.
        switch (SystemState.getInstance().getHwCode()) {
            case 2:
            case 8:
            case 13:
            case 18:
            case 19:
            case 160:
            case 161:
            case 177:
            case 178:
            case 180:
            case 181:
            case 183:
            case 184: {
                volEq2.setVisibility(View.VISIBLE);
            }
            break;
            case 163:
            case 164:
            case 165: {
                volEq2.setVisibility(View.VISIBLE);
            }
            break;
            default: {
                volEq2.setVisibility(View.GONE);
            }
        }
        volEq1.setValue(SystemState.getInstance().getToneSettings().getEq1());
        volEq2.setValue(SystemState.getInstance().getToneSettings().getEq2());
        volEq3.setValue(SystemState.getInstance().getToneSettings().getEq3());

        // Becomes true only in branches that made xbassFreq and xbassGain visible, so the
        // frequency-0 rule below never shows a gain control that was hidden for the hardware code.
        boolean xbassShow = false;
        switch (SystemState.getInstance().getHwCode()) {
            // Codes 12 and 4 get the same setup: loudness shown, gain maximum 10, and the xbass,
            // DRC and 3D controls hidden.
            case 12: {
                efxLoudnessSwitch.setVisibility(View.VISIBLE);
                this.xbassGain.setMax(10);
                xbassFreq.setVisibility(View.GONE);
                this.xbassGain.setVisibility(View.GONE);
                drcSwitch.setVisibility(View.GONE);
                drcGain.setVisibility(View.GONE);
                drcSlope.setVisibility(View.GONE);
                efx3d.setVisibility(View.GONE);

            }
            break;
            case 4: {
                efxLoudnessSwitch.setVisibility(View.VISIBLE);
                this.xbassGain.setMax(10);
                xbassFreq.setVisibility(View.GONE);
                this.xbassGain.setVisibility(View.GONE);
                drcSwitch.setVisibility(View.GONE);
                drcGain.setVisibility(View.GONE);
                drcSlope.setVisibility(View.GONE);
                efx3d.setVisibility(View.GONE);
            }
            break;
            // This group caps the gain at 3 and hides all DRC controls. 183 and 184 also hide both
            // xbass controls and leave xbassShow false. efx3d visibility is not touched here.
            case 2:
            case 8:
            case 13:
            case 18:
            case 19:
            case 160:
            case 164:
            case 165:
            case 177:
            case 178:
            case 180:
            case 181:
            case 183:
            case 184: {
                efxLoudnessSwitch.setVisibility(View.GONE);
                this.xbassGain.setMax(3);
                switch (SystemState.getInstance().getHwCode()) {
                    case 183:
                    case 184: {
                        xbassFreq.setVisibility(View.GONE);
                        this.xbassGain.setVisibility(View.GONE);
                    }
                    break;
                    default: {
                        xbassFreq.setVisibility(View.VISIBLE);
                        this.xbassGain.setVisibility(View.VISIBLE);
                        xbassShow = true;
                    }
                }


                drcGain.setVisibility(View.GONE);
                drcSlope.setVisibility(View.GONE);
                drcSwitch.setVisibility(View.GONE);

            }
            break;
            // Codes 161 to 163, like 176, 179 and 182 below, hide every effect control except the
            // DSP switch.
            case 161:
            case 162:
            case 163: {
                efxLoudnessSwitch.setVisibility(View.GONE);
                this.xbassGain.setMax(3);
                xbassFreq.setVisibility(View.GONE);
                this.xbassGain.setVisibility(View.GONE);
                drcSwitch.setVisibility(View.GONE);
                drcGain.setVisibility(View.GONE);
                drcSlope.setVisibility(View.GONE);
                efx3d.setVisibility(View.GONE);
            }
            break;
            case 176:
            case 179:
            case 182: {
                efxLoudnessSwitch.setVisibility(View.GONE);
                this.xbassGain.setMax(3);
                xbassFreq.setVisibility(View.GONE);
                this.xbassGain.setVisibility(View.GONE);
                drcSwitch.setVisibility(View.GONE);
                drcGain.setVisibility(View.GONE);
                drcSlope.setVisibility(View.GONE);
                efx3d.setVisibility(View.GONE);
            }
            break;
            // Codes not listed get the full set: loudness, gain maximum 10, both xbass controls,
            // and either the DRC switch alone or slope and gain, chosen by drcOn.
            default: {
                efxLoudnessSwitch.setVisibility(View.VISIBLE);
                this.xbassGain.setMax(10);
                xbassFreq.setVisibility(View.VISIBLE);
                this.xbassGain.setVisibility(View.VISIBLE);

                if (SystemState.getInstance().drcOn) {
                    drcSlope.setVisibility(View.GONE);
                    drcGain.setVisibility(View.GONE);
                    drcSwitch.setVisibility(View.VISIBLE);
                } else {
                    drcSlope.setVisibility(View.VISIBLE);
                    drcGain.setVisibility(View.VISIBLE);
                    drcSwitch.setVisibility(View.GONE);
                }
                xbassShow = true;
            }
        }

        efxDspSwitch.setValue(SystemState.getInstance().efxDsp);
        efxLoudnessSwitch.setValue(SystemState.getInstance().loudness);
        xbassFreq.setValue(SystemState.getInstance().xbassFreq);
        // Same listed codes as the scaling in onValueChanged. Their gain is shown as stored;
        // others show it divided by 3 with integer division, so a stored 12 shows 4 and a stored
        // 13 also shows 4.
        switch (SystemState.getInstance().getHwCode()) {
            case 2:
            case 8:
            case 13:
            case 18:
            case 19:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
            case 181:
            case 182:
            case 183:
            case 184: {
                xbassGain.setValue(SystemState.getInstance().xbassGain);
            }
            break;
            default:
                xbassGain.setValue(SystemState.getInstance().xbassGain / 3);
        }

        // Applied after the hardware switch, so it overrides the VISIBLE set there whenever
        // xbassFreq is 0.
        if (xbassShow) {
            if (SystemState.getInstance().xbassFreq == 0) {
                xbassGain.setVisibility(View.GONE);
            } else {
                xbassGain.setVisibility(View.VISIBLE);
            }

        }


        drcSlope.setValue(SystemState.getInstance().drc.slope);
        drcGain.setValue(SystemState.getInstance().drc.gain);

        // The switch position is derived from drc.gain, matching how onValueChanged writes 5 or 0
        // for it.
        if (SystemState.getInstance().drc.gain > 0) {
            drcSwitch.setValue(1);
        } else {
            drcSwitch.setValue(0);
        }
        efx3d.setValue(SystemState.getInstance().efx3d);

    }

    public void notifyChanged() {

    }
}
