/* Stand-in for the host program's device classes: a device offers the classes named in its
   string-array param 65303; a preferred mapping picks one device per class, and the class device
   presents that device's params. Events: "DeviceMappings", "DeviceStatus" and "Devices.<class>"
   (new value: the class's Device[]). */
package com.tallarix.gear.deviceclasses;

import com.tallarix.gear.dashlight.FrameConnectionManager;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceListener;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamString;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DeviceClassManager {
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final FrameConnectionManager frames;
    private final Map<String, Set<Device>> classes = new TreeMap<>();
    private final Map<String, String> preferred = new LinkedHashMap<>();
    private final Map<String, RetargetDevice> classDevices = new TreeMap<>();

    private final DeviceListener statusListener = new DeviceListener() {
        @Override
        public void statusChanged(Device device) { pcs.firePropertyChange("DeviceStatus", null, device); }

        @Override
        public void deviceChanged(Device device) {}

        @Override
        public void deviceClosed(Device device) {}
    };

    public DeviceClassManager(FrameConnectionManager frames) { this.frames = frames; }

    public void deviceRegistered(Device d) {
        d.addDeviceListener(statusListener);
        for (String clazz : classesOf(d)) {
            synchronized (this) {
                classes.computeIfAbsent(clazz, c -> new LinkedHashSet<>()).add(d);
            }
            classChanged(clazz);
        }
        pcs.firePropertyChange("DeviceStatus", null, d);
    }

    public void deviceUnregistered(Device d) {
        d.removeDeviceListener(statusListener);
        for (String clazz : classesOf(d)) {
            synchronized (this) {
                Set<Device> devices = classes.get(clazz);
                if (devices != null && devices.remove(d) && devices.isEmpty()) classes.remove(clazz);
            }
            classChanged(clazz);
        }
        pcs.firePropertyChange("DeviceStatus", null, d);
    }

    private static String[] classesOf(Device d) {
        Param<?> p = d.locateParam(65303);
        return p instanceof ParamString ? ((ParamString) p).getValue() : new String[0];
    }

    private void classChanged(String clazz) {
        retarget(clazz);
        pcs.firePropertyChange("Devices." + clazz, null, getDevices(clazz));
    }

    private void retarget(String clazz) {
        RetargetDevice rd;
        synchronized (this) {
            rd = classDevices.get(clazz);
        }
        if (rd != null) rd.setTarget(getPreferredDevice(clazz));
    }

    public void restoreSettings(Properties p) {
        synchronized (this) {
            for (String clazz : p.stringPropertyNames()) preferred.put(clazz, p.getProperty(clazz));
        }
        for (String clazz : p.stringPropertyNames()) retarget(clazz);
        pcs.firePropertyChange("DeviceMappings", null, getPreferredMappings());
    }

    public synchronized Properties writeSettings() {
        Properties p = new Properties();
        p.putAll(preferred);
        return p;
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener l) { pcs.addPropertyChangeListener(property, l); }
    public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }
    public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }

    public synchronized Map<String, String> getPreferredMappings() { return new LinkedHashMap<>(preferred); }

    public Device getPreferredDevice(String clazz) {
        String id;
        synchronized (this) {
            id = preferred.get(clazz);
        }
        return frames.locateDevice(id);
    }

    /** The classes that at least one registered device offers. */
    public synchronized Set<String> getAvailableClasses() { return new TreeSet<>(classes.keySet()); }

    public synchronized Device[] getDevices(String clazz) {
        return classes.getOrDefault(clazz, Set.of()).toArray(new Device[0]);
    }

    /** A null device id removes the class's preferred mapping. */
    public void setPreferredMapping(String clazz, String deviceId) {
        synchronized (this) {
            if (deviceId == null) preferred.remove(clazz); else preferred.put(clazz, deviceId);
        }
        retarget(clazz);
        pcs.firePropertyChange("DeviceMappings", null, getPreferredMappings());
    }

    /** The class device; without create, only for a class that a registered device offers or
        that has a preferred mapping. */
    public RetargetDevice getClassDevice(String clazz, boolean create) {
        RetargetDevice rd;
        synchronized (this) {
            if (!create && !preferred.containsKey(clazz) && !classes.containsKey(clazz)) return null;
            rd = classDevices.computeIfAbsent(clazz, RetargetDevice::new);
        }
        rd.setTarget(getPreferredDevice(clazz));
        return rd;
    }
}
