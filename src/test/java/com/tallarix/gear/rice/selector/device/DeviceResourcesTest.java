/*
 * Checks the external objects of the selector and device-class service devices, and that
 * refreshAll rebuilds their params. Both serve object 1 as XML with a device tree, the cached
 * objects 0xf1 and 0xf2 as PNG images shown with status, and nothing for object 4. Their objects 2
 * and 3 are XML naming their own mapping params, and object 3 carries touch="true". A refresh
 * gives new param objects with the values shown and leaves the device initialized.
 */
package com.tallarix.gear.rice.selector.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.rice.selector.PluginFixture;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DeviceResourcesTest extends PluginFixture {

    /**
     * Fetches the object without caching, checks that its type is "xml" and decodes its bytes as
     * UTF-8.
     */
    private static String text(Device d, int oid) throws Exception {
        ExternalObject eo = d.getExternalObject(oid);
        assertEquals("xml", eo.getType());
        return new String(eo.getData(), StandardCharsets.UTF_8);
    }

    @Test
    void bothDevicesServeTheirFilesAndRebuildTheirParams() throws Exception {
        Device selector = services("services.selector");
        Device classes = services("services.deviceclasses");
        for (Device d : new Device[] {selector, classes}) {
            assertTrue(text(d, 1).contains("<device_tree>"));
            for (int icon : new int[] {0xf1, 0xf2}) {
                ExternalObject eo = d.getExternalObject(icon, true);
                assertEquals("image-data", eo.getType());
                assertTrue(eo.isShowStatus());
                // Bytes 1 to 3 of any PNG file are the ASCII letters "PNG" of the PNG signature,
                // so this checks the data really is PNG.
                assertEquals("PNG", new String(eo.getData(), 1, 3, StandardCharsets.US_ASCII));
            }
            // Object 4 gives null even with a forced refresh.
            assertNull(d.getExternalObject(4, true, true));
        }
        assertTrue(text(selector, 2).contains("db.uiselector.mapping"));
        assertTrue(text(selector, 3).contains("touch=\"true\""));
        assertTrue(text(classes, 2).contains("deviceclasses.mapping"));
        assertTrue(text(classes, 3).contains("touch=\"true\""));

        Param<?> trigger = selector.locateParam("db.uiselector.add_mapping");
        // Sets the trigger to 5 as a report, so the refresh below has a non-default value to
        // replace.
        trigger.setValue(selector, 5, 0, Param.UpdateType.Report);
        selector.refreshAll();
        // A different Param object proves the refresh rebuilt the params and did not just reset
        // the old ones.
        assertNotSame(trigger, selector.locateParam("db.uiselector.add_mapping"));
        assertEquals(0, value(selector, "db.uiselector.add_mapping"));
        // After the rebuild "selector.selection" reads -1.
        assertEquals(-1, value(selector, "selector.selection"));
        assertTrue(selector.isInitialized());

        Param<?> table = classes.locateParam("deviceclasses.mapping");
        classes.refreshAll();
        assertNotSame(table, classes.locateParam("deviceclasses.mapping"));
        // Row 0 of the rebuilt class table reads an empty class.
        assertEquals("", value(classes, "deviceclasses.mapping.0.clazz"));
        assertTrue(classes.isInitialized());
    }
}
