/*
 * Mutable pair of ints with public fields and no equality override.
 */
package app.proxy.model;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
