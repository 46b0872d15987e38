/*
 * One equalizer band, given an index, a frequency label and a gain.
 */
package app.model;

public class EqBand {
    public EqBand() {
    }


    public void setLabel(String label)
    {

    }

    public void setValue(int value)
    {

    }

    public void setIndex(int i) {
    }
}
