/*
 * Checks that, under the FollowOn mode, the producer camA (preferred device for class "cam") is
 * wired to the device of the most recently selected mapping. The values are copied both ways,
 * scaled between the params' ranges, and held back where a param's config says so. The @BeforeEach
 * method makes a fresh producer and sets the preferred mapping and follow mode. Each test then
 * maps a consumer through select, changes params on one side and asserts the other side. device,
 * addToTree, value, waitFor, service and services come from PluginFixture.
 */
package com.tallarix.gear.rice.selector.autowire;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.rice.selector.PluginFixture;
import com.tallarix.gear.rice.selector.SelectorService;
import com.tallarix.gear.rice.selector.SelectorService.Mapping;
import com.tallarix.gear.rice.selector.SelectorService.Mapping.MappingType;
import com.tallarix.gear.rice.selector.SelectorService.SelectionMode;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.graphnav.CustomPanelEditorUI;
import com.tallarix.rice.graphnav.treeobj.GridTreeObject;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AutoWireTest extends PluginFixture {
    /**
     * The producer's cam.gain range of 0..100 differs from the consumer's 0..255, so the wired
     * values the tests expect are scaled. Its cam.mode is the only param marked p.syncwithconsumer
     * false.
     */
    private static final String PRODUCER = """
            {"identifier": "camA", "params": [
              {"oid": "65303", "type": "string", "value": ["cam"]},
              {"oid": "cam.gain", "type": "int", "value": 10, "min": 0, "max": 100},
              {"oid": "cam.mode", "type": "int", "value": 1, "config": {"p.syncwithconsumer": "false"}},
              {"oid": "cam.zoom", "type": "int", "value": 9},
              {"oid": "cam.lock", "type": "int", "value": 0},
              {"oid": "cam.shutter", "type": "int", "value": 0}]}""";
    /**
     * %s is the consumer's identifier, filled in by String.format. The config flags give each
     * param a case to test: consumeoninit on cam.zoom, p.consume false on cam.lock and p.reset on
     * cam.shutter. "name" has no counterpart on the producer.
     */
    private static final String CONSUMER = """
            {"identifier": "%s", "params": [
              {"oid": "65303", "type": "string", "value": ["cam"]},
              {"oid": "cam.gain", "type": "int", "value": 51, "min": 0, "max": 255},
              {"oid": "cam.mode", "type": "int", "value": 7},
              {"oid": "cam.zoom", "type": "int", "value": 0, "config": {"p.consumeoninit": "true"}},
              {"oid": "cam.lock", "type": "int", "value": 0, "config": {"p.consume": "false"}},
              {"oid": "cam.shutter", "type": "int", "value": 0, "config": {"p.reset": "true"}},
              {"oid": "name", "type": "string", "value": "rig"}]}""";

    /**
     * Replaced before every test, so no test sees another's producer values.
     */
    private Device producer;

    @BeforeEach
    void producerOfClassCam() throws Exception {
        producer = device(PRODUCER);
        DashboardSettings.getFrameConnectionManager().getDeviceClassManager().setPreferredMapping("cam", "camA");
        service().setFollowMode(SelectionMode.FollowOn);
    }

    /**
     * The mapping must be added before its id is requested through "selector.selection". The wait
     * holds the caller until the service has taken the selection, so the assertions that follow do
     * not race it.
     */
    private static void select(Mapping m) throws Exception {
        service().addMapping(m);
        services("services.selector").locateParam("selector.selection").requestChange(m.getId(), 0);
        waitFor(() -> service().getMostRecentMapping() == m);
    }

    /**
     * Writes the value as a Report at index 0 with the device itself as the source, as if the
     * device had reported it, instead of issuing a change request.
     */
    private static void set(Device d, String oid, Object value) throws Exception {
        d.locateParam(oid).setValue(d, value, 0, Param.UpdateType.Report);
    }

    @Test
    void theMappedDeviceMirrorsItsClassDevice() throws Exception {
        SelectorService ss = service();
        // The consumer appears in the registry after it is mapped.
        select(new Mapping(ss, 1, "Rig", "rig1", MappingType.IdentifiableObject));
        Device consumer = device(String.format(CONSUMER, "rig1"));
        // Adding the consumer to the tree wires it. The producer's cam.gain takes the consumer's
        // 51 scaled from 0..255 to 0..100: 51 / 255 × 100 = 20.
        addToTree(consumer);

        // On wiring the producer takes the consumer's values, mapped between the ranges, unless
        // the consumer consumes on init or the producer does not sync with the consumer.
        assertEquals(20, value(producer, "cam.gain"));
        // cam.zoom runs the other way: the consumer consumes on init, so it takes the producer's 9
        // in place of its own 0.
        assertEquals(9, value(consumer, "cam.zoom"));
        // The consumer's 7 does not reach the producer, whose cam.mode does not sync with the
        // consumer; the consumer instead shows the producer's 1.
        assertEquals(1, value(consumer, "cam.mode"));

        set(producer, "cam.gain", 50);
        // 50 of 0..100 is 127.5 of 0..255, which the expected 128 shows is rounded up.
        assertEquals(128, value(consumer, "cam.gain"));
        // A change request on the consumer is copied back as well: 255 of 0..255 becomes 100 of
        // 0..100.
        consumer.locateParam("cam.gain").requestChange(255, 0);
        assertEquals(100, value(producer, "cam.gain"));

        set(producer, "cam.lock", 1);
        // The consumer's cam.lock has p.consume false, so the producer's 1 never reaches it.
        assertEquals(0, value(consumer, "cam.lock"));
        set(consumer, "cam.mode", 3);
        // With p.syncwithconsumer false on the producer's cam.mode, the consumer's 3 is not copied
        // back.
        assertEquals(1, value(producer, "cam.mode"));
        // A report whose source is AutowireIgnoreUpdateSource is not forwarded, so the consumer
        // keeps 9.
        producer.locateParam("cam.zoom").setValue(AutowireIgnoreUpdateSource.getIgnoreSource(), 4, 0, Param.UpdateType.Report);
        assertEquals(9, value(consumer, "cam.zoom"));

        // A change of the consumer that keeps its classes keeps the wiring, and no param is reset;
        // a changed class list unwires the class, and a p.reset param is reset to 0.
        set(consumer, "cam.shutter", 6);
        assertEquals(6, value(producer, "cam.shutter"));
        // A refresh that leaves the consumer's class list unchanged keeps it wired and does not
        // reset cam.shutter.
        consumer.refreshAll();
        assertEquals(6, value(consumer, "cam.shutter"));
        set(consumer, "65303", "lens");
        // Param 65303 now lists "lens" in place of "cam", so after the refresh the class is
        // unwired and the p.reset param cam.shutter goes back to 0.
        consumer.refreshAll();
        assertEquals(0, value(consumer, "cam.shutter"));
        set(producer, "cam.gain", 0);
        // The consumer keeps its earlier 255 while the producer goes to 0, which shows the wiring
        // is gone.
        assertEquals(255, value(consumer, "cam.gain"));
    }

    @Test
    void aFileMappingWiresThePanelsDeviceUntilThePanelCloses() throws Exception {
        Device consumer = device(String.format(CONSUMER, "rig2"));
        File file = new File("/tmp/rig2.grid");
        // The GridPanel names rig2 as its device. rig2 is never added to the tree, so any wiring
        // to it comes through the panel.
        CustomPanelEditorUI panel = new CustomPanelEditorUI(file, new GridPanel("rig2"));
        page().openEditor(panel);
        // A File mapping's target is the panel file's absolute path.
        select(new Mapping(service(), 2, "Rig panel", file.getAbsolutePath(), MappingType.File));
        // Same scaling as in the first test: the consumer's 51 of 0..255 gives the producer 20.
        assertEquals(20, value(producer, "cam.gain"));

        set(producer, "cam.gain", 100);
        assertEquals(255, value(consumer, "cam.gain"));
        // The editor is closed through display.syncExec, so the close has finished before the next
        // set runs.
        display.syncExec(() -> page().closeEditor(panel, false));
        set(producer, "cam.gain", 0);
        // The consumer keeps 255 after the producer goes to 0, so closing the panel unwired it.
        assertEquals(255, value(consumer, "cam.gain"));

        // An object mapping of a panel's tree object wires the device of the open panel.
        Device rig6 = device(String.format(CONSUMER, "rig6"));
        File file6 = new File("/tmp/rig6.grid");
        page().openEditor(new CustomPanelEditorUI(file6, new GridPanel("rig6")));
        TreeParent root = host.getProductTree().getProductTreeRoot("opengear");
        // A GridTreeObject named "panel6" ties the name to file6, so an IdentifiableObject mapping
        // of "panel6" reaches the open panel and, through it, rig6.
        root.addChild(new GridTreeObject(root, "panel6", file6));
        select(new Mapping(service(), 6, "Panel 6", "panel6", MappingType.IdentifiableObject));
        set(producer, "cam.gain", 100);
        assertEquals(255, value(rig6, "cam.gain"));
    }

    @Test
    void aLateObjectAndALateClassPickAreFollowed() throws Exception {
        SelectorService ss = service();
        Device rig3 = device(String.format(CONSUMER, "rig3"));
        addToTree(rig3);
        select(new Mapping(ss, 3, "Rig 3", "rig3", MappingType.IdentifiableObject));
        // rig3 is wired: its 51 gives the producer 20.
        assertEquals(20, value(producer, "cam.gain"));

        // A mapping whose object is not in the tree yet unwires the old device, and the object
        // follows the producer once it is added.
        select(new Mapping(ss, 4, "Rig 4", "rig4", MappingType.IdentifiableObject));
        set(producer, "cam.gain", 100);
        // rig3 keeps its 51 while the producer is at 100, so selecting mapping 4 unwired it.
        assertEquals(51, value(rig3, "cam.gain"));
        Device rig4 = device(String.format(CONSUMER, "rig4"));
        addToTree(rig4);
        set(producer, "cam.gain", 0);
        // rig4 follows as soon as it appears in the tree: 0 of 0..100 is 0 of 0..255.
        assertEquals(0, value(rig4, "cam.gain"));

        // A class picked in the device class table after the wiring is followed at once.
        Device deck = device("""
                {"identifier": "deck", "params": [{"oid": "65303", "type": "string", "value": ["head"]},
                  {"oid": "head.pan", "type": "int", "value": 0}]}""");
        addToTree(deck);
        select(new Mapping(ss, 5, "Deck", "deck", MappingType.IdentifiableObject));
        // headCtl, a second device of class "head", is never added to the tree.
        Device headCtl = device("""
                {"identifier": "headCtl", "params": [{"oid": "65303", "type": "string", "value": ["head"]},
                  {"oid": "head.pan", "type": "int", "value": 0}]}""");
        Device table = services("services.deviceclasses");
        // Row 1 of the class table holds "head" at this point.
        assertEquals("head", value(table, "deviceclasses.mapping.1.clazz"));
        // Requesting headCtl as the device for the head row rewires deck right away, with no new
        // selection.
        table.locateParam("deviceclasses.mapping.1.selected_device").requestChange("headCtl", 0);
        set(headCtl, "head.pan", 7);
        assertEquals(7, value(deck, "head.pan"));
    }
}
