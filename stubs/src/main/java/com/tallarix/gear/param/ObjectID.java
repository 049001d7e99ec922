/* Stand-in for the host program's param id: a dotted OID string. */
package com.tallarix.gear.param;

public class ObjectID {
    private final String oid;

    public ObjectID(String oid) { this.oid = oid; }

    /** True for the prefix itself and for any OID below it ("cam" matches "cam.pan"). */
    public boolean matchesPrefix(String prefix) {
        return oid.equals(prefix) || oid.startsWith(prefix + ".");
    }

    @Override
    public boolean equals(Object o) { return o instanceof ObjectID && ((ObjectID) o).oid.equals(oid); }

    @Override
    public int hashCode() { return oid.hashCode(); }

    @Override
    public String toString() { return oid; }
}
