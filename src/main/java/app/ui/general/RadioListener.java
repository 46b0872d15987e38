/*
 * Callback a host implements so it can react when the settings button is tapped.
 */
package app.ui.general;

public interface RadioListener {
    void onSettingsClick();
}
