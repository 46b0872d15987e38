/*
 * Keeps radio tuning state as public int fields, next to ascending lists of levels and offsets
 * that callers read and write directly with no accessors. The only logic is the constructor. It
 * fills a fixed threshold list and a balance offset list, then copies each of the six int arrays
 * into its matching Integer list in the same order. Later changes to an array do not reach its
 * list, and later changes to a list do not reach its array.
 */
package app.bt.command;

import java.util.ArrayList;

public class RadioState {
    public int gainLevel;

    public int stepIndex;
    public int balanceLevel;
    public int volumeIndex;
    public int minLevel;
    public int maxLevel;
    public int trimLevel;
    public int signalFloor;
    public int signalCeiling;

    public int bandLimit;

public ArrayList<Integer> signalThresholds = new ArrayList<Integer>();
public ArrayList<Integer> balanceOffsets = new ArrayList<Integer>();

public ArrayList<Integer> frequencyValues = new ArrayList<Integer>();
public ArrayList<Integer> balanceValues = new ArrayList<Integer>();
public ArrayList<Integer> volumeValues= new ArrayList<Integer>();

public int defaultIndex = 5;

/**
 * The "Scale" arrays have 15, 7 and 6 entries, and the constructor copies them into
 * frequencyValues, balanceValues and volumeValues.
 */
public int[] frequencyScale = new int[] { 0, 30, 40, 50, 60, 70, 80, 90, 100, 120, 150, 180, 200, 250, 300 };
public int[] balanceScale = new int[] { 0, -5, -10, -15, -20, -25, -30 };
public int[] volumeScale = new int[] { 0, 1, 2, 3, 4, 5 };


/**
 * Unlike frequencyScale, this array has 11 entries and leaves out 40, 50, 70 and 90; balanceTable
 * and volumeTable match their scale arrays.
 */
public int[] frequencyTable = new int[] { 0, 30, 60, 80, 100, 120, 150, 180, 200, 250, 300 };
public int[] balanceTable = new int[] { 0, -5, -10, -15, -20, -25, -30 };
public int[] volumeTable = new int[] { 0, 1, 2, 3, 4, 5  };



public ArrayList<Integer> frequencyEntries = new ArrayList<Integer>();
public ArrayList<Integer> balanceEntries = new ArrayList<Integer>();
public ArrayList<Integer> volumeEntries = new ArrayList<Integer>();


    public RadioState() {

        // Nine ascending thresholds from 1000 to 12500, added in order, so index 0 is the
        // smallest.
        signalThresholds.add(1000);
        signalThresholds.add(1600);
        signalThresholds.add(2500);
        signalThresholds.add(4000);

        signalThresholds.add(5000);
        signalThresholds.add(6300);
        signalThresholds.add(8000);
        signalThresholds.add(10000);
        signalThresholds.add(12500);

        // Adds -5, -4, -3, -2, -1, 0, six entries, so index 5 holds 0.
        for(int i = -5; i <= 0; i++ )
            balanceOffsets.add(i);

        for(int i = 0; i < frequencyScale.length; i++)
            frequencyValues.add(frequencyScale[i]);

        for(int i = 0; i < balanceScale.length; i++)
            balanceValues.add(balanceScale[i]);

        for(int i = 0; i < volumeScale.length; i++)
            volumeValues.add(volumeScale[i]);

        for(int i = 0; i < frequencyTable.length; i++)
            frequencyEntries.add(frequencyTable[i]);

        for(int i = 0; i < balanceTable.length; i++)
            balanceEntries.add(balanceTable[i]);

        for(int i = 0; i < volumeTable.length; i++)
            volumeEntries.add(volumeTable[i]);
    }




}
