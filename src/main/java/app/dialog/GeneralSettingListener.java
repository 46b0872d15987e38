package app.dialog;

/**
 * Receives values from GeneralSettingDialog as they change.
 */
public interface GeneralSettingListener {
    public void applyGain(int gain);
    /**
     * The value is in microseconds.
     */
    public void applyDelayUs(int delayUs);
    public void applyDistance(int cm);
}
