/*
 * Callbacks from the equalizer dialog: reset, effect mode change, and band gain change.
 */
package app.dialog;

public interface EqDialogListener {

    void onReset();

    void onEfxChanged();

    void onBandChanged(int index, int value);
}
