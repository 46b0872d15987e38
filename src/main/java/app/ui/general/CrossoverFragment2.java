/*
 * Shows crossover settings for one pair of output channels at a time and keeps them in step with
 * SystemState.xoverValues and the device. Each StepBtnLinerLayout in bandControls has the same
 * index as its slot in xoverValues and as the index passed to PacketBuilder.buildXoverCommand. A
 * value change is clamped against the partner filter's frequency, stored, and sent as a packet.
 * refreshDisplay then copies every stored value back into the controls and sets which channel
 * layout and slope controls are visible. The sub and add buttons move channelGroup between the
 * four layouts, skipping the third one on hardware codes 177, 180 and 183.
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

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.StepBtnLinerLayout;

import app.bt.command.DataDecoder;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

public class CrossoverFragment2 extends Fragment {
    Button subButton;
    Button addButton;
    TextView ch78Label;
    LinearLayout[] channelLayouts;
    StepBtnLinerLayout[] bandControls;
    /**
     * Position here is the channelGroup value that shows the layout, from 0 for CH1-2 to 3 for
     * CH7-8.
     */
    private static final int[] channelLayoutIds = {
            R.id.layout_channel_12,
            R.id.layout_channel_34,
            R.id.layout_channel_56,
            R.id.layout_channel_78
    };
    /**
     * Order fixes each control's index into xoverValues and its command index. CH1-2, CH3-4 and
     * CH5-6 have seven controls each, starting at 0, 7 and 14: HPF freq, HPF slope, LPF freq, LPF
     * slope, phase, gain L, gain R. CH7-8 has six controls from 21 with a single gain, making 27
     * in all.
     */
    private static final int[] bandControlIds = {
            R.id.sbll_ch12_hpf_freq,
            R.id.sbll_ch12_hpf_slope,
            R.id.sbll_ch12_lpf_freq,
            R.id.sbll_ch12_lpf_slope,
            R.id.sbll_ch12_phase,
            R.id.sbll_ch12_gain_l,
            R.id.sbll_ch12_gain_r,

            R.id.sbll_ch34_hpf_freq,
            R.id.sbll_ch34_hpf_slope,
            R.id.sbll_ch34_lpf_freq,
            R.id.sbll_ch34_lpf_slope,
            R.id.sbll_ch34_phase,
            R.id.sbll_ch34_gain_l,
            R.id.sbll_ch34_gain_r,

            R.id.sbll_ch56_hpf_freq,
            R.id.sbll_ch56_hpf_slope,
            R.id.sbll_ch56_lpf_freq,
            R.id.sbll_ch56_lpf_slope,
            R.id.sbll_ch56_phase,
            R.id.sbll_ch56_gain_l,
            R.id.sbll_ch56_gain_r,

            R.id.sbll_ch78_hpf_freq,
            R.id.sbll_ch78_hpf_slope,
            R.id.sbll_ch78_lpf_freq,
            R.id.sbll_ch78_lpf_slope,
            R.id.sbll_ch78_phase,
            R.id.sbll_ch78_gain,
    };
    private int channelGroup = 0; // 当前显示的channel组，0表示ch1-2, 1表示ch3-4, 2表示ch5-6, 3表示ch7-8

    /**
     * Steps channelGroup down or up by one and redraws; a click on any other view returns without
     * a redraw.
     */
    private View.OnClickListener stepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == subButton) {
                // At group 0, sub does nothing. On hardware codes 177, 180 and 183 group 2 is
                // skipped, so sub from group 3 lands on 1.
                if (channelGroup > 0) {
                    channelGroup--;
                    int hwCode = SystemState.getInstance().getHwCode();
                    if (hwCode == 177 || hwCode == 180 || hwCode == 183) {
                        if (channelGroup == 2) channelGroup--;
                    }
                }
            } else if (view == addButton) {
                // Add skips group 2 on the same hardware codes and stops at 3: from 1 it goes to
                // 3, and from 3 it stays at 3.
                channelGroup++;
                int hwCode = SystemState.getInstance().getHwCode();
                if (hwCode == 177 || hwCode == 180 || hwCode == 183) {
                    if (channelGroup == 2) channelGroup++;
                }
                if (channelGroup >= 4) {
                    channelGroup = 3;
                }
            } else {
                return;
            }
            refreshDisplay();
        }
    };

    /**
     * Only onValueChanged acts. It finds the widget's index in bandControls and uses that index
     * for the clamp, the stored value and the packet.
     */
    StepBtnLinerLayout.OnValueChangeListener valueChangeListener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueClick(StepBtnLinerLayout stepBtnLinearLayout) {
        }

        @Override
        public void onValueChanged(int value, String str, String[] strArr, StepBtnLinerLayout widget) {
            int partner;
            for (int i = 0; i < bandControls.length; i++) {
                if (widget == bandControls[i]) {
                    switch (i) {
                        case 0: // CH1-2 HPF freq
                            // An HPF frequency above the LPF frequency is pulled down to it; for
                            // example, LPF 10 and HPF 12 stores 10. An LPF of 29 or more sets no
                            // limit.
                            partner = SystemState.getInstance().xoverValues[2];
                            if (partner < 29 && value >= partner+1) {
                                value = partner;
                            }
                            break;
                        case 2: // CH1-2 LPF freq
                            partner = SystemState.getInstance().xoverValues[0];
                            // An LPF frequency below a non-zero HPF frequency is raised to it; for
                            // example, HPF 5 and LPF 3 stores 5. An HPF of 0 sets no limit.
                            if ((partner > 0 && value <=  partner -1)) {
                                value = partner;
                            }
                            break;

                        // CH3-4 and CH5-6 repeat the CH1-2 rules with every index shifted by 7 and
                        // by 14.
                        case 7: // CH3-4 HPF freq
                            partner = SystemState.getInstance().xoverValues[9];
                            if (partner < 29 && value >= partner+1) {
                                value = partner;
                            }
                            break;
                        case 9: // CH3-4 LPF freq
                            partner = SystemState.getInstance().xoverValues[7];
                            if ((partner > 0 && value <=  partner -1)) {
                                value = partner;
                            }
                            break;

                        case 14: // CH5-6 HPF freq
                            partner = SystemState.getInstance().xoverValues[16];
                            if (partner < 29 && value >= partner+1) {
                                value = partner;
                            }
                            break;
                        case 16: // CH5-6 LPF freq
                            partner = SystemState.getInstance().xoverValues[14];
                            if ((partner > 0 && value <=  partner -1)) {
                                value = partner;
                            }
                            break;

                        case 21: // CH7-8 HPF freq
                            partner = SystemState.getInstance().xoverValues[23];
                            // CH7-8 caps the HPF through a table keyed on the LPF value rather
                            // than by equality; for example, LPF 3 or 4 caps the HPF at 8. LPF
                            // values outside 0 to 7 set no cap.
                            switch (partner) {
                                case 0: if (value >= 3) value = 3; break;
                                case 1: if (value >= 5) value = 5; break;
                                case 2: if (value >= 6) value = 6; break;
                                case 3: case 4: if (value >= 8) value = 8; break;
                                case 5: if (value >= 9) value = 9; break;
                                case 6: if (value >= 10) value = 10; break;
                                case 7: if (value >= 11) value = 11; break;
                            }
                            break;
                        case 23: // CH7-8 LPF freq
                            partner = SystemState.getInstance().xoverValues[21];
                            // The LPF is floored through a table keyed on the HPF value; for
                            // example, HPF 9 lifts any LPF below 5 to 5. HPF values outside 4 to
                            // 12 set no floor.
                            switch (partner) {
                                case 4: case 5: if (value <= 1) value = 1; break;
                                case 6: if (value <= 2) value = 2; break;
                                case 7: case 8: if (value <= 3) value = 3; break;
                                case 9: if (value <= 5) value = 5; break;
                                case 10: if (value <= 6) value = 6; break;
                                case 11: if (value <= 7) value = 7; break;
                                case 12: if (value <= 8) value = 8; break;

                            }
                            break;
                        default:
                            break;
                    }
                    // The clamped value is stored before the packet is built, so the device gets
                    // the same number the app keeps.
                    SystemState.getInstance().xoverValues[i] = value;

                    DataDecoder.getInstance().sendPacket(
                            PacketBuilder.buildXoverCommand(i, SystemState.getInstance().xoverValues[i])
                    );
                    // The redraw sets the widget back to the stored value, so a clamp shows at
                    // once, and it may hide or show the neighbouring slope control.
                    refreshDisplay();
                }
            }
        }
    };



    public CrossoverFragment2() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Values from xoverValues reach the controls only through refreshDisplay, which this
        // method does not call.
        View inflate = layoutInflater.inflate(R.layout.fragment_xover_db, viewGroup, false);
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void bindViews(View view) {
        subButton = view.findViewById(R.id.btn_channel_sub);
        subButton.setOnClickListener(stepClickListener);

        addButton = view.findViewById(R.id.btn_channel_add);
        addButton.setOnClickListener(stepClickListener);

        ch78Label = view.findViewById(R.id.tv_channel_78);

        channelLayouts = new LinearLayout[4];
        for (int i = 0; i < channelLayouts.length; i++) {
            channelLayouts[i] = view.findViewById(channelLayoutIds[i]);
        }

        // Every control gets the same listener; onValueChanged tells them apart by identity.
        bandControls = new StepBtnLinerLayout[bandControlIds.length];
        for (int i = 0; i < bandControls.length; i++) {
            bandControls[i] = view.findViewById(bandControlIds[i]);
            bandControls[i].setOnValueChangeListener(valueChangeListener);
        }
    }

    /**
     * xoverValues must hold at least as many entries as bandControls (27), or the loop goes out of
     * bounds.
     */
    public void refreshDisplay() {
        // 更新所有控件的显示值
        for (int i = 0; i < bandControls.length; i++) {
            bandControls[i].setValue(SystemState.getInstance().xoverValues[i]);
        }
        updateChannelLabel();
        updateBandVisibility();
    }
    /**
     * Shows only the layout of channelGroup. On hardware codes 177, 180 and 183 the CH5-6 layout
     * is hidden, and the last pair is labelled CH5/CH6 instead of CH7/CH8.
     */
    void updateChannelLabel() {
        int hwCode = SystemState.getInstance().getHwCode();
        // Only the layout at channelGroup stays visible. The others are GONE, so they take no
        // space.
        for (int i = 0; i < channelLayouts.length; i++) {
            channelLayouts[i].setVisibility(i == channelGroup ? View.VISIBLE : View.GONE);
        }
        if (hwCode == 177 || hwCode == 180 || hwCode == 183) {
            // This runs after the loop, so on these hardware codes the CH5-6 layout stays hidden
            // even when channelGroup is 2.
            channelLayouts[2].setVisibility(View.GONE);
            ch78Label.setText("CH5/CH6");
        } else {
            ch78Label.setText("CH7/CH8");
        }
    }

    /**
     * Picks the group whose block of controls holds index; for example, 9 gives 1, and 21 or more
     * gives 3. It does not redraw, so refreshDisplay must follow for the change to show.
     */
    public void setChannelForIndex(int index) {
        channelGroup = index <= 6 ? 0 : (index <= 13 ? 1 : (index <= 20 ? 2 : 3));
    }

    private void updateBandVisibility() {
        int band;
        // 滤波器关闭时隐藏对应的斜率控件
        for (band = 0; band < 27; band++) {
            switch (band) {
                case 0:
                case 7:
                case 14:
                case 21:
                    if (SystemState.getInstance().xoverValues[band] == 0) {
                        bandControls[band+1].setVisibility(View.GONE);
                    } else {
                        bandControls[band+1].setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                case 9:
                case 16:
                    if (SystemState.getInstance().xoverValues[band] == 29) {
                        bandControls[band+1].setVisibility(View.GONE);
                    } else {
                        bandControls[band+1].setVisibility(View.VISIBLE);
                    }
                    break;
                case 23:
                    if (SystemState.getInstance().xoverValues[band] == 19) {
                        bandControls[band+1].setVisibility(View.GONE);
                    } else {
                        bandControls[band+1].setVisibility(View.VISIBLE);
                    }
                    break;
                    default:
                        break;
            }
        }
    }
}
