/*
 * Receives one decoded frame as a MsgType and its int values.
 */
package app.callback;

import app.bt.command.IndexTable.MsgType;

public interface FrameListener {
     void onFrame(MsgType type, int[] values);
}
