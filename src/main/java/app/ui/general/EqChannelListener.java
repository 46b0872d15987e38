/*
 * Callbacks for EqChannelFragment's label taps and gain seek bar moves, which report raw progress
 * from 0 to 16.
 */
package app.ui.general;

/**
 * EQ 组件回调接口
 */
public interface EqChannelListener {

    void onFreqClicked(int index);

    void onGainClicked(int channelIndex);

    void onGainChanged(int channelIndex, int value);

    void onQClicked(int channelIndex);
}
