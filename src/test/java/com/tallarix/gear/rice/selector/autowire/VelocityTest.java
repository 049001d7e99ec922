/*
 * Checks velocity params: while a producer param cam.vel.X is non-zero, the wired consumer param
 * cam.X is stepped again and again by a share of its range, clamped at its ends, until the
 * velocity goes back to 0 or has gone five seconds without an update. The @BeforeAll method wires
 * a producer of three velocity params to a consumer of class "cam" once for both tests. The
 * consumer has an int range, int choices and string choices. A listener records each consumer
 * change as "oid=value" in changes, which the tests clear, wait on and compare.
 */
package com.tallarix.gear.rice.selector.autowire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.rice.selector.PluginFixture;
import com.tallarix.gear.rice.selector.SelectorService.Mapping;
import com.tallarix.gear.rice.selector.SelectorService.Mapping.MappingType;
import com.tallarix.gear.rice.selector.SelectorService.SelectionMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VelocityTest extends PluginFixture {
    private static Device producer;
    private static Device consumer;
    /**
     * The listener appends from whatever thread fires the changes while the test thread reads and
     * clears the list; CopyOnWriteArrayList allows that without locking.
     */
    private static final List<String> changes = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void wire() throws Exception {
        producer = device("""
                {"identifier": "camA", "params": [
                  {"oid": "cam.vel.pan", "type": "int", "value": 0, "min": -100, "max": 100},
                  {"oid": "cam.vel.preset", "type": "int", "value": 0, "min": -100, "max": 100},
                  {"oid": "cam.vel.look", "type": "int", "value": 0, "min": -100, "max": 100}]}""");
        consumer = device("""
                {"identifier": "rig1", "params": [
                  {"oid": "65303", "type": "string", "value": ["cam"]},
                  {"oid": "cam.pan", "type": "int", "value": 100, "min": 0, "max": 255},
                  {"oid": "cam.preset", "type": "int", "value": 1, "choices": [[0, "A"], [1, "B"], [2, "C"], [3, "D"]]},
                  {"oid": "cam.look", "type": "string", "value": "cold",
                   "choices": [["warm", "Warm"], ["cold", "Cold"], ["neutral", "Neutral"]]}]}""");
        addToTree(consumer);
        DashboardSettings.getFrameConnectionManager().getDeviceClassManager().setPreferredMapping("cam", "camA");
        service().setFollowMode(SelectionMode.FollowOn);
        Mapping m = new Mapping(service(), 1, "Rig", "rig1", MappingType.IdentifiableObject);
        service().addMapping(m);
        // Unlike AutoWireTest, the consumer is already in the tree, so selecting mapping 1 wires
        // it at once.
        services("services.selector").locateParam("selector.selection").requestChange(1, 0);
        waitFor(() -> service().getMostRecentMapping() == m);
        // Added after the wiring, so the changes made while wiring are never recorded.
        consumer.addAllParamChangeListener(p -> changes.add(p.getOid() + "=" + p.getValue(0)));
    }

    /**
     * Reports the velocity on the producer as if the producer had sent it.
     */
    private static void velocity(String oid, int value) throws Exception {
        producer.locateParam(oid).setValue(producer, value, 0, Param.UpdateType.Report);
    }

    @Test
    void aVelocityStepsTheConsumerParamUntilItIsZero() throws Exception {
        // 50 of -100..100 is a quarter of the range: 63.75 of 0..255 a tick, clamped at the end.
        consumer.locateParam("cam.pan").setValue(consumer, 100, 0, Param.UpdateType.Report);
        // Cleared after pan is set to 100, so the list starts with the first velocity step.
        changes.clear();
        velocity("cam.vel.pan", 50);
        waitFor(() -> changes.contains("cam.pan=255"));
        velocity("cam.vel.pan", 0);
        // Each step adds 63.75: 100 gives 163.75, shown as 164; 227.5 gives 228; 291.25 is clamped
        // to 255. Only the first three changes are compared, since more may arrive before the
        // velocity of 0 takes effect.
        assertEquals(List.of("cam.pan=164", "cam.pan=228", "cam.pan=255"), changes.subList(0, 3));

        // Int choices: a share below one choice still steps one neighbour, up to the last one.
        changes.clear();
        velocity("cam.vel.preset", 10);
        waitFor(() -> changes.contains("cam.preset=3"));
        velocity("cam.vel.preset", 0);
        // 10 is a twentieth of -100..100, less than one of four choices, but each step still moves
        // one choice: 1 to 2, then 2 to 3, where it stops.
        assertEquals(List.of("cam.preset=2", "cam.preset=3"), changes.subList(0, 2));

        // String choices step the other way for a negative velocity, down to the first one.
        changes.clear();
        velocity("cam.vel.look", -100);
        waitFor(() -> changes.contains("cam.look=warm"));
        velocity("cam.vel.look", 0);
        // One step already reaches "warm", the end the negative velocity moves towards.
        assertEquals("cam.look=warm", changes.get(0));

        Thread.sleep(300);
        changes.clear();
        Thread.sleep(300);
        // The first pause lets any step already under way finish. An empty list after the second
        // pause shows that all three velocities, set back to 0, have stopped stepping.
        assertEquals(List.of(), changes);
    }

    @Test
    void aVelocityStopsAfterFiveSecondsWithoutAnUpdate() throws Exception {
        // At -1 a step is only 1.275 of the 0..255 range, so pan moves little and the velocity is
        // never reported again.
        velocity("cam.vel.pan", -1);
        // 5.5 seconds passes the five-second limit. After the clear, no change may come in the
        // next 400 ms.
        Thread.sleep(5500);
        changes.clear();
        Thread.sleep(400);
        assertEquals(List.of(), changes);
        // Pan still above 0 shows the stepping stopped before it ran down to the low end.
        assertTrue((Integer) value(consumer, "cam.pan") > 0);
    }
}
