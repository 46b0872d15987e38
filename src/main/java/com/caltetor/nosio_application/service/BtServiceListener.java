package com.caltetor.nosio_application.service;

/**
 * Receives BTService's scan and link events on the service's handler thread. MainActivity
 * implements it and hands it to BTService.setDataListener.
 */
public interface BtServiceListener {
    /**
     * Like every callback here, this runs on the service's handler thread, so views must be
     * touched only from the main thread.
     */
    void onStatusChanged(int code);

    /**
     * The service has stopped: after a user disconnect, an idle or ACC-off report, and at the end
     * of every failed connect.
     */
    void onDisconnected();

    void onDataReceived(byte[] data);

    void onWriteStart();

    void onProgress(int progress);

    void onTimeout();

    void onScanStart();

    /**
     * A device seen by the LE scan, reported once per scan.
     */
    void onScanUpdate(String address);

    /**
     * The 5 s scan has ended.
     */
    void onScanOver();

    void onConnecting();

    void onReset();

    void onWriteDone();

    void onReadStart();

    /**
     * A connect failed: connect timeout, no usable characteristics or descriptor, failed service
     * discovery, or a link that dropped a third time. The service stops right after.
     */
    void onConnectFail();

    /**
     * The characteristics are bound and notifications are on.
     */
    void onConnected();

    /**
     * Reports when the service starts or finishes an operation.
     */
    void onBusyChanged(boolean busy);
}
