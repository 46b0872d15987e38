/*
 * Static lookup arrays: three groups of eight consecutive codes (13-20, 27-34, 51-58) and three
 * groups of four frequencies. Each frequency group steps by 40, and group B sits 4 above group A,
 * with C 4 above B.
 */
package app.radio.tables;

public class FrequencyTable {

    public static int[] codesA = new int[]{13, 14, 15, 16, 17, 18, 19, 20};
    public static int[] codesB = new int[]{27, 28, 29, 30, 31, 32, 33, 34};
    public static int[] codesC = new int[]{51, 52, 53, 54, 55, 56, 57, 58};

    public static final int[] frequenciesA = new int[] { 1575, 1615, 1655, 1695 };
    public static final int[] frequenciesB = new int[] { 1579, 1619, 1659, 1699 };
    public static final int[] frequenciesC = new int[] { 1583, 1623, 1663, 1703 };
}
