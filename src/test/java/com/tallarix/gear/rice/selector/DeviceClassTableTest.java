/*
 * Drives the device class table service device. It keeps one row of params per device class, named
 * deviceclasses.mapping.N.clazz, selected_device and status, and offers each class's device ids as
 * choices. Devices are offered by building them from JSON with a class name. The test checks that
 * selecting a device sets the preferred mapping in the device class manager, and that the status
 * text and its color follow the selected device. A preferred mapping to an unknown device shows as
 * Missing, and clear_selection empties a row.
 */
package com.tallarix.gear.rice.selector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.ConstraintStringStringChoice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DeviceClassTableTest extends PluginFixture {

    private static Device table() {
        return services("services.deviceclasses");
    }

    /**
     * The device's only param is a string holding the class name, which the table groups devices
     * by, as the Cam and audio rows show.
     */
    private static Device offering(String id, String name, String clazz) throws Exception {
        return device("{\"identifier\": \"" + id + "\", \"name\": \"" + name + "\", \"params\": "
                + "[{\"oid\": \"65303\", \"type\": \"string\", \"value\": [\"" + clazz + "\"]}]}");
    }

    /** Each row as "class|selected device|status". */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        // The loop ends at the first index with no clazz param, so rows are read as numbered
        // without gaps from 0; table() looks the device up again on each call.
        for (int i = 0; table().locateParam("deviceclasses.mapping." + i + ".clazz") != null; i++) {
            String row = "deviceclasses.mapping." + i + ".";
            rows.add(value(table(), row + "clazz") + "|" + value(table(), row + "selected_device") + "|"
                    + value(table(), row + "status"));
        }
        return rows;
    }

    private static String[] choices(int row) {
        ConstraintStringStringChoice c = (ConstraintStringStringChoice) table()
                .locateParam("deviceclasses.mapping." + row + ".selected_device").getConstraint();
        return Arrays.stream(c.getChoices()).map(NamedChoice::getValueString).toArray(String[]::new);
    }

    private static void request(int row, String field, Object value) throws Exception {
        table().locateParam("deviceclasses.mapping." + row + "." + field).requestChange(value, 0);
    }

    @Test
    void oneRowPerClassWithItsDeviceAndStatus() throws Exception {
        // With no devices offered the table still has one row whose three values are empty text,
        // giving "||".
        assertEquals(List.of("||"), rows());

        offering("camA", "Camera A", "Cam");
        Device camB = offering("camB", "Camera B", "Cam");
        offering("mic1", "Mic", "audio");
        // Status text carries a color in angle brackets; an unassigned row is black, and rows come
        // in the order audio, Cam.
        assertEquals(List.of("audio||Unassigned<#000000>", "Cam||Unassigned<#000000>"), rows());
        assertArrayEquals(new String[] {"camA", "camB"}, choices(1));

        // Picking a device on row 1 sets Cam's preferred mapping, and the row then reports OK in
        // green.
        request(1, "selected_device", "camB");
        assertEquals("camB", DashboardSettings.getFrameConnectionManager().getDeviceClassManager().getPreferredMappings().get("Cam"));
        assertEquals("Cam|camB|OK<#00FF00>", rows().get(1));
        // The text comes from the device's status and the color from its code: 1 gives #FFFF00, 2
        // gives #FF0000, and 3 gives #000000.
        camB.setStatus(1, "Warm");
        assertEquals("Cam|camB|Warm<#FFFF00>", rows().get(1));
        camB.setStatus(2, "Fault");
        assertEquals("Cam|camB|Fault<#FF0000>", rows().get(1));
        camB.setStatus(3, "Odd");
        assertEquals("Cam|camB|Odd<#000000>", rows().get(1));

        // A preferred mapping set straight on the manager to an id no device has adds a Lens row
        // marked Missing in red.
        DashboardSettings.getFrameConnectionManager().getDeviceClassManager().setPreferredMapping("Lens", "lens9");
        assertEquals("Lens|lens9|Missing<#FF0000>", rows().get(2));

        // A new device of a class is offered as a choice of its row.
        offering("camC", "Camera C", "Cam");
        assertArrayEquals(new String[] {"camA", "camB", "camC"}, choices(1));

        // Clearing row 1 returns Cam to Unassigned with no device, while the Lens row is kept.
        request(1, "clear_selection", 1);
        assertEquals(List.of("audio||Unassigned<#000000>", "Cam||Unassigned<#000000>", "Lens|lens9|Missing<#FF0000>"), rows());
    }
}
