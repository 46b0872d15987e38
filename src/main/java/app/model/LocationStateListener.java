/*
 * Callback that gets true when GPS or network location is on.
 */
package app.model;

public interface LocationStateListener {
    void onStateChanged(boolean enabled);
}
