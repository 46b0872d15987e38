/*
 * Shows up to forty equalizer bands, each with a number, a frequency label, a value label and a
 * seek bar, and keeps them in step with the shared SystemState singleton. refreshBands reads the
 * hardware code to pick which rows are visible, which frequency table fills bandFreqIndex, the
 * seek bar range and whether Q editing is allowed, then redraws the bound rows from the stored
 * gains or Q values. User drags are written back into SystemState and sent as packets through
 * DataDecoder. The effect button cycles efxMode, and reset first asks for confirmation through a
 * MessageDialog.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.db.deaf_bonce_application.R;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;
import app.dialog.MessageDialog;
import app.dialog.ConfirmListener;
import app.log.FrequencyFormatter;
import app.radio.tables.SignalLevelTable;

public class EqualizerFragment extends Fragment {

    /**
     * Row layout ids in on-screen order; index i is band i+1, and every per-band array below uses
     * the same index.
     */
    private static final int[] bandLayoutIds = {
        R.id.layout_peq_1, R.id.layout_peq_2, R.id.layout_peq_3, R.id.layout_peq_4,
        R.id.layout_peq_5, R.id.layout_peq_6, R.id.layout_peq_7, R.id.layout_peq_8,
        R.id.layout_peq_9, R.id.layout_peq_10, R.id.layout_peq_11, R.id.layout_peq_12,
        R.id.layout_peq_13, R.id.layout_peq_14, R.id.layout_peq_15, R.id.layout_peq_16,
        R.id.layout_peq_17, R.id.layout_peq_18, R.id.layout_peq_19, R.id.layout_peq_20,
        R.id.layout_peq_21, R.id.layout_peq_22, R.id.layout_peq_23, R.id.layout_peq_24,
        R.id.layout_peq_25, R.id.layout_peq_26, R.id.layout_peq_27, R.id.layout_peq_28,
        R.id.layout_peq_29, R.id.layout_peq_30, R.id.layout_peq_31, R.id.layout_peq_32,
        R.id.layout_peq_33, R.id.layout_peq_34, R.id.layout_peq_35, R.id.layout_peq_36,
        R.id.layout_peq_37, R.id.layout_peq_38, R.id.layout_peq_39, R.id.layout_peq_40};

    /**
     * Number of effect modes the effect button cycles through before wrapping to 0; it starts at
     * 11 and refreshBands sets it to 11 or 9 by hardware code, so the wrap point follows the last
     * refresh.
     */
    private int efxModeCount = 11;

    /**
     * Holds all band rows; made INVISIBLE rather than GONE while an effect mode is active, so it
     * keeps its space in the layout.
     */
    private LinearLayout eqAllLayout;
    /**
     * Parallel per-band arrays indexed by band position; bindViews fills only the first
     * SignalLevelTable.defaultLevel entries.
     */
    private LinearLayout[] bandLayouts;
    private TextView[] bandNumberViews;
    private TextView[] bandFreqViews;
    private TextView[] bandValueViews;
    private SeekBar[] bandSeekBars;
    private TextView efxChartText;
    private Button efxButton;
    private Button resetButton;
    private ToggleButton gainQToggle;
    private Button chartButton;
    private TextView minLabel;
    private TextView maxLabel;

    /**
     * One dialog at a time: created lazily, and set back to null on dismissal so the next request
     * builds a new one.
     */
    private MessageDialog messageDialog;
    /**
     * Set through setChartListener and cleared in onDestroyView.
     */
    private ChartListener chartListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_eq_vertical, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        chartListener = null;
        super.onDestroyView();
    }

    private void bindViews(View rootView) {
        eqAllLayout = rootView.findViewById(R.id.layout_eq_all);
        efxChartText = rootView.findViewById(R.id.tv_chart_eq_efx);

        // Sized for the 40 ids in bandLayoutIds, while the loop below binds only the first
        // SignalLevelTable.defaultLevel rows.
        bandLayouts = new LinearLayout[40];
        bandNumberViews = new TextView[40];
        bandFreqViews = new TextView[40];
        bandValueViews = new TextView[40];
        bandSeekBars = new SeekBar[40];

        for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
            // Every row reuses the same child ids, so children are looked up inside the row; a
            // lookup on the root would return the first row's views each time.
            bandLayouts[i] = rootView.findViewById(bandLayoutIds[i]);
            bandNumberViews[i] = bandLayouts[i].findViewById(R.id.tv_eq_num);
            // Band numbers are 1-based: index 0 is labelled 1.
            bandNumberViews[i].setText(String.format("%d", i + 1));
            bandFreqViews[i] = bandLayouts[i].findViewById(R.id.tv_eq_freq);
            bandValueViews[i] = bandLayouts[i].findViewById(R.id.tv_eq_value);
            bandSeekBars[i] = bandLayouts[i].findViewById(R.id.seekbar_eq);
            // All bars share one listener, which finds the band by comparing the bar against
            // bandSeekBars.
            bandSeekBars[i].setOnSeekBarChangeListener(seekBarListener);
        }

        efxButton = rootView.findViewById(R.id.btn_eq_efx);
        // The four buttons share clickListener, which tells them apart by view identity.
        efxButton.setOnClickListener(clickListener);
        resetButton = rootView.findViewById(R.id.btn_eq_reset);
        resetButton.setOnClickListener(clickListener);
        gainQToggle = rootView.findViewById(R.id.btn_eq_gain_q);
        gainQToggle.setOnClickListener(clickListener);
        chartButton = rootView.findViewById(R.id.btn_eq_chart);
        chartButton.setOnClickListener(clickListener);
        minLabel = rootView.findViewById(R.id.tv_eq_min);
        maxLabel = rootView.findViewById(R.id.tv_eq_max);
    }

    /**
     * Sets each bound band to gain 18, which updateBandValueDb shows as 0dB, and Q 5, redrawing
     * the bands after each one, then sends the packet from PacketBuilder.buildFirmwareQuery. The
     * redraws send no gain or Q packets, because the seek listener ignores changes that are not
     * from the user.
     */
    private void resetEqualizer() {
        for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
            SystemState.getInstance().eqGains[i] = 18;
            SystemState.getInstance().qValues[i] = 5;
            refreshBands();
        }
        DataDecoder.getInstance().sendPacket(PacketBuilder.buildFirmwareQuery());
    }

    /**
     * Dismisses and forgets the dialog; does nothing when no dialog exists.
     */
    private void dismissDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * requestCode comes back in dialogCallback.onConfirm and says which question was answered. An
     * already added dialog is not shown again; only its code and message are replaced.
     */
    private void showMessageDialog(int requestCode, String message) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog();
            messageDialog.setCallback(dialogCallback);
            // Back presses and outside taps do not close it, so it closes through the callback,
            // which dismisses it.
            messageDialog.setCancelable(false);
        }
        if (!messageDialog.isAdded()) {
            messageDialog.show(getParentFragmentManager(), "message_dialog");
        }
        messageDialog.setRequestCode(requestCode);
        messageDialog.setMessage(message);
    }

    /**
     * Maps a stored gain to seek bar progress. On the narrow models, gain 18 becomes progress 8,
     * the centre of a 0..16 bar, and gain 30 is clamped to 26 and gives 16. On other models the
     * gain is used as the progress directly.
     */
    private void setBandProgress(int position, int dbGain) {
        // These models use a narrower range: gain is clamped to 10..26 and shifted down by 10
        switch (SystemState.getInstance().getHwCode()) {
            case 2:
            case 19:
            case 160:
            case 164:
            case 165:
                if (dbGain > 26) {
                    dbGain = 26;
                } else if (dbGain < 10) {
                    dbGain = 10;
                }
                dbGain -= 10;
                bandSeekBars[position].setProgress(dbGain);
                break;
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
            case 181:
            case 182:
            case 183:
            case 184:
                if (dbGain > 26) {
                    dbGain = 26;
                } else if (dbGain < 10) {
                    dbGain = 10;
                }
                dbGain -= 10;
                bandSeekBars[position].setProgress(dbGain);
                break;
            // Wide range: progress equals the stored gain, on a 0..36 bar.
            default:
                bandSeekBars[position].setProgress(dbGain);
                break;
        }
    }

    /**
     * The index may have just been replaced from a per-model table in refreshBands.
     */
    private void updateBandFreq(int position) {
        bandFreqViews[position].setText(FrequencyFormatter.format(SystemState.getInstance().bandFreqIndex[position]));
    }

    /**
     * Gain is stored offset by 18: a stored 18 reads 0dB, 26 reads 8dB and 0 reads -18dB.
     * updateSeekBar is false during a user drag, so the bar being dragged is not set again.
     */
    private void updateBandValueDb(int position, boolean updateSeekBar) {
        final int dbValue = SystemState.getInstance().eqGains[position] - 18;
        bandValueViews[position].setText(String.format("%ddB", dbValue));
        if (updateSeekBar) {
            setBandProgress(position, SystemState.getInstance().eqGains[position]);
        }
    }

    /**
     * Shows the raw Q value; with the bar's 0..19 range, Q runs from 1 to 20.
     */
    private void updateBandValueLevel(int position, boolean updateSeekBar) {
        bandValueViews[position].setText(String.format("%d", SystemState.getInstance().qValues[position]));
        if (updateSeekBar) {
            // The seek listener stores progress + 1, so the bar shows the stored Q less one.
            bandSeekBars[position].setProgress(SystemState.getInstance().qValues[position] - 1);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Effect button: advances efxMode and wraps to 0 at efxModeCount; with 9 modes, 8 goes
            // to 9 and wraps to 0. It then sends the name and redraws.
            if (view == efxButton) {
                SystemState.getInstance().efxMode++;
                if (SystemState.getInstance().efxMode >= efxModeCount) {
                    SystemState.getInstance().efxMode = 0;
                }
                DataDecoder.sendEqualizerName();
                refreshBands();
            } else if (view == resetButton) {
                // Reset only asks here; dialogCallback performs the reset when request code 0 is
                // confirmed.
                showMessageDialog(0, getResources().getString(R.string.eq_reset_title));
            } else if (view == gainQToggle) {
                // The toggle's checked state has already flipped when onClick runs, so the refresh
                // moves every bar between the Q and gain ranges.
                refreshBands();
            } else if (view == chartButton) {
                // This throws if no listener is set or if it was cleared in onDestroyView.
                chartListener.onChartClicked();
            }
        }
    };

    /**
     * Does not redraw, because setChecked does not fire the click listener, so refreshBands has to
     * follow before the bars change.
     */
    public void uncheckGainQ() {
        gainQToggle.setChecked(false);
    }

    public void setChartListener(ChartListener chartListener) {
        this.chartListener = chartListener;
    }

    /**
     * Redraws the equalizer from SystemState in a fixed order: row visibility and whether Q
     * editing is allowed, then the frequency table, then the effect label and mode count, then
     * each bar's range and value.
     */
    public void refreshBands() {
        // offset is the first hidden row; rows from it to 39 are set GONE.
        int offset = 0;
        int efxMode = 0;
        boolean enableGainQ = true;

        switch (SystemState.getInstance().getHwCode()) {
            // Codes 12 and 4 hide rows 32..39 and disable Q editing; rows 0..31 are not made
            // visible here and keep their current visibility.
            case 12:
            case 4:
                offset = 32;
                for (int i = offset; i < 40; i++) {
                    bandLayouts[i].setVisibility(View.GONE);
                }
                enableGainQ = false;
                break;
            default:
                // Rows are made visible first so a later model can show rows an earlier refresh
                // hid; the inner switch gives the same answer on each pass.
                for (int i = 0; i < 40; i++) {
                    bandLayouts[i].setVisibility(View.VISIBLE);
                    switch (SystemState.getInstance().getHwCode()) {
                        case 161:
                        case 162:
                        case 163:
                        case 176:
                        case 179:
                        case 182:
                            enableGainQ = false;
                            break;
                        default:
                            enableGainQ = true;
                            break;
                    }
                }

                // Hide the bands beyond the count the hardware supports
                switch (SystemState.getInstance().getHwCode()) {
                    case 162:
                        // Code 162 keeps rows 0..31.
                        offset = 32;
                        for (int i = offset; i < 40; i++) {
                            bandLayouts[i].setVisibility(View.GONE);
                        }
                        break;
                    case 160:
                    case 161:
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
                    case 184:
                        // These codes keep rows 0..27.
                        offset = 28;
                        for (int i = offset; i < 40; i++) {
                            bandLayouts[i].setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                    case 19:
                        // Codes 2 and 19 keep rows 0..29; any code not listed keeps all 40.
                        offset = 30;
                        for (int i = offset; i < 40; i++) {
                            bandLayouts[i].setVisibility(View.GONE);
                        }
                        break;
                }
                break;
        }

        // Overwrites bandFreqIndex from a per-model table only when SignalLevelTable.defaultLevel
        // is exactly 40; otherwise the stored indices stay as they are. Codes 4, 12 and 162 share
        // table B.
        switch (SystemState.getInstance().getHwCode()) {
            case 161:
            case 163:
                if (SignalLevelTable.defaultLevel != 40)
                    break;
                for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableE[i];
                }
                break;
            case 2:
            case 19:
                if (SignalLevelTable.defaultLevel != 40)
                    break;
                for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableC[i];
                }
                break;
            case 4:
            case 12:
                if (SignalLevelTable.defaultLevel != 40)
                    break;
                for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableB[i];
                }
                break;
            case 160:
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
            case 184:
                if (SignalLevelTable.defaultLevel != 40)
                    break;
                for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableD[i];
                }
                break;
            case 162:
                if (SignalLevelTable.defaultLevel != 40)
                    break;
                for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableB[i];
                }
                break;
            default:
                if (SignalLevelTable.defaultLevel != 40)
                    break;
                for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableA[i];
                }
                break;
        }

        // efxMode indexes the eq_efx string array directly, so it has to stay below that array's
        // length.
        efxMode = SystemState.getInstance().efxMode;
        efxChartText.setText(getResources()
                .getStringArray(R.array.eq_efx)[efxMode]);
        efxButton.setText(getResources()
                .getStringArray(R.array.eq_efx)[efxMode]);

        // Set after the label is drawn, so it governs the next press of the effect button.
        switch (SystemState.getInstance().getHwCode()) {
            case 177:
            case 178:
            case 180:
            case 181:
            case 183:
            case 184:
                efxModeCount = 11;
                break;
            default:
                efxModeCount = 9;
                break;
        }

        // Mode 0 is the manual equalizer, where Q editing follows the hardware. Any other mode
        // hides the bands behind the effect name and disables the toggle without unchecking it.
        if (efxMode == 0) {
            eqAllLayout.setVisibility(View.VISIBLE);
            efxChartText.setVisibility(View.INVISIBLE);
            if (enableGainQ) {
                gainQToggle.setEnabled(true);
            } else {
                gainQToggle.setEnabled(false);
            }
        } else {
            eqAllLayout.setVisibility(View.INVISIBLE);
            efxChartText.setVisibility(View.VISIBLE);
            gainQToggle.setEnabled(false);
        }

        // setMax runs before each value update because SeekBar clamps progress to the current max;
        // a gain of 30 set while the bar still had the Q max of 19 would land at 19. Rows hidden
        // above are still updated here.
        for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
            updateBandFreq(i);
            if (gainQToggle.isChecked()) {
                bandSeekBars[i].setMax(19);
                updateBandValueLevel(i, true);
            } else {
                // The min and max labels are written only in gain mode, so in Q mode they keep the
                // last dB labels.
                switch (SystemState.getInstance().getHwCode()) {
                    case 2:
                    case 19:
                    case 160:
                    case 164:
                    case 165:
                        bandSeekBars[i].setMax(16);
                        minLabel.setText("-8dB");
                        maxLabel.setText("8dB");
                        break;
                    case 176:
                    case 177:
                    case 178:
                    case 179:
                    case 180:
                    case 181:
                    case 182:
                    case 183:
                    case 184:
                        bandSeekBars[i].setMax(16);
                        minLabel.setText("-8dB");
                        maxLabel.setText("8dB");
                        break;
                    default:
                        bandSeekBars[i].setMax(36);
                        minLabel.setText("-18dB");
                        maxLabel.setText("18dB");
                        break;
                }
                updateBandValueDb(i, true);
            }
        }
    }

    /**
     * Only user drags are handled; the setProgress calls in refreshBands also fire this callback,
     * with fromUser false, and must not resend packets.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Finds the band by bar identity; unbound slots are null and never match.
                for (int i = 0; i < bandSeekBars.length; i++) {
                    if (seekBar == bandSeekBars[i]) {
                        if (gainQToggle.isChecked()) {
                            // Progress 0..19 becomes Q 1..20 and is sent at once with the band's
                            // position.
                            SystemState.getInstance().qValues[i] = progress + 1;
                            DataDecoder.getInstance().sendPacket(
                                PacketBuilder.buildPairCommandF5(
                                    i,
                                    SystemState.getInstance().qValues[i]));
                            updateBandValueLevel(i, false);
                        } else {
                            // Turns progress back into a stored gain, the inverse of
                            // setBandProgress: on the narrow models progress 8 gives 18, which is
                            // 0dB; elsewhere the progress is the gain.
                            switch (SystemState.getInstance().getHwCode()) {
                                case 2:
                                case 19:
                                case 160:
                                case 164:
                                case 165:
                                    SystemState.getInstance().eqGains[i] = progress + 10;
                                    break;
                                case 176:
                                case 177:
                                case 178:
                                case 179:
                                case 180:
                                case 181:
                                case 182:
                                case 183:
                                case 184:
                                    SystemState.getInstance().eqGains[i] = progress + 10;
                                    break;
                                default:
                                    SystemState.getInstance().eqGains[i] = progress;
                                    break;
                            }
                            switch (SystemState.getInstance().getHwCode()) {
                                case 161:
                                case 163:
                                    // These models address bands through IndexTable.indexValues
                                    // instead of the row position.
                                    DataDecoder.getInstance().sendPacket(
                                        PacketBuilder.buildPairCommandFC(
                                            IndexTable.indexValues[i],
                                            SystemState.getInstance().eqGains[i]));
                                    break;
                                default:
                                    DataDecoder.getInstance().sendPacket(
                                        PacketBuilder.buildPairCommandFC(
                                            i,
                                            SystemState.getInstance().eqGains[i]));
                                    break;
                            }
                            // false leaves the bar alone while it is being dragged.
                            updateBandValueDb(i, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    ConfirmListener dialogCallback = new ConfirmListener() {
        @Override
        public void onConfirm(int requestCode, boolean confirmed) {
            // Dismissed first, so the dialog reference is already cleared when the action below
            // runs.
            dismissDialog();
            // Request code 0 is the reset confirmation from the reset button; other codes do
            // nothing.
            switch (requestCode) {
                case 0:
                    if (confirmed) {
                        resetEqualizer();
                    }
                    break;
            }
        }
    };
}
