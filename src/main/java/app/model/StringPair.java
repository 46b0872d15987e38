/*
 * A pair of strings, fixed at construction and read back through getters.
 */
package app.model;

public class StringPair {
    private String second;
    private String first;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
