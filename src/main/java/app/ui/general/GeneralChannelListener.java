/*
 * Callbacks GeneralChannelFragment sends with its channel index; isReverse is the phase toggle's
 * checked state after the tap.
 */
package app.ui.general;

/**
 * 通道基础信息回调（输出口选择、延迟等）
 */
public interface GeneralChannelListener {

    void onDelayUnitClicked(int channelIndex);

    void onPhaseChanged(int channelIndex, boolean isReverse);

    void onGainClicked(int channelIndex);

    void onRouterClicked(int channelIndex);
}
