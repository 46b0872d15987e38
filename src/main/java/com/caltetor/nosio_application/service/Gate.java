/*
 * Per-gate holder that BTService unlocks, unreadies, closes and resets for each of its eight
 * gates; methods lock the instance.
 */
package com.caltetor.nosio_application.service;

public class Gate {
    synchronized public void reset() {
    }

    synchronized public void setOpen(boolean newOpen) {
    }

    synchronized public void setReady(boolean newReady) {
    }

    synchronized public void setLocked(boolean newLocked) {
    }
}
