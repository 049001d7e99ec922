/*
 * Checks the path from the selector device's selector.selection param to the workbench. A
 * requested id picks the mapping with that id, activates its editor and is reported as
 * LastSelection, while an unknown or null id clears the mapping. In FollowOn a mapping chosen in
 * the workbench is written back to the device, and AutoSelect ignores device requests. The second
 * test uses a device built with the selector's identifier. It checks that this device drives
 * selections, that closing it clears them, and that after the local selector closes, requests no
 * longer take effect.
 */
package com.tallarix.gear.rice.selector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.rice.selector.SelectorService.Mapping;
import com.tallarix.gear.rice.selector.SelectorService.Mapping.MappingType;
import com.tallarix.gear.rice.selector.SelectorService.SelectionMode;
import com.tallarix.rice.graphnav.CustomPanelEditorUI;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The second test replaces the selector device, so the tests run in name order. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class SelectionTest extends PluginFixture {

    /**
     * The request is handled off the test thread, so callers wait with waitFor or drainUi before
     * checking.
     */
    private static void select(Device d, int id) throws Exception {
        d.locateParam("selector.selection").requestChange(id, 0);
    }

    @Test
    void aSelectionOnTheSelectorDeviceRevealsItsMapping() throws Exception {
        SelectorService ss = service();
        Device selector = services("services.selector");
        // Absolute paths are used because the editors are built from the UI ids, and editors are
        // matched to mappings by path.
        Mapping a = new Mapping(ss, 3, "A", new File("/tmp/sel-a.grid").getAbsolutePath(), MappingType.File);
        Mapping b = new Mapping(ss, 5, "B", new File("/tmp/sel-b.grid").getAbsolutePath(), MappingType.File);
        ss.addMapping(a);
        ss.addMapping(b);
        CustomPanelEditorUI editorA = new CustomPanelEditorUI(new File(a.getUIID()), new GridPanel(null));
        CustomPanelEditorUI editorB = new CustomPanelEditorUI(new File(b.getUIID()), new GridPanel(null));
        page().openEditor(editorA);
        page().openEditor(editorB);
        ss.setFollowMode(SelectionMode.FollowOn);
        drainUi();
        List<Object> lastSelections = new CopyOnWriteArrayList<>();
        // A copy-on-write list lets the listener add on the UI thread while the test thread reads.
        ss.addPropertyChangeListener("LastSelection", e -> lastSelections.add(e.getNewValue()));

        select(selector, 3);
        waitFor(() -> ss.getMostRecentMapping() == a);
        assertSame(editorA, page().getActiveEditor());
        // Exactly one LastSelection event is reported, carrying the requested id 3.
        assertEquals(List.of(3), lastSelections);

        // An unknown id clears the most recent mapping.
        select(selector, 99);
        waitFor(() -> ss.getMostRecentMapping() == null);

        // A request made on the UI thread itself is the latest one; a null request clears.
        display.syncExec(() -> ss.attemptSelection(3));
        // syncExec runs the request on the UI thread and waits for it, so the result can be
        // checked at once without waitFor.
        assertSame(a, ss.getMostRecentMapping());
        display.syncExec(() -> ss.attemptSelection(null));
        assertEquals(null, ss.getMostRecentMapping());

        // In FollowOn a new most recent mapping is pushed back to the device.
        page().activate(editorB);
        assertSame(b, ss.getMostRecentMapping());
        // The write-back to the device param is asynchronous and then comes back as LastSelection
        // 5, so both are awaited.
        waitFor(() -> Integer.valueOf(5).equals(value(selector, "selector.selection")));
        waitFor(() -> Integer.valueOf(5).equals(ss.getLastSelection()));

        // AutoSelect drops the request.
        ss.setFollowMode(SelectionMode.AutoSelect);
        select(selector, 3);
        // drainUi lets any posted handling finish; LastSelection staying 5 and mapping b staying
        // shows the request had no effect.
        drainUi();
        assertEquals(5, ss.getLastSelection());
        assertSame(b, ss.getMostRecentMapping());
    }

    @Test
    void closingTheTrackedDeviceClearsTheSelection() throws Exception {
        SelectorService ss = service();
        Mapping a = new Mapping(ss, 8, "A", "cam.8", MappingType.IdentifiableObject);
        ss.addMapping(a);
        ss.setFollowMode(SelectionMode.FollowOn);
        Device selector = services("services.selector");
        // The payload builds a device with the selector's identifier and a selection of 8;
        // refreshAll publishes that value, which selects mapping a, whose id is 8.
        String payload = "{\"identifier\": \"services.selector\", \"params\": "
                + "[{\"oid\": \"selector.selection\", \"type\": \"int\", \"value\": 8}]}";
        Device remote = device(payload);
        remote.refreshAll();
        waitFor(() -> ss.getMostRecentMapping() == a);

        remote.close();
        // Closing that device clears both the most recent mapping and LastSelection.
        waitFor(() -> ss.getMostRecentMapping() == null);
        assertEquals(null, ss.getLastSelection());

        // Once the selector device closes, its link no longer drives selections.
        Device next = device(payload);
        next.refreshAll();
        waitFor(() -> ss.getMostRecentMapping() == a);
        selector.close();
        // No mapping has id 0, so a handled request would have cleared the mapping as id 99 did;
        // it stays a.
        select(next, 0);
        drainUi();
        assertSame(a, ss.getMostRecentMapping());
    }
}
