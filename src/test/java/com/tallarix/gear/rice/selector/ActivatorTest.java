/*
 * Checks that the selector service's state survives a host restart. Mappings, the follow mode and
 * the preferred device class mapping are written to files in the plug-in's state location as they
 * change. A new DashboardHost over the same storage reads them back. With no files yet, the
 * service starts in AutoSelect with no mappings.
 */
package com.tallarix.gear.rice.selector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.rice.selector.SelectorService.Mapping;
import com.tallarix.gear.rice.selector.SelectorService.Mapping.MappingType;
import com.tallarix.gear.rice.selector.SelectorService.SelectionMode;
import com.tallarix.rice.dashboardsuite.DashboardHost;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ActivatorTest extends PluginFixture {

    @Test
    void settingsAreSavedOnEveryChangeAndRestoredByANewStart() throws Exception {
        SelectorService ss = service();
        File dir = Activator.getDefault().getStateLocation().toFile();
        // No settings file yet: defaults, no error.
        assertFalse(new File(dir, "mappings.properties").exists());
        assertEquals(SelectionMode.AutoSelect, ss.getFollowMode());
        assertTrue(ss.getMappings().isEmpty());

        ss.addMapping(new Mapping(ss, 4, "Camera", "cam.1", MappingType.IdentifiableObject));
        ss.addMapping(new Mapping(ss, 7, "Panel", "/tmp/p.grid", MappingType.File));
        // A mapping with null name and UI id checks that nulls come back as nulls, as the last two
        // assertions require.
        ss.addMapping(new Mapping(ss, 9, null, null, MappingType.Unknown));
        ss.setFollowMode(SelectionMode.FollowOn);
        // The device class preference goes to deviceclasses.properties, one key per class with the
        // device id as value, and is read here straight from the file before any restart.
        DashboardSettings.getFrameConnectionManager().getDeviceClassManager().setPreferredMapping("cam", "cam.1");
        Properties classes = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dir, "deviceclasses.properties"))) {
            classes.load(in);
        }
        assertEquals("cam.1", classes.getProperty("cam"));

        // A new host over the same storage directory stands for a restart; the service must be a
        // new instance, so restored values can only come from the saved files.
        host.stop();
        host = new DashboardHost(storage);
        SelectorService restored = service();
        assertTrue(restored != ss);
        assertEquals(SelectionMode.FollowOn, restored.getFollowMode());
        // The restored mappings keep the order they were added in, ids 4, 7 and then 9, which the
        // index-based assertions rely on.
        List<Mapping> mappings = new ArrayList<>(restored.getMappings());
        assertEquals(3, mappings.size());
        assertEquals(4, mappings.get(0).getId());
        assertEquals("cam.1", mappings.get(0).getUIID());
        assertEquals(MappingType.IdentifiableObject, mappings.get(0).getMappingType());
        assertEquals(7, mappings.get(1).getId());
        assertEquals("/tmp/p.grid", mappings.get(1).getUIID());
        assertEquals(MappingType.File, mappings.get(1).getMappingType());
        assertEquals(null, mappings.get(2).getName());
        assertEquals(null, mappings.get(2).getUIID());
    }
}
