/* Stand-in for the host program: the product tree object of a device, identified by the device's
   primary identifier. */
package com.tallarix.gear.rice.tree;

import com.tallarix.gear.device.Device;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

public class DefaultDeviceWrapper extends TreeObject implements IDeviceWrapper, IIdentifiableObject {
    private final Device device;

    public DefaultDeviceWrapper(TreeParent parent, Device device) {
        super(parent);
        this.device = device;
    }

    @Override
    public Device getDevice() { return device; }

    @Override
    public String getPrimaryIdentifier() { return device.getPrimaryIdentifier(); }

    @Override
    public String[] getSecondaryIdentifiers() { return new String[0]; }

    @Override
    public String toString() { return device.getLongName(); }
}
