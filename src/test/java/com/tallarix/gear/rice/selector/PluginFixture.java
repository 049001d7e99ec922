package com.tallarix.gear.rice.selector;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.datasafe.RBACInvisibleDummyGearFrame;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.rice.tree.DefaultDeviceWrapper;
import com.tallarix.rice.dashboardsuite.DashboardHost;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the plug-in as the host does, once for each test class (each runs in a JVM of its own):
 * the SWT display pumped on a UI thread, the OSGi framework, the activator and the bootstrap
 * component. Tests act from another thread, as device events do.
 */
public abstract class PluginFixture {
    /**
     * These fields are shared by all tests of a class. ActivatorTest replaces host to restart over
     * the same storage.
     */
    protected static Display display;
    protected static File storage;
    protected static DashboardHost host;

    @BeforeAll
    static void startPlugin() throws Exception {
        display = DashboardHost.startDisplay();
        storage = Files.createTempDirectory("host").toFile();
        // A new DashboardHost over this storage directory restores the state saved there.
        host = new DashboardHost(storage);
    }

    @AfterAll
    static void stopPlugin() throws Exception {
        host.stop();
    }

    protected static SelectorService service() {
        return Activator.getDefault().getSelectorService();
    }

    protected static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    protected static Device services(String id) {
        return DashboardSettings.getFrameConnectionManager().locateDevice(id);
    }

    /** Waits until the UI thread has run everything posted to it so far. */
    protected static void drainUi() {
        // This covers only work already posted. Work that other threads post later needs waitFor.
        display.syncExec(() -> {});
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5 s. The final check asserts, so a timeout fails the test
        // with the message.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean(), "condition not reached in 5 s");
    }

    protected static Object value(Device d, String oid) {
        Param<?> p = d.locateParam(oid);
        // Gives null for a missing param instead of failing. Only index 0 is read.
        return p == null ? null : p.getValue(0);
    }

    /** A device the host builds from a JSON payload, registered with the frame connection manager. */
    protected static Device device(String payload) throws Exception {
        // The device's identity comes from the payload's identifier, not from the 0 given here.
        Device d = new Device(0, new RBACInvisibleDummyGearFrame("test", "test"));
        JsonDeviceLink.getDefault().initDevice(d, JsonParserUtils.getDefault().jsonToMap(payload));
        DashboardSettings.getFrameConnectionManager().registerDevice(d);
        return d;
    }

    /** Adds the device to the product tree, which registers it as an identifiable object. */
    protected static void addToTree(Device d) {
        // Test devices go under the "opengear" root.
        TreeParent root = host.getProductTree().getProductTreeRoot("opengear");
        root.addChild(new DefaultDeviceWrapper(root, d));
    }
}
