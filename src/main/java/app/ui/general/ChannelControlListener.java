package app.ui.general;

/**
 * EqSetupFragment's actions, handled by the EQ page that hosts it (EqFragment).
 */
public interface ChannelControlListener {

    /** Frequency table index chosen for the selected band. */
    void onFreqChanged(int freqIndex);

    /** Q chosen for the selected band. */
    void onQChanged(int q);

    /** EQ preset (eq_efx entry) chosen. */
    void onPresetChanged(int preset);

    /** Gain chosen for the selected band. */
    void onPeqGainChanged(int selected);

    /** Back button. */
    void onBack();

    /** Button that opens the landscape EQ dialog. */
    void onEqLandClicked();

    /** Reset of every band. */
    void onClearAll();

    /** Gain of one band set on the chart. */
    void onLevelChanged(int channel, int gain);

    /** Band selected. */
    void onBandSelected(int channel);
}
