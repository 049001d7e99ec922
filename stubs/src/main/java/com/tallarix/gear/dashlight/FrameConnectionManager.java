/* Stand-in for the host program: the devices it is connected to, by primary identifier, and their
   device classes. */
package com.tallarix.gear.dashlight;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.deviceclasses.DeviceClassManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrameConnectionManager {
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final DeviceClassManager deviceClassManager = new DeviceClassManager(this);

    public Device locateDevice(String primaryId) { return primaryId == null ? null : devices.get(primaryId); }

    public DeviceClassManager getDeviceClassManager() { return deviceClassManager; }

    public void registerDevice(Device d) {
        devices.put(d.getPrimaryIdentifier(), d);
        deviceClassManager.deviceRegistered(d);
    }

    public void unregisterDevice(Device d) {
        devices.remove(d.getPrimaryIdentifier(), d);
        deviceClassManager.deviceUnregistered(d);
    }
}
