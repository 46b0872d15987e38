/*
 * Holds one channel's primary and secondary keys, with -1 meaning unset, and converts slot values
 * to channel codes. BTService sets and clears the keys on key events and treats a channel as bound
 * only when both keys are set.
 */
package com.caltetor.nosio_application.service;

public class KeyMapper {
    private static int initialized = 0;
    private int primaryKey = -1;
    private int secondaryKey = -1;

    public KeyMapper() {
        this.initialized = 0;
    }

    /**
     * Low seven bits give the channel and bit 0x80 the secondary side: 1–6 → 0–5, 7–12 → 0–5
     * secondary, 13–15 → 6–8, 16–18 → 6–8 secondary, 22 → 9, 23 → 137, anything else → 10. E.g. 17
     * → 135.
     */
    public static int encodeKey(int key) {
        return key >= 1 && key <= 6 ? key - 1 :
                (key >= 7 && key <= 12 ? (key - 7) | 0x80 :
                        (key >= 13 && key <= 15 ? key - 13 + 6 :
                                (key >= 16 && key <= 18 ? (key - 16 + 6) | 0x80 :
                                        (key == 22 ? 9 : (key == 23 ? 137 : 10)))));
    }

    public static boolean isInitialized() {
        return initialized != 0;
    }

    public void clearPrimary() {
        primaryKey = -1;
    }

    public void clearSecondary() {
        secondaryKey = -1;
    }

    public int getPrimary() {
        return primaryKey;
    }

    public int getSecondary() {
        return secondaryKey;
    }

    public boolean isBound() {
        return primaryKey != -1 && secondaryKey != -1;
    }

    public void setPrimary(int key) {
        this.primaryKey = key;
    }

    public void setSecondary(int key) {
        this.secondaryKey = key;
    }
}
