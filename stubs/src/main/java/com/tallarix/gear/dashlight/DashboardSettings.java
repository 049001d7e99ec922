/* Stand-in for the host program's settings: the one frame connection manager. */
package com.tallarix.gear.dashlight;

public class DashboardSettings {
    private static final FrameConnectionManager FRAMES = new FrameConnectionManager();

    public static FrameConnectionManager getFrameConnectionManager() { return FRAMES; }
}
