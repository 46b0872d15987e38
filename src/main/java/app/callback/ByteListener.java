/*
 * Callback that receives a byte array; BTService implements it to send bytes to the peripheral.
 */
package app.callback;

public interface ByteListener {
     void onData(byte[] data);
}
