/*
 * Receives title-bar clicks as an event code plus the connect toggle's new checked state.
 */
package app.ui.general;

public interface TitleBarListener {
    void onTitleBarClick(int eventCode, boolean checked);
}
