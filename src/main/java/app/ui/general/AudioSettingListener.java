package app.ui.general;

/**
 * 音频设置页的回调
 */
public interface AudioSettingListener  {
    /**
     * Called with the tab's mode value, which is one of 1, 2, 4 or 5.
     */
    void onSourceChanged(int mode);  // 当前 Tab 模式
    void onAction();
}
