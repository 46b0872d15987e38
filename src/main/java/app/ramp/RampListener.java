/*
 * Callback interface that receives each new value a ValueRamp produces.
 */
package app.ramp;

public interface RampListener
{
	public void onValueChanged(int newValue);
}
