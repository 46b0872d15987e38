/*
 * Holds one slot's integer value, 0 at start, behind synchronized accessors, so a thread reading
 * it sees the latest value written by another.
 */
package com.caltetor.nosio_application.service;

public class SlotState {
    private int value = 0;

    synchronized public void reset() {
    }

    synchronized public int getValue() {
        return value;
    }

    synchronized public void setValue(int newValue) {
        value = newValue;
    }

    synchronized public void setLocked(boolean newLocked) {
    }

    synchronized public void setActive(boolean newActive) {
    }
}
