/*
 * Receives KnobFragment's integer value, computed from the knob angle, on each angle change.
 */
package app.ui.general;

public interface KnobListener {

    void onKnobChanged(int value);
}
