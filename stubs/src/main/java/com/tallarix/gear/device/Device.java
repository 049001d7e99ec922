/* Stand-in for the host program's device: identity, status, params by OID, and the listeners told
   of param changes, of init and status, and of closing. A plain device accepts every change request. */
package com.tallarix.gear.device;

import com.tallarix.gear.datasafe.RBACInvisibleDummyGearFrame;
import com.tallarix.gear.param.ArrayParamListener;
import com.tallarix.gear.param.IUpdateSource;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device implements IUpdateSource {
    private static final GlobalDeviceListenerManager GLOBAL = new GlobalDeviceListenerManager();

    private final Map<String, Param<?>> params = new LinkedHashMap<>();
    private final Map<ObjectID, ObjectID[]> aliases = new HashMap<>();
    private final List<ParamListener> paramListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceListener> deviceListeners = new CopyOnWriteArrayList<>();
    private String primaryIdentifier;
    private String longName;
    private int status;
    private String statusText = "OK";
    private volatile boolean closed;
    private volatile boolean initialized;

    /** The slot and frame say where the device sits; the stand-in does not use them. */
    public Device(int slot, RBACInvisibleDummyGearFrame frame) {}

    public static GlobalDeviceListenerManager getGlobalDeviceListenerManager() { return GLOBAL; }

    public String getPrimaryIdentifier() { return primaryIdentifier; }
    public void setPrimaryIdentifier(String id) { primaryIdentifier = id; }
    public String getLongName() { return longName; }
    public void setLongName(String name) { longName = name; }
    public int getStatus() { return status; }
    public String getStatusText() { return statusText; }

    public void setStatus(int status, String statusText) {
        this.status = status;
        this.statusText = statusText;
        notifyStatusChanged();
    }

    public boolean isClosed() { return closed; }

    public void close() {
        closed = true;
        for (DeviceListener l : deviceListeners) l.deviceClosed(this);
        GLOBAL.deviceClosed(this);
    }

    public void addAllParamChangeListener(ParamListener l) { paramListeners.add(l); }
    public void removeAllParamChangeListener(ParamListener l) { paramListeners.remove(l); }
    public void addDeviceListener(DeviceListener l) { deviceListeners.add(l); }
    public void removeDeviceListener(DeviceListener l) { deviceListeners.remove(l); }

    public synchronized void addParam(Param<?> p) { params.put(p.getOid().toString(), p); }
    public synchronized void clearParams() { params.clear(); aliases.clear(); }
    public synchronized void addAliases(ObjectID oid, ObjectID[] a) { aliases.put(oid, a); }
    public synchronized ObjectID[] getAliases(ObjectID oid) { return aliases.get(oid); }

    /** A param, or a field of a struct-array row ("<struct oid>.<row>.<field>"). */
    public synchronized Param<?> locateParam(String oid) {
        Param<?> p = params.get(oid);
        if (p != null) return p;
        for (Param<?> s : params.values()) {
            if (s instanceof ParamStruct && oid.startsWith(s.getOid() + ".")) return ((ParamStruct) s).locateSubParam(oid);
        }
        return null;
    }

    public Param<?> locateParam(int oid) { return locateParam(String.valueOf(oid)); }
    public Param<?> locateParam(ObjectID oid) { return locateParam(oid.toString()); }

    /** The device is its own param tree. */
    public Device getParams() { return this; }

    /** The params in the order they were added; struct rows stay inside their struct param. */
    public synchronized Param<?>[] getOrderedParams(boolean includeSubParams) {
        return params.values().toArray(new Param<?>[0]);
    }

    /** Tells the param listeners; an index below 0 means the whole value changed. */
    public void fireParamChanged(Param<?> p, int index) {
        for (ParamListener l : paramListeners) {
            if (index >= 0 && l instanceof ArrayParamListener) {
                ((ArrayParamListener) l).paramChanged(p, index);
            } else {
                l.paramChanged(p);
            }
        }
    }

    protected void notifyStatusChanged() {
        for (DeviceListener l : deviceListeners) l.statusChanged(this);
        GLOBAL.statusChanged(this);
    }

    protected void doInitDevice() {
        initialized = true;
        for (DeviceListener l : deviceListeners) l.deviceChanged(this);
        GLOBAL.deviceChanged(this);
    }

    public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
        param.setValue(this, newValue, index, Param.UpdateType.SetResponse);
    }

    public boolean rebuildParameter(ObjectID oid) { return false; }

    public ExternalObject getExternalObject(int oid) throws ExternalObjectException {
        return getExternalObject(oid, false);
    }

    public ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException {
        return getExternalObject(oid, storeInCache, false);
    }

    /** A plain device has no external objects. */
    public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
        return null;
    }

    public void reboot() throws IOException {}

    public void refreshAll() { doInitDevice(); }

    public boolean isInitialized() { return initialized; }

    /** Tells the device listeners registered for every device. */
    public static class GlobalDeviceListenerManager implements DeviceListener {
        private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();

        public void addGlobalDeviceListener(DeviceListener l) { listeners.add(l); }
        public void removeGlobalDeviceListener(DeviceListener l) { listeners.remove(l); }

        @Override
        public void statusChanged(Device d) { for (DeviceListener l : listeners) l.statusChanged(d); }

        @Override
        public void deviceChanged(Device d) { for (DeviceListener l : listeners) l.deviceChanged(d); }

        @Override
        public void deviceClosed(Device d) { for (DeviceListener l : listeners) l.deviceClosed(d); }
    }
}
