/*
 * Checks the selector device's mapping table in the db.uiselector params. add_mapping adds a row
 * with the smallest free id, and per-row params edit id, name and ui_id or remove the row. A
 * prefix on ui_id sets the mapping type and is shown back, and an empty list shows a placeholder
 * row. follow_on codes map to follow modes in both directions. The service lives for the whole
 * class, so each test ends by removing every mapping to let the next one start empty.
 */
package com.tallarix.gear.rice.selector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.rice.selector.SelectorService.Mapping;
import com.tallarix.gear.rice.selector.SelectorService.Mapping.MappingType;
import com.tallarix.gear.rice.selector.SelectorService.SelectionMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SelectorDeviceTest extends PluginFixture {

    private static Device selector() {
        return services("services.selector");
    }

    /**
     * Each request sets index 0 of the named param on the selector device.
     */
    private static void request(String oid, Object value) throws Exception {
        selector().locateParam(oid).requestChange(value, 0);
    }

    /**
     * The row number indexes a copy of getMappings, so the tests rely on the collection's order
     * matching the order of the mapping rows.
     */
    private static Mapping mapping(int row) {
        return new ArrayList<>(service().getMappings()).get(row);
    }

    @AfterEach
    void removeMappings() {
        for (Mapping m : new ArrayList<>(service().getMappings())) {
            service().removeMapping(m);
        }
    }

    @Test
    void addedMappingsAreEditedAndReportedBack() throws Exception {
        request("db.uiselector.add_mapping", 1);
        // add_mapping acts as a trigger: it adds a row and reads back 0, ready for the next
        // request.
        assertEquals(0, value(selector(), "db.uiselector.add_mapping"));
        request("db.uiselector.add_mapping", 1);
        // The two added rows take ids 0 and 1, the smallest free ids in turn.
        assertEquals(0, value(selector(), "db.uiselector.mapping.0.id"));
        assertEquals(1, value(selector(), "db.uiselector.mapping.1.id"));

        // The "File:" prefix sets type File and is stripped from the stored UI id, but the param
        // shows it with the prefix.
        request("db.uiselector.mapping.1.ui_id", "File:/tmp/a.grid");
        request("db.uiselector.mapping.1.name", "Panel A");
        assertEquals(MappingType.File, mapping(1).getMappingType());
        assertEquals("/tmp/a.grid", mapping(1).getUIID());
        assertEquals("File:/tmp/a.grid", value(selector(), "db.uiselector.mapping.1.ui_id"));
        assertEquals("Panel A", value(selector(), "db.uiselector.mapping.1.name"));

        // A new id is applied to the mapping itself, so getMappingById(5) finds it.
        request("db.uiselector.mapping.0.id", 5);
        assertEquals(5, value(selector(), "db.uiselector.mapping.0.id"));
        assertEquals(mapping(0), service().getMappingById(5));

        // Removing row 0 moves the remaining mapping up, so row 0 now shows Panel A.
        request("db.uiselector.mapping.0.remove", 1);
        assertEquals(1, service().getMappings().size());
        assertEquals("Panel A", value(selector(), "db.uiselector.mapping.0.name"));
    }

    @Test
    void addTakesTheSmallestFreeId() throws Exception {
        SelectorService ss = service();
        for (int id : new int[] {0, 1, 3}) {
            ss.addMapping(new Mapping(ss, id, "", "", MappingType.Unknown));
        }
        request("db.uiselector.add_mapping", 1);
        // With ids 0, 1 and 3 taken, the added mapping gets 2 and sits at row 3, after the others,
        // not at its id's place.
        assertEquals(2, mapping(3).getId());
    }

    @Test
    void uiIdPrefixesSetTheMappingType() throws Exception {
        request("db.uiselector.add_mapping", 1);
        request("db.uiselector.mapping.0.ui_id", "URL:http://localhost/p.html");
        assertEquals(MappingType.URL, mapping(0).getMappingType());
        assertEquals("http://localhost/p.html", mapping(0).getUIID());
        assertEquals("URL:http://localhost/p.html", value(selector(), "db.uiselector.mapping.0.ui_id"));

        // Text with no known prefix gives IdentifiableObject and is shown back as it was.
        request("db.uiselector.mapping.0.ui_id", "cam.1");
        assertEquals(MappingType.IdentifiableObject, mapping(0).getMappingType());
        assertEquals("cam.1", value(selector(), "db.uiselector.mapping.0.ui_id"));
    }

    @Test
    void thePlaceholderRowOfAnEmptyListBecomesAMapping() throws Exception {
        // An empty list still shows row 0 with empty values; editing its name creates a real
        // mapping with id 0.
        assertEquals("", value(selector(), "db.uiselector.mapping.0.name"));
        request("db.uiselector.mapping.0.name", "First");
        assertEquals(1, service().getMappings().size());
        assertEquals("First", mapping(0).getName());
        assertEquals(0, mapping(0).getId());
    }

    @Test
    void followOnSetsTheModeAndIsReportedBack() throws Exception {
        List<SelectionMode> modes = new ArrayList<>();
        for (int code : new int[] {0, 1, 2}) {
            // Codes 0, 1 and 2 give FollowOff, FollowOn and AutoSelect, and each code is read back
            // unchanged.
            request("db.uiselector.follow_on", code);
            modes.add(service().getFollowMode());
            assertEquals(code, value(selector(), "db.uiselector.follow_on"));
        }
        assertEquals(List.of(SelectionMode.FollowOff, SelectionMode.FollowOn, SelectionMode.AutoSelect), modes);
        // A mode set on the service is shown on the device as its code, and mode changes never
        // create mappings.
        service().setFollowMode(SelectionMode.FollowOn);
        assertEquals(1, value(selector(), "db.uiselector.follow_on"));
        assertTrue(service().getMappings().isEmpty());
    }
}
