/*
 * Event codes that TitleBarFragment passes to TitleBarListener, plus an onAction callback.
 */
package app.ui.general;

public interface TitleBarCallback {
    final static int CLICK_BACK = 0;
    final static int CLICK_BT = 1;
    final static int CLICK_VOL = 2;

    void onAction();
}
