package app.log;

/**
 * EQ frequency grid and the labels and slot values built from it. A frequency index (as held in
 * the SignalLevelTable level tables, 0..357) picks an entry of frequencies, which run
 * logarithmically from 20 Hz to 20 kHz.
 */
public class FrequencyFormatter {

    /**
     * 358 entries, so valid frequency indexes run from 0 to 357.
     */
    public static final double[] frequencies = new double[358];

    static {
        for (int i = 0; i < frequencies.length; i++) {
            // Index 0 gives 20 and index 357 gives 20000. Each step multiplies by about 1.0195, so
            // after rounding some neighbouring entries near 20 Hz are equal.
            frequencies[i] = Math.round(20.0 * Math.pow(1000.0, i / (double) (frequencies.length - 1)));
        }
    }

    public static double frequencyAt(int idx) {
        // There is no bounds check, so an index outside 0..357 throws
        // ArrayIndexOutOfBoundsException.
        return frequencies[idx];
    }

    /** Index of the grid entry nearest to hz. */
    public static int indexOfFrequency(double hz) {
        int best = 0;
        for (int i = 1; i < frequencies.length; i++) {
            // Strict < keeps the lowest index when rounded grid values tie.
            if (Math.abs(frequencies[i] - hz) < Math.abs(frequencies[best] - hz)) {
                best = i;
            }
        }
        return best;
    }

    /** Band label: whole hertz below 1 kHz, then kilohertz, e.g. "63", "2.50K", "12.5K". */
    public static String format(int freqIdx) {
        double freq = frequencyAt(freqIdx);
        if (freq < 1000.0) {
            // The cast drops nothing, because grid values are already whole numbers.
            return String.format("%d", (int) freq);
        } else if (freq < 10000.0) {
            // Uses the default locale, so the decimal separator can be a comma.
            return String.format("%.2fK", freq / 1000.0);
        }
        return String.format("%.1fK", freq / 1000.0);
    }

    /**
     * Slot values hold a level in their low 15 bits and a flag in bit 15; encodeValue and
     * encodeLevel build them, toLevel reads the level back.
     */
    public static int encodeValue(boolean flag, int v) {
        // v is masked to 15 bits, so values above 32767 wrap. For example, encodeValue(true, 5) is
        // 0x8005.
        return (flag ? 0x8000 : 0) | (v & 0x7FFF);
    }

    public static int encodeLevel(double v) {
        // The flag marks a negative level. For example, -3.6 gives 0x8004.
        return encodeValue(v < 0, (int) Math.round(Math.abs(v)));
    }

    public static int toLevel(int slotValue) {
        // The flag bit is dropped, so the sign does not come back.
        return slotValue & 0x7FFF;
    }
}
