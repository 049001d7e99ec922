/* Stand-in for the host program: a choice's value with its display name, ordered by name. */
package com.tallarix.common.util;

public class NamedChoice implements Comparable<NamedChoice> {
    private final String value;
    private final String name;

    public NamedChoice(String value, String name) {
        this.value = value;
        this.name = name;
    }

    /** The value of an int choice. */
    public int getValue() { return Integer.parseInt(value); }
    public String getValueString() { return value; }

    @Override
    public int compareTo(NamedChoice o) { return toString().compareToIgnoreCase(o.toString()); }

    @Override
    public String toString() { return name != null ? name : value; }
}
