/*
 * Callback that reports a yes or no answer tagged with the caller's request code.
 */
package app.dialog;

public interface ConfirmListener {
    void onConfirm(int requestCode, boolean result);
}
