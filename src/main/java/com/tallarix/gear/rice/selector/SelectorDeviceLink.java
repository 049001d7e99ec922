/*
 * Keeps a SelectorService and the device whose primary identifier is "services.selector" in step
 * in both directions. A global device listener tracks which such device is current, and that
 * device's numeric "selector.selection" parameter drives attemptSelection on the service. In
 * FollowOn mode, a MostRecentMapping change on the service is written back to that parameter. The
 * constructor adds both listeners and attaches to whatever device can be located at that moment,
 * and close removes them again.
 */
package com.tallarix.gear.rice.selector;

import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceListener;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Bridges the selector service Device with a SelectorService. Input events
 * from the Device will be converted into selections.
 * 
 */
public class SelectorDeviceLink implements PropertyChangeListener {
    /**
     * Compared against getPrimaryIdentifier in device events and passed to locateDevice when
     * looking for a device.
     */
    public static String DEVICE_PRIMARY_ID = "services.selector";

    private SelectorService ss = null;
    /**
     * The device whose parameters are currently being listened to, or null when none is attached.
     */
    private Device selectorDevice;

    /**
     * Forwards every parameter change of the attached device; paramChanged keeps only
     * "selector.selection".
     */
    private ParamListener pcl = new ParamListener() {
        @Override
        public void paramChanged(Param<?> param) {
            SelectorDeviceLink.this.paramChanged(param);
        }
    };

    /**
     * Status changes are ignored, as are events for other identifiers; matching changed and closed
     * events both go to updateSelectorDevice, which tells them apart with isClosed.
     */
    private DeviceListener dl = new DeviceListener() {
        @Override
        public void statusChanged(Device device) {}

        @Override
        public void deviceChanged(Device device) {
            if (device != null) {
                if (DEVICE_PRIMARY_ID.equals(device.getPrimaryIdentifier())) {
                    SelectorDeviceLink.this.updateSelectorDevice(device);
                }
            }
        }

        @Override
        public void deviceClosed(Device device) {
            if (device != null) {
                if (DEVICE_PRIMARY_ID.equals(device.getPrimaryIdentifier())) {
                    SelectorDeviceLink.this.updateSelectorDevice(device);
                }
            }
        }
    };

    public SelectorDeviceLink(final SelectorService ss) {
        Device.getGlobalDeviceListenerManager().addGlobalDeviceListener(dl);
        this.ss = ss;
        this.ss.addPropertyChangeListener(this);
        // locateDevice may return null, in which case nothing is attached until a matching device
        // event arrives.
        updateSelectorDevice(DashboardSettings.getFrameConnectionManager().locateDevice(DEVICE_PRIMARY_ID));
    }

    /**
     * @return the SelectorService that this SelectorDeviceLink is working for
     */
    public SelectorService getSelectorService() {
        return ss;
    }

    /**
     * Undoes the registrations made by the constructor, so the service and device no longer affect
     * each other afterwards.
     */
    public void close() {
        Device.getGlobalDeviceListenerManager().removeGlobalDeviceListener(dl);
        ss.removePropertyChangeListener(this);
        if (selectorDevice != null) {
            selectorDevice.removeAllParamChangeListener(pcl);
        }
    }

    private void updateSelectorDevice(Device d) {
        if (d == null) return;

        // A closed device matters only if it is the attached one. Its listener is removed and the
        // selection cleared, then a replacement is looked up. The recursion stops because
        // selectorDevice is now null, so a closed result is skipped.
        if (d.isClosed()) {
            if (selectorDevice == d) {
                d.removeAllParamChangeListener(pcl);
                ss.attemptSelection(null);
                selectorDevice = null;
                updateSelectorDevice(DashboardSettings.getFrameConnectionManager().locateDevice(DEVICE_PRIMARY_ID));
            }
        } else {
            // Receiving the same device again does nothing, so repeated deviceChanged events do
            // not add the listener twice.
            if (selectorDevice != d) {
                if (selectorDevice != null) {
                    selectorDevice.removeAllParamChangeListener(pcl);
                }
                selectorDevice = d;
                selectorDevice.addAllParamChangeListener(pcl);
                // The device's current value is applied at once; if the device has no numeric
                // selection parameter, the selection is cleared with null.
                Param<?> selectionParam = selectorDevice.locateParam("selector.selection");
                if (selectionParam instanceof ParamNumber) {
                    paramChanged(selectionParam);
                } else {
                    ss.attemptSelection(null);
                }
            }
        }
    }

    protected void paramChanged(Param<?> p) {
        if ((p instanceof ParamNumber) && p.getOid().toString().equals("selector.selection")) {
            // Only the value at index 0 is used, and intValue drops any fraction, for example a
            // Double 3.7 becomes selection 3.
            int selectionNumber = ((Number) p.getValue(0)).intValue();
            ss.attemptSelection(selectionNumber);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Outside FollowOn mode, changes on the service never reach the device.
        if(this.ss.getFollowMode() != SelectorService.SelectionMode.FollowOn){
            return;
        }
        if ((selectorDevice != null) && "MostRecentMapping".equals(evt.getPropertyName())) {
            SelectorService.Mapping m = this.ss.getMostRecentMapping();
            if (m != null) {
                Param<?> selection = selectorDevice.locateParam("selector.selection");
                if (selection instanceof ParamNumber) {
                    Number n = (Number) selection.getValue(0);
                    // Writes only when the value differs, so a value that already matches, such as
                    // one that just came from the device, is not requested again.
                    if (n.intValue() != m.getId()) {
                        try {
                            // The change is requested at index 0; an encoding failure is printed
                            // and the device keeps its old value.
                            selection.requestChange(Integer.valueOf(m.getId()), 0);
                        } catch (ParameterEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
