/* Stand-in for the host program: a product tree object that wraps a device. */
package com.tallarix.gear.rice.tree;

import com.tallarix.gear.device.Device;

public interface IDeviceWrapper {
    Device getDevice();
}
