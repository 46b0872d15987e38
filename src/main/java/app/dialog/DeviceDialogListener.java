package app.dialog;

/**
 * Receives the MAC address of the device picked in BtDeviceDialog, or the request to turn
 * location on, which the LE scan needs.
 */
public interface DeviceDialogListener {
    /**
     * Receives the MAC address of the row tapped in BtDeviceDialog.
     */
    void onDeviceSelected(String address);
    /**
     * The LE scan needs location turned on, so the host is asked to enable it.
     */
    void onEnableLocation();
}
