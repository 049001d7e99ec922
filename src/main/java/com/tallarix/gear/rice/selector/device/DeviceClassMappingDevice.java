/*
 * Exposes the device-class manager's preferred mappings as a device whose parameter tree is built
 * from a bundled JSON resource. The constructor subscribes a listener to the manager, loads the
 * tree through initDevice, and registers with the frame connection manager; close undoes the
 * listener and the registration. updateMappings rebuilds the deviceclasses.mapping table rows from
 * the manager's mappings and available classes. It then refreshes each row's device-choice
 * constraint through updateConstraint, which caches the per-class selected_device parameters in
 * preferredDeviceParams until the next rebuild. Edits to a row's selected_device or
 * clear_selection go to the manager instead of being stored; other edits are answered with the
 * current value.
 */
package com.tallarix.gear.rice.selector.device;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.datasafe.RBACInvisibleDummyGearFrame;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.deviceclasses.DeviceClassManager;
import com.tallarix.gear.param.ConstraintStringStringChoice;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceClassMappingDevice extends Device {

    /**
     * Supplies preferred mappings, devices per class and change events; it is set once in the
     * constructor.
     */
    private DeviceClassManager dcm = null;
    /**
     * Reported by isInitialized; it is true only after initDevice has parsed the resource and run
     * doInitDevice without an exception.
     */
    private boolean initFinished = false;
    /**
     * Maps a class name to that row's selected_device parameter; null means stale, and
     * updateMappings resets it before rewriting the table so the next updateConstraint rescans the
     * rows.
     */
    private Map<String, ParamString> preferredDeviceParams = null;

    /**
     * Mapping or status events rebuild the whole table, while a "Devices.<class>" event replaces
     * only that class's choice list, using the event's new value as the class's device array.
     */
    private PropertyChangeListener pcl = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("DeviceMappings".equals(evt.getPropertyName()) || "DeviceStatus".equals(evt.getPropertyName())) {
                updateMappings();
            } else if (evt.getPropertyName().startsWith("Devices.")) {
                // For example, "Devices.Camera" is cut to "Camera" by dropping the 8-character
                // prefix.
                updateConstraint(evt.getPropertyName().substring("Devices.".length()), (Device[]) evt.getNewValue());
            }
        }
    };

    public DeviceClassMappingDevice(DeviceClassManager dcm) {
        super(0, new RBACInvisibleDummyGearFrame("device-class-frame", "device-class-frame"));
        this.dcm = dcm;
        this.dcm.addPropertyChangeListener(pcl);
        
        initDevice();
        
        DashboardSettings.getFrameConnectionManager().registerDevice(this);
    }

    @Override
    public void close() {
        // Mirrors the constructor by detaching the listener and unregistering before the base
        // close runs.
        dcm.removePropertyChangeListener(pcl);
        
        DashboardSettings.getFrameConnectionManager().unregisterDevice(this);
        super.close();
    }

    /**
     * Reloads the parameter tree from deviceclasses.ogjson and fills the mapping table. It ends
     * with a status notification whether loading succeeded or failed, unless the device is already
     * closed.
     */
    public void initDevice() {
        // Cleared first so isInitialized reports false during a reload and after the closed-device
        // early return.
        initFinished = false;
        if (isClosed()) {
            return;
        }
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // If the resource is absent, getResourceAsStream yields null and the read below
            // throws; the catch then leaves initFinished false.
            InputStream is = DeviceClassMappingDevice.class.getResourceAsStream("files/deviceclasses.ogjson");
            byte [] inBytes = new byte[1024];
            // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            int read = is.read(inBytes);
            while (read >= 0) {
                baos.write(inBytes, 0, read);
                read = is.read(inBytes);
            }
            is.close();

            String jsonString = new String(baos.toByteArray(), "UTF-8");
            Map<String,Object> retMap = JsonParserUtils.getDefault().jsonToMap(jsonString);
            // Only a map-valued "payload" entry is handed to JsonDeviceLink to build the tree; any
            // other shape leaves the tree as it was.
            Object payload = retMap.get("payload");
            if (payload instanceof Map<?, ?>) {
                JsonDeviceLink.getDefault().initDevice(this, (Map) payload);
            }
            // The table is filled before initFinished is set and before doInitDevice runs.
            updateMappings();
            initFinished = true;
            doInitDevice();
        } catch (Exception ex) {
            ex.printStackTrace();
            initFinished = false;
        }
        
        notifyStatusChanged();
    }

    /**
     * Builds one choice per device, keyed by primary identifier and labelled with the long name,
     * ordered by NamedChoice's own ordering.
     */
    protected ConstraintStringStringChoice createConstraint(String clazz, Device[] devices) {
        NamedChoice [] choices = new NamedChoice[devices.length];
        for (int i=0; i<choices.length; i++) {
            choices[i] = new NamedChoice(devices[i].getPrimaryIdentifier(), devices[i].getLongName());
        }
        Arrays.sort(choices);
        return new ConstraintStringStringChoice(choices, false);
    }

    /**
     * Replaces the choice constraint on the selected_device parameter of the row whose clazz
     * matches the given class; a class with no row is ignored.
     */
    public void updateConstraint(String clazz, Device[] devices) {
        Map<String, ParamString> subs = preferredDeviceParams;
        // With no cache, every table row is scanned and its clazz string is mapped to its
        // selected_device parameter.
        if (subs == null) {
            subs = new HashMap<String, ParamString>();
            ParamStruct mappings = (ParamStruct) locateParam("deviceclasses.mapping");
            if (mappings != null) {
                ISubParamParent[] values = mappings.getValue();
                if (values != null) {
                    for (ISubParamParent subParent : values) {
                        ISubParam subParam = subParent.getSubParam("clazz");
                        if (subParam != null) {
                            Param<?> p = subParam.getParam();
                            if (p instanceof ParamString) {
                                // If two rows share a clazz, the later row's parameter wins.
                                subs.put(p.getValue(0).toString(), (ParamString) subParent.getSubParam("selected_device").getParam());
                            }
                        }
                    }
                }
            }
            // This is stored even when the table is missing, so an empty map is cached and later
            // calls skip the scan until updateMappings clears it.
            preferredDeviceParams = subs;
        }

        ParamString param = subs.get(clazz);
        if (param != null) {
            param.replaceConstraint(param.getConstraint(), createConstraint(clazz, devices));
        }
    }

    /**
     * Rebuilds the mapping table as a list of row maps (clazz, selected_device, status,
     * clear_selection), writes it as a Report update, then refreshes each listed class's device
     * choices.
     */
    public void updateMappings() {
        // Drops the cached row parameters first, because setValue below replaces the rows they
        // were taken from.
        preferredDeviceParams = null;
        Param<?> mappingParam = locateParam("deviceclasses.mapping");
        if (mappingParam == null) {
            return;
        }
        
        // Records classes that already have a row, so the available-classes pass adds only the
        // missing ones.
        Set<String> listedClasses = new HashSet<String>();
        Map<String, String> deviceMappings = dcm.getPreferredMappings();
        List<Map<String, Object>> values = new LinkedList<Map<String, Object>>();
        for (Map.Entry<String, String> mapping: deviceMappings.entrySet()) {
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("clazz", mapping.getKey());
            value.put("selected_device", mapping.getValue());
            Device d = dcm.getPreferredDevice(mapping.getKey());
            // The status text gets a hex color suffix chosen by getStatus: 0 gives #00FF00, 1
            // gives #FFFF00, 2 gives #FF0000, and any other value keeps #000000. For example,
            // status 1 with text "Busy" yields "Busy<#FFFF00>".
            if (d != null && !d.isClosed()) {
                String statusColor = "#000000";
                switch (d.getStatus()) {
                    case 0:
                        statusColor = "#00FF00";
                        break;
                    case 1:
                        statusColor = "#FFFF00";
                        break;
                    case 2:
                        statusColor = "#FF0000";
                        break;
                }
                value.put("status", d.getStatusText() + "<" + statusColor + ">");
            } else {
                // A mapped class whose preferred device is null or closed is shown as Missing with
                // the #FF0000 suffix.
                value.put("status", "Missing<#FF0000>");
            }
            // Always written as 0; a client write to it is treated by requestParamChange as a
            // clear command.
            value.put("clear_selection", 0);
            listedClasses.add(mapping.getKey());
            values.add(value);
        }
        for (String str: dcm.getAvailableClasses()) {
            // Set.add returns false for a class that is already mapped, so each class gets exactly
            // one row.
            if (listedClasses.add(str)) {
                Map<String, Object> value = new LinkedHashMap<String, Object>();
                value.put("clazz", str);
                value.put("selected_device", "");
                value.put("status", "Unassigned<#000000>");
                value.put("clear_selection", 0);
                values.add(value);
            }
        }
        if (values.isEmpty()) {
            // placeholder row when there are no classes
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("clazz", "");
            value.put("selected_device", "");
            value.put("status", "");
            value.put("clear_selection", 0);
            values.add(value);
        }
        
        // Sorts rows by clazz, ignoring case, so row indices, which requestParamChange uses to
        // find a row's clazz, follow this alphabetical order and not the manager's map order.
        Collections.sort(values, new Comparator<Map<String, Object>>() {

            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                return o1.get("clazz").toString().compareToIgnoreCase(o2.get("clazz").toString());
            }
        });
        
        try {
            // Constraints are refreshed only after the write, because updateConstraint rebuilds
            // its cache from the rows just written; if the write throws an encoding error, no
            // constraint is refreshed.
            mappingParam.setValue(this, values.toArray(), Param.UpdateType.Report);
            for (String str: listedClasses) {
                // Covers unmapped available classes too, but not the placeholder row, whose empty
                // class was never added to the set.
                updateConstraint(str, dcm.getDevices(str));
            }
        } catch (ParameterEncodingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the run of digits just before the last dot, collecting them backwards and then
     * reversing. For example, "deviceclasses.mapping.12.clazz" gives 12; an OID with no digits
     * there makes parseInt throw NumberFormatException.
     */
    private int getIndex(String strOid) {
        int index = strOid.lastIndexOf('.');
        index--;
        StringBuilder sb = new StringBuilder();
        while (index > 0 && Character.isDigit(strOid.charAt(index))) {
            sb.append(strOid.charAt(index));
            index--;
        }
        sb.reverse();
        index = Integer.parseInt(sb.toString());
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Intercepts writes to a mapping row. A selected_device write stores the new value as the
     * class's preferred mapping, and a clear_selection write removes that mapping; neither writes
     * the parameter itself. Any other write, including one to a row whose clazz cannot be found,
     * is answered with the parameter's current value as a SetResponse, so the requested value is
     * not applied.
     */
    @Override
    public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
        String strOid = param.getOid().toString();
        if (strOid.startsWith("deviceclasses.mapping.")) {
            // The row number taken from the OID locates the clazz parameter of the same row.
            int paramIndex = getIndex(strOid);
            if (paramIndex >= 0) {
                Param<?> clazzP = locateParam("deviceclasses.mapping." + paramIndex + ".clazz");
                String clazz = null;
                if (clazzP != null) {
                    clazz = clazzP.getValueAsString();
                }
                if (clazz != null) {
                    if (strOid.endsWith(".selected_device")) {
                        dcm.setPreferredMapping(clazz, newValue.toString());
                        return;
                    } else if (strOid.endsWith(".clear_selection")) {
                        // A null mapping asks the manager to drop the class's preference; the
                        // written clear_selection value itself is ignored.
                        dcm.setPreferredMapping(clazz, null);
                        return;
                    }
                }
            }
        }
        
        ((Param) param).setValue(this, param.getValue(index), index, Param.UpdateType.SetResponse);
    }

    @Override
    public boolean rebuildParameter(ObjectID oid) {
        return false;
    }

    /**
     * Maps fixed IDs to bundled resources: 1 is the device tree XML, 2 and 3 are grid layouts, and
     * 241 and 242 are icon images with status display on. Any other ID, or an IOException during
     * creation, returns null; storeInCache and forceRefresh are never read.
     */
    @Override
    public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
        ExternalObject eo = null;
        try {
            switch (oid) {
                case 1:
                    eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", DeviceClassMappingDevice.class.getResource("files/device_tree.xml"));
                    break;
        
                case 2: // standard ui grid
                    eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", DeviceClassMappingDevice.class.getResource("files/deviceclasses_ui.grid"));
                    break;
        
                case 3: // standard ui grid touch
                    eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", DeviceClassMappingDevice.class.getResource("files/deviceclasses_ui_touch.grid"));
                    break;
        
                case 241: // frame icon
                    eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", DeviceClassMappingDevice.class.getResource("files/frame_icon.png"));
                    ExternalObjectCreator.getDefault().setShowStatus(eo, true);
                    break;
                    
                case 242: // ui icon
                    eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", DeviceClassMappingDevice.class.getResource("files/ui_icon.png"));
                    ExternalObjectCreator.getDefault().setShowStatus(eo, true);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return eo;
    }

    @Override
    public ExternalObject getExternalObject(int oid) throws ExternalObjectException {
        // Delegates with caching off, so all three overloads reach the same switch.
        return getExternalObject(oid, false);
    }

    @Override
    public ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException {
        return getExternalObject(oid, storeInCache, false);
    }

    @Override
    public void reboot() throws IOException {
    }

    /**
     * Reloads everything by rerunning initDevice, then prints the primary identifier to standard
     * output.
     */
    @Override
    public void refreshAll() {
        initDevice();
        System.out.println(getPrimaryIdentifier());
    }

    @Override
    public boolean isInitialized() {
        return initFinished;
    }
}
