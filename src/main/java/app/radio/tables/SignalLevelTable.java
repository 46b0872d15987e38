/*
 * Static level data: three tunable int fields and five 40-entry lookup arrays that callers index
 * directly. None of the fields is final, so any code can change them at runtime.
 */
package app.radio.tables;

public class SignalLevelTable {

    public static int maxLevel = 4048;

    public static int defaultLevel = 40;
    public static int stepSize = 8;

    /**
     * Table A is non-decreasing over all 40 entries, running from 10 to 357, and reaches 357 only
     * at index 39.
     */
    public static final int[] levelTableA = new int[] { 10, 40, 60, 80, 90,
            105, 128, 153, 174, 189,
            200, 221, 236, 248, 257,
            265, 272, 278, 284, 289,
            293, 298, 301, 305, 308,
            311, 315, 317, 320, 325,
            329, 334, 337, 341, 342,
            344, 347, 350, 353, 357
    };

    /**
     * Table B matches A through index 16 (272). It then climbs faster and holds 357 from index 32
     * to 39.
     */
    public static final int[] levelTableB = new int[] { 10, 40, 60, 80, 90,
            105, 128, 153, 174, 189,
            200, 221, 236, 248, 257,
            265, 272, 284, 293, 301,
            308, 315, 320, 325, 329,
            334, 337, 341, 344, 347,
            350, 353, 357, 357, 357,
            357, 357, 357, 357, 357
    };

    /**
     * Table C starts lower (5) and rises roughly in steps of 12 from index 10 onward. It reaches
     * 357 at index 29 and stays there.
     */
    public static final int[] levelTableC = new int[] { 5, 12, 20, 30, 43,
            60, 80, 92, 105, 117,
            128, 139, 153, 164, 176,
            189, 200, 212, 224, 236,
            248, 260, 272, 284, 296,
            308, 320, 331, 344, 357,
            357, 357, 357, 357, 357,
            357, 357, 357, 357, 357 };

    /**
     * Table D matches C through index 17 (212), then skips some of C's values, so it reaches 357
     * earlier, at index 27.
     */
    public static final int[] levelTableD = new int[] { 5, 12, 20, 30, 43,
            60, 80, 92, 105, 117,
            128, 139, 153, 164, 176,
            189, 200, 212, 236, 248,
            272, 284, 296, 308, 320,
            331, 344, 357, 357, 357,
            357, 357, 357, 357, 357,
            357, 357, 357, 357, 357 };

    /**
     * Table E reaches 357 at index 28. The trailing comma after the last value is legal Java and
     * adds no entry.
     */
    public static final int[] levelTableE = new int[] { 10, 40, 60, 90, 105,
            128, 153, 174, 221, 236,
            248, 257, 265, 272, 284,
            293, 301, 308, 315, 325,
            329, 334, 337, 341, 344,
            347, 350, 353, 357, 357,
            357, 357, 357, 357, 357,
            357, 357, 357, 357, 357,
    };

}
