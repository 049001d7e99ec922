/* Stand-in for the host program: the frame of a device that no user sees or is granted. */
package com.tallarix.gear.datasafe;

public class RBACInvisibleDummyGearFrame {
    private final String name;
    private final String id;

    public RBACInvisibleDummyGearFrame(String name, String id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() { return name + " (" + id + ")"; }
}
