/*
 * When a product tree manager registers, this class adds the selector device and the device class
 * mapping device to that manager's Services root. Each call also registers a new
 * ProductTreeViewFactory with the default view factory under 7 and under 17, both with 512. The
 * two devices are built once and kept, and a later manager whose Services root is a different
 * object gets the existing wrappers re-added. Under a touch UI the wrappers are built but never
 * added to the tree.
 */
package com.tallarix.gear.rice.selector;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.dashlight.contexts.DefaultParamSource;
import com.tallarix.gear.rice.selector.device.DeviceClassMappingDevice;
import com.tallarix.gear.rice.selector.device.SelectorDevice;
import com.tallarix.gear.rice.selector.uicomponents.ProductTreeViewFactory;
import com.tallarix.gear.rice.tree.DefaultDeviceWrapper;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

/**
 * Adds the selector and device class mapping service devices to the product tree.
 * 
 */
public class SelectorBootstrap {

    /**
     * These four fields stay null until the first setProductManager call with a non-null manager,
     * and are then reused by every later call.
     */
    private DeviceClassMappingDevice dcmd = null;
    private SelectorDevice sd = null;
    private DefaultDeviceWrapper sdTreeObj = null;
    private DefaultDeviceWrapper dcmdTreeObj = null;

    public SelectorBootstrap() {}

    public void activate() {}

    public void deactivate() {}

    /**
     * A ProductTreeManager has registered itself with this class. This class should then
     * take advantage of that ProductTreeManager to contribute to the Tree.
     * 
     * @param manager the product tree manager which is registering itself.
     */
    public void setProductManager(ProductTreeManager manager) {
        // A null manager is ignored completely, including the view factory registration.
        if (manager != null) {
            // A new factory is created and registered on every call, even when both devices
            // already exist.
            ProductTreeViewFactory contribution = new ProductTreeViewFactory(manager);
            // register the product tree view factory as a contribution.
            DefaultParamSource.getParamSource().getDefaultViewFactory()
                    .registerContribution(7, 512, contribution);
            DefaultParamSource.getParamSource().getDefaultViewFactory()
                    .registerContribution(17, 512, contribution);

            TreeParent serviceParent = manager.getProductTreeRoot("Services");
            if (sd == null) {
                // Needs the plug-in to be started, because getDefault returns null otherwise and
                // this line would throw a NullPointerException.
                SelectorService ss = Activator.getDefault().getSelectorService();
                ss.init();
                sd = new SelectorDevice(ss);
                sdTreeObj = new DefaultDeviceWrapper(serviceParent, sd);
                if (!UIUtils.isTouchUI()) {
                    serviceParent.addChild(sdTreeObj);
                }
            } else {
                // Reference comparison: the wrapper is re-added only when its parent is not this
                // same TreeParent object.
                if (sdTreeObj.getParent() != serviceParent) {
                    if (!UIUtils.isTouchUI()) {
                        serviceParent.addChild(sdTreeObj);
                    }
                }
            }
            if (dcmd == null) {
                // The mapping device only needs the device class manager, but fetching the
                // selector service here ensures its first-call setup has run. That setup restores
                // the device class manager's saved settings and adds the listener that saves them.
                SelectorService ss = Activator.getDefault().getSelectorService();
                ss.init();
                dcmd = new DeviceClassMappingDevice(DashboardSettings.getFrameConnectionManager()
                        .getDeviceClassManager());
                dcmdTreeObj = new DefaultDeviceWrapper(serviceParent, dcmd);
                if (!UIUtils.isTouchUI()) {
                    serviceParent.addChild(dcmdTreeObj);
                }
            } else {
                if (dcmdTreeObj.getParent() != serviceParent) {
                    if (!UIUtils.isTouchUI()) {
                        serviceParent.addChild(dcmdTreeObj);
                    }
                }
            }
        }
    }
}
