/*
 * Checks what the bootstrap component sets up. A ProductTreeViewFactory is registered as the
 * default view factory contribution under two keys, and one service device of each kind sits under
 * the "Services" root of the product tree. The test also checks how setProductManager moves these
 * devices to a new manager, ignores null, and on a touch UI builds and registers devices without
 * adding them to the tree.
 */
package com.tallarix.gear.rice.selector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.dashlight.contexts.DefaultParamSource;
import com.tallarix.gear.rice.selector.device.DeviceClassMappingDevice;
import com.tallarix.gear.rice.selector.device.SelectorDevice;
import com.tallarix.gear.rice.selector.uicomponents.ProductTreeViewFactory;
import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.junit.jupiter.api.Test;

class SelectorBootstrapTest extends PluginFixture {

    @Test
    void servicesAreAddedOnceAndReaddedUnderANewRoot() {
        DefaultParamSource.ViewFactory views = DefaultParamSource.getParamSource().getDefaultViewFactory();
        assertTrue(views.getContribution(7, 512) instanceof ProductTreeViewFactory);
        // Both keys return the same factory instance.
        assertSame(views.getContribution(7, 512), views.getContribution(17, 512));

        TreeObject[] services = host.getProductTree().getProductTreeRoot("Services").getChildren();
        assertEquals(2, services.length);
        assertTrue(((IDeviceWrapper) services[0]).getDevice() instanceof SelectorDevice);
        assertTrue(((IDeviceWrapper) services[1]).getDevice() instanceof DeviceClassMappingDevice);
        // Each tree entry wraps the very device the frame connection manager finds under its
        // service id, and the selector device is already initialized.
        assertSame(services("services.selector"), ((IDeviceWrapper) services[0]).getDevice());
        assertSame(services("services.deviceclasses"), ((IDeviceWrapper) services[1]).getDevice());
        assertTrue(services("services.selector").isInitialized());

        SelectorBootstrap bootstrap = (SelectorBootstrap) host.getComponent();
        ProductTreeManager other = new ProductTreeManager();
        // A new manager gets the same wrappers under its Services root, and the old root is left
        // empty.
        bootstrap.setProductManager(other);
        assertArrayEquals(services, other.getProductTreeRoot("Services").getChildren());
        assertEquals(0, host.getProductTree().getProductTreeRoot("Services").getChildren().length);

        // A null manager changes nothing, and the devices stay under the other manager.
        bootstrap.setProductManager(null);
        assertArrayEquals(services, other.getProductTreeRoot("Services").getChildren());

        // On a touch UI the devices are built and registered but not added to the tree.
        System.setProperty("tallarix.touchui", "true");
        ProductTreeManager touch = new ProductTreeManager();
        new SelectorBootstrap().setProductManager(touch);
        assertEquals(0, touch.getProductTreeRoot("Services").getChildren().length);
        // The touch bootstrap builds new devices and registers them under the same ids, so the
        // lookup now returns a different selector device.
        assertTrue(services("services.selector") != ((IDeviceWrapper) services[0]).getDevice());
        assertTrue(services("services.deviceclasses") instanceof DeviceClassMappingDevice);
    }
}
