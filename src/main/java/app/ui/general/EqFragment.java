/*
 * Hosts eleven preset radio buttons, a back button, a child EqSetupFragment and an EqLandDialog
 * shown on demand. Clicks on the radios, edits reported by the child through eqListener and edits
 * reported by the dialog through dialogListener write to SystemState (efxMode, eqGains, qValues)
 * and send packets through DataDecoder. Afterwards they refresh the child and the radio checks.
 * selectedChannel is shared state that decides which band Q and gain edits change. bindViews, run
 * from onCreateView, must create eqSetupFragment before attachService, setEffect, applyEq,
 * refreshAll, setChannel or refreshSetup is called.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;
import app.dialog.EqDialogListener;
import app.dialog.EqLandDialog;
import app.log.Logger;
import app.radio.tables.SignalLevelTable;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.service.BTService;

public class EqFragment extends Fragment {
    /**
     * Receives back requests; set by setNavigator and cleared in onDestroyView.
     */
    private Refreshable navigator;
    private RadioButton[] efxRadios;
    private Button backButton;
    private int selectedEffect = 0;
    /**
     * Band index used by onQChanged and onPeqGainChanged, and updated by onBandSelected and
     * setChannel.
     */
    private int selectedChannel;
    private TextView efxLabel;
    private EqLandDialog eqDialog;
    private EqSetupFragment eqSetupFragment;

    /**
     * Eleven ids, one per preset; position i here is efxMode i, and the loops below use the same
     * count of 11.
     */
    private static final int[] efxRadioIds = {
        R.id.rd_efx_1, R.id.rd_efx_2, R.id.rd_efx_3, R.id.rd_efx_4,
        R.id.rd_efx_5, R.id.rd_efx_6, R.id.rd_efx_7, R.id.rd_efx_8,
        R.id.rd_efx_9, R.id.rd_efx_10, R.id.rd_efx_11
    };

    /**
     * Handles both the preset radios and the back button. A radio click sets efxMode to its
     * position, sends the equalizer name, then reloads band frequencies and radio checks through
     * applyEq.
     */
    private View.OnClickListener efxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < 11; i++) {
                if (v == efxRadios[i]) {
                    SystemState.getInstance().efxMode = i;

                    DataDecoder.sendEqualizerName();
                    applyEq();
                }
            }
            // navigator must have been set through setNavigator before back is pressed;
            // onDestroyView sets it to null.
            if (v == backButton) {
                navigator.refresh();
            }

        }
    };

    ChannelControlListener eqListener = new ChannelControlListener() {
        @Override
        public void onFreqChanged(int freqIndex) {

        }

        @Override
        public void onQChanged(int selected) {
            // Uses the channel last set through onBandSelected or setChannel; until then
            // selectedChannel is 0.
            SystemState.getInstance().qValues[selectedChannel] = selected;
            DataDecoder.getInstance().sendPacket(PacketBuilder.buildPairCommandF5(selectedChannel, SystemState.getInstance().qValues[selectedChannel]));

        }

        @Override
        public void onPresetChanged(int selected) {
            SystemState.getInstance().efxMode = selected;
            DataDecoder.sendEqualizerName();
            applyEq();
        }

        // The gain is stored at selectedChannel itself; for codes 161 and 163 only the index
        // placed in the packet is mapped through IndexTable.indexValues. For example,
        // selectedChannel 3 sends indexValues[3] on those codes and 3 elsewhere.
        @Override
        public void onPeqGainChanged(int selected) {
            SystemState.getInstance().eqGains[selectedChannel] = selected;
            switch (SystemState.getInstance().getHwCode()) {
                case 161:
                case 163: {
                    DataDecoder.getInstance().sendPacket(PacketBuilder.buildPairCommandFC(IndexTable.indexValues[selectedChannel], SystemState.getInstance().eqGains[selectedChannel]));
                }
                break;
                default: {
                    DataDecoder.getInstance().sendPacket(PacketBuilder.buildPairCommandFC(selectedChannel, SystemState.getInstance().eqGains[selectedChannel]));
                }
                break;
            }

        }

        @Override
        public void onBack() {
            navigator.refresh();
        }

        @Override
        public void onEqLandClicked() {
            showEqDialog();
        }

        @Override
        public void onClearAll() {
            resetEq();
        }

        // Unlike onPeqGainChanged, the channel comes from the caller and not from selectedChannel.
        @Override
        public void onLevelChanged(int channel, int gain) {
            Logger.log("EQFragment", "onEQLandChange ch: " + channel + "  gain: " + gain);
            // Listed codes store the gain offset by 10, so a reported -3 is kept as 7; other codes
            // store it unchanged.
            switch (SystemState.getInstance().getHwCode()) {
                case 2:
                case 19:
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
                case 184: {
                    SystemState.getInstance().eqGains[channel] = gain + 10;
                }
                break;
                default: {
                    SystemState.getInstance().eqGains[channel] = gain;
                }
                break;
            }

            switch (SystemState.getInstance().getHwCode()) {
                case 161:
                case 163: {
                    DataDecoder.getInstance().sendPacket(PacketBuilder.buildPairCommandFC(IndexTable.indexValues[channel], SystemState.getInstance().eqGains[channel]));
                }
                break;
                default: {
                    DataDecoder.getInstance().sendPacket(PacketBuilder.buildPairCommandFC(channel, SystemState.getInstance().eqGains[channel]));
                }
                break;
            }
            eqSetupFragment.updatePeqGain(channel, true);
        }

        @Override
        public void onBandSelected(int channel) {
            selectedChannel = channel;

        }
    };
    private EqDialogListener dialogListener = new EqDialogListener() {
        @Override
        public void onBandChanged(int channel, int gain) {
            Logger.log("EQFragment", "onEQLandChange ch: " + channel + "  gain: " + gain);
            // This dialog path adds 10 for every hardware code, unlike onLevelChanged.
            SystemState.getInstance().eqGains[channel] = gain + 10;

            switch (SystemState.getInstance().getHwCode()) {
                case 161:
                case 163: {
                    DataDecoder.getInstance().sendPacket(PacketBuilder.buildPairCommandFC(IndexTable.indexValues[channel], SystemState.getInstance().eqGains[channel]));
                }
                break;
                default: {
                    DataDecoder.getInstance().sendPacket(PacketBuilder.buildPairCommandFC(channel, SystemState.getInstance().eqGains[channel]));
                }
                break;
            }
            eqSetupFragment.updatePeqGain(channel, true);
        }

        @Override
        public void onReset() {
            resetEq();
            // eqDialog is non-null here because this listener is attached only in showEqDialog;
            // refresh runs only while the dialog is visible.
            if (eqDialog.isVisible()) {
                eqDialog.refresh();
            }
        }

        @Override
        public void onEfxChanged() {
            DataDecoder.sendEqualizerName();
            applyEq();

        }

    };

    /**
     * Creates the dialog once and reuses it; the isAdded check keeps a second click from showing
     * it while it is already attached.
     */
    private void showEqDialog() {
        if (eqDialog == null) {
            eqDialog = new EqLandDialog();
            eqDialog.setEqListener(dialogListener);
        }
        if (!eqDialog.isAdded()) {
            eqDialog.show(getParentFragmentManager(), "dialog_style");
        }
    }

    /**
     * Sets every band to gain 18 and Q 5 in SystemState, refreshes through applyEq, then sends
     * buildFirmwareQuery.
     */
    private void resetEq() {
        for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
            SystemState.getInstance().eqGains[i] = 18;
            SystemState.getInstance().qValues[i] = 5;
            applyEq();
        }

        DataDecoder.getInstance().sendPacket(PacketBuilder.buildFirmwareQuery());
    }

    /**
     * Checks only the radio whose index equals efxMode, so an efxMode outside 0 to 10 leaves all
     * of them unchecked. Mode 0 hides the label; any other mode shows the eq_efx entry at that
     * index.
     */
    private void refreshEfxSelection() {
        for (int i = 0; i < 11; i++) {
            if (i == SystemState.getInstance().efxMode) {
                efxRadios[i].setChecked(true);
            } else {
                efxRadios[i].setChecked(false);
            }
        }
        if (SystemState.getInstance().efxMode == 0) {
            efxLabel.setVisibility(View.GONE);

        } else {
            efxLabel.setText(getResources().getStringArray(R.array.eq_efx)[SystemState.getInstance().efxMode]);
            efxLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The radio text comes from eq_efx at the same index that efxClickListener stores as efxMode.
     */
    private void bindViews(View view) {
        efxRadios = new RadioButton[11];
        for (int i = 0; i < 11; i++) {
            efxRadios[i] = view.findViewById(efxRadioIds[i]);
            efxRadios[i].setText(getResources().getStringArray(R.array.eq_efx)[i]);
            efxRadios[i].setOnClickListener(efxClickListener);
        }
        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(efxClickListener);

        efxLabel = view.findViewById(R.id.tv_chart_eq_efx);

        // The child already in layout_eq_setup (restored, or kept while the view was made again)
        // is reused; otherwise a new one is added. attachService, setEffect and the other
        // forwarding methods need it to exist first.
        eqSetupFragment = (EqSetupFragment) getChildFragmentManager().findFragmentById(R.id.layout_eq_setup);
        if (eqSetupFragment == null) eqSetupFragment = new EqSetupFragment();
        eqSetupFragment.setActionListener(eqListener);
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!eqSetupFragment.isAdded()) transaction.add(R.id.layout_eq_setup, eqSetupFragment);
        // commit schedules the transaction instead of running it at once, so the child's view may
        // not exist yet when bindViews returns, though the field is already set.
        transaction.commit();

    }

    /**
     * Needs bindViews to have run; also resets the effect to 0 through setEffect.
     */
    public void attachService(BTService btService) {
        eqSetupFragment.attachService(btService);
        setEffect(0);
    }

    public void setNavigator(Refreshable navigator) {
        this.navigator = navigator;
    }

    /**
     * Stores the effect and forwards it to the child's onDeviceEvent.
     */
    public void setEffect(int effect) {
        selectedEffect = effect;
        eqSetupFragment.onDeviceEvent(effect);
    }

    /**
     * Only when SignalLevelTable.defaultLevel is 40 does the loop copy band frequency indexes,
     * picking one of five tables by hardware code. With any other band count bandFreqIndex keeps
     * its values. Both refresh calls run either way.
     */
    public void applyEq() {
        for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {

            // band frequencies are only reloaded for the 40-band layout
            if (SignalLevelTable.defaultLevel == 40) {
                switch (SystemState.getInstance().getHwCode()) {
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
                    case 184: {
                        SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableD[i];

                    }
                    break;

                    case 2:
                    case 19: {
                        SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableC[i];
                    }
                    break;
                    case 4:
                    case 12: {
                        SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableB[i];
                    }

                    break;
                    case 162: {
                        SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableB[i];
                    }
                    break;
                    case 161:
                    case 163: {
                        SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableE[i];

                    }
                    break;
                    default: {
                        SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableA[i];

                    }
                }
            }
        }
        eqSetupFragment.refreshBandVisibility();
        refreshEfxSelection();
    }

    public void refreshAll() {
        refreshEfxSelection();
        eqSetupFragment.refreshBandVisibility();
    }

    /**
     * Later Q and gain edits from the child target this channel.
     */
    public void setChannel(int channel) {
        selectedChannel = channel;
        eqSetupFragment.scrollToPeq(channel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eq, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropped with the view; it must be set again through setNavigator once a new view exists.
        navigator = null;
        super.onDestroyView();
    }

    /**
     * Forwards to the child, so bindViews must have run first.
     */
    public void refreshSetup() {
        eqSetupFragment.setupChartData();
    }
}
