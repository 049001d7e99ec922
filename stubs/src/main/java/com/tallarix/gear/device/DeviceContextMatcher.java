/* Stand-in for the host program: finds the device a panel's product root names. */
package com.tallarix.gear.device;

import com.tallarix.common.oglml.context.IProductRootContext;
import com.tallarix.gear.dashlight.DashboardSettings;

public class DeviceContextMatcher {
    public Device getDevice(IProductRootContext root) {
        return DashboardSettings.getFrameConnectionManager().locateDevice(root.getDeviceIdentifier());
    }
}
