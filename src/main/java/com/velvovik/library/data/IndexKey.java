/*
 * Value key made of an index, a label and an active flag. Both equals and hashCode use all three,
 * so keys built from the same values match in hash-based collections.
 */
package com.velvovik.library.data;

public class IndexKey {

    private int index;
    private String label;
    private boolean active;

    public IndexKey(int index, String label, boolean active) {
        this.index = index;
        this.label = label;
        this.active = active;
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof IndexKey)) {
            return false;
        }

        IndexKey symbol = (IndexKey) obj;
        // Two null labels count as equal; a null label never equals a non-null one.
        return active == symbol.active && index == symbol.index && (label != null ? label.equals(symbol.label) : symbol.label == null);

    }

    @Override
    public int hashCode() {
        int result = index;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (active ? 1 : 0);
        // Example: index 2, null label, active true gives (2*31+0)*31+1 = 1923.
        return result;
    }
}
