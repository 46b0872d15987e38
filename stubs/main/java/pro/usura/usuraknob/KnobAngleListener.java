/*
 * Stand-in for the UsuraKnob library's knob listener (pro.usura.usuraknob, a library that no
 * registry here serves), under the name KnobFragment uses: told the knob's angle, in degrees,
 * each time the user turns it.
 */
package pro.usura.usuraknob;

public interface KnobAngleListener {
    void onAngleChanged(float angle);
}
