/*
 * Callback with no arguments; fire is called without any data.
 */
package app.callback;

public interface ErrorCallback {
     void fire();
}
