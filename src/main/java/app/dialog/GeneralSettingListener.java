package app.dialog;

/**
 * Receives values from GeneralSettingDialog as they change.
 */
public interface GeneralSettingListener {
    public void applyGain(int gain);
    /**
     * The value is in microseconds despite the name.
     */
    public void applyDelayMs(int delayMs);
    public void applyDistance(int cm);
}
