package app.ui.general;

/**
 * EqSetupFragment's actions, handled by the EQ page that hosts it (EqFragment).
 */
public interface ChannelControlListener {

    /** Frequency table index chosen for the selected band. */
    void onRouterChanged(int router);

    /** Q chosen for the selected band. */
    void onStereoChanged(int selected);

    /** EQ preset (eq_efx entry) chosen. */
    void onHpfChanged(int selected);

    /** Gain chosen for the selected band. */
    void onPeqGainChanged(int selected);

    /** Back button. */
    void onReset();

    /** Button that opens the landscape EQ dialog. */
    void onPhaseFlipped();

    /** Reset of every band. */
    void onClearAll();

    /** Gain of one band set on the chart. */
    void onLevelChanged(int channel, int gain);

    /** Band selected. */
    void onDelayChanged(int channel);
}
