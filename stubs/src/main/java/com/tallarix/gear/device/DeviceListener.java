/* Stand-in for the host program's device listener. */
package com.tallarix.gear.device;

public interface DeviceListener {
    void statusChanged(Device device);
    void deviceChanged(Device device);
    void deviceClosed(Device device);
}
