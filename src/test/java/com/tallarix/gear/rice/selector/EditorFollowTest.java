/*
 * Checks how the selector service follows the active workbench editor through its
 * MostRecentMapping property in each follow mode. The editors are panels over files under /tmp,
 * and each matches a File mapping by path. In FollowOff opening an editor selects nothing, in
 * FollowOn activating it selects its mapping, and in AutoSelect an editor with no mapping gets a
 * temporary one. The second test checks that calling init twice leaves one part listener, so each
 * part event is handled once.
 */
package com.tallarix.gear.rice.selector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.gear.rice.selector.SelectorService.Mapping;
import com.tallarix.gear.rice.selector.SelectorService.Mapping.MappingType;
import com.tallarix.gear.rice.selector.SelectorService.SelectionMode;
import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.graphnav.CustomPanelEditorUI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.IWorkbenchPartReference;
import org.junit.jupiter.api.Test;

class EditorFollowTest extends PluginFixture {

    private static CustomPanelEditorUI editor(String name) {
        return new CustomPanelEditorUI(new File("/tmp/" + name), new GridPanel(null));
    }

    @Test
    void theActiveEditorSelectsItsMapping() {
        SelectorService ss = service();
        CustomPanelEditorUI a = editor("follow-a.grid");
        CustomPanelEditorUI c = editor("follow-c.grid");
        Mapping mappingA = new Mapping(ss, 1, "A", "/tmp/follow-a.grid", MappingType.File);
        ss.addMapping(mappingA);
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        // The listener may fire on the UI thread while the test thread reads, hence the
        // synchronized list.
        ss.addPropertyChangeListener("MostRecentMapping", e -> events.add(e.getNewValue()));

        // A mode change reports the selection, which the device link takes back as a selection.
        ss.setFollowMode(SelectionMode.FollowOff);
        // drainUi waits for that round trip through the device link so it cannot overwrite the
        // mapping checked next.
        drainUi();
        page().openEditor(a);
        // FollowOff: opening the editor of a mapped file leaves no most recent mapping.
        assertNull(ss.getMostRecentMapping());

        ss.setFollowMode(SelectionMode.FollowOn);
        drainUi();
        // FollowOn: bringing editor a to the top selects mappingA, matched by its file path.
        page().bringToTop(a);
        assertSame(mappingA, ss.getMostRecentMapping());

        // AutoSelect: an unmatched editor gets a temporary mapping.
        ss.setFollowMode(SelectionMode.AutoSelect);
        page().openEditor(c);
        Mapping temporary = ss.getMostRecentMapping();
        // The temporary mapping has id Integer.MAX_VALUE, the editor's path as UI id and the file
        // name as name.
        assertEquals(Integer.MAX_VALUE, temporary.getId());
        assertEquals("/tmp/follow-c.grid", temporary.getUIID());
        assertEquals("follow-c.grid", temporary.getName());

        // A new input of the active editor counts as an activation; closing the editor clears its
        // mapping, and then the remaining editor is activated.
        events.clear();
        // Reusing c with a's file matches mappingA, giving the first event; closing c then gives
        // null and activating a gives mappingA again.
        page().reuseEditor(c, new FileEditorInput(new File("/tmp/follow-a.grid")));
        page().closeEditor(c, false);
        assertEquals(Arrays.asList(mappingA, null, mappingA), new ArrayList<>(events));
    }

    @Test
    void eachPartEventIsHandledOnceAfterRepeatedInit() {
        CustomPanelEditorUI a = editor("once-a.grid");
        CustomPanelEditorUI b = editor("once-b.grid");
        page().openEditor(a);
        page().openEditor(b);
        int[] activations = {0};
        SelectorService ss = new SelectorService() {
            @Override
            protected void partActivated(IWorkbenchPartReference partRef) {
                activations[0]++;
                super.partActivated(partRef);
            }
        };
        ss.init();
        ss.init();
        // Two init calls give one activation, for the editor already active, and activating a adds
        // exactly one more, so the listener is not added twice.
        assertEquals(1, activations[0]);
        page().activate(a);
        assertEquals(2, activations[0]);
    }
}
