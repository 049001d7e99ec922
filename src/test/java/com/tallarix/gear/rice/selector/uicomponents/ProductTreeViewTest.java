/*
 * Checks the view factory contributed for hint 7 and type 512. For string params it gives a
 * ProductTreeRenderer and an editor; for an int param or a null param it gives null. The editor
 * accepts an object picked in the product tree only when the param's config allows it:
 * w.deviceonly takes devices only, and w.productlist takes objects under the listed roots.
 * getDataView returns a ProductTreeParamView that writes a picked value to the param and follows
 * the param's value. pick stands in for a user selecting a tree node.
 */
package com.tallarix.gear.rice.selector.uicomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.dashlight.ITableDataViewFactory;
import com.tallarix.gear.dashlight.ITableDataViewFactory.ViewType;
import com.tallarix.gear.dashlight.contexts.DefaultParamSource;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.IParamSource;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.rice.selector.PluginFixture;
import com.tallarix.gear.uitools.EntryField;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.graphnav.treeobj.GridTreeObject;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Collections;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class ProductTreeViewTest extends PluginFixture {

    /** Selects the object in the product tree shown inside the component. */
    private static void pick(Component c, Object object) {
        // Walks the component tree depth first. In each JTree it searches the nodes breadth first
        // for one whose user object is the same instance as object, and selects that node's path.
        // If no node matches, nothing is selected; if several match, the last one stays selected.
        // The root must be a DefaultMutableTreeNode, or the cast throws.
        if (c instanceof JTree) {
            JTree tree = (JTree) c;
            for (Object n : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration())) {
                if (((DefaultMutableTreeNode) n).getUserObject() == object) {
                    tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) n).getPath()));
                }
            }
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                pick(child, object);
            }
        }
    }

    @Test
    void stringParamsGetProductTreeViewsThatPickObjects() throws Exception {
        ITableDataViewFactory factory = DefaultParamSource.getParamSource().getDefaultViewFactory().getContribution(7, 512);
        // x.target allows devices only, and x.panel allows objects under the roots "opengear" and
        // "other". x.count is an int and gets no view.
        Device device = device("""
                {"identifier": "x1", "params": [
                  {"oid": "x.target", "type": "string", "value": "none", "config": {"w.deviceonly": "true"}},
                  {"oid": "x.panel", "type": "string", "value": "", "config": {"w.productlist": "opengear, other"}},
                  {"oid": "x.count", "type": "int", "value": 3}]}""");
        Param<?> target = device.locateParam("x.target");
        TreeParent opengear = host.getProductTree().getProductTreeRoot("opengear");
        GridTreeObject grid = new GridTreeObject(opengear, "grid.1", new File("/tmp/g.grid"));
        opengear.addChild(grid);
        // The first child of the Services root; the assertion below shows its picked value is
        // "services.selector".
        TreeObject selector = host.getProductTree().getProductTreeRoot("Services").getChildren()[0];

        assertTrue(factory.getEntryField(null, target, 0, 0, null, null, ViewType.Renderer) instanceof ProductTreeRenderer);
        // An int param and a null param both give null in place of an editor.
        assertNull(factory.getEntryField(null, device.locateParam("x.count"), 0, 0, null, null, ViewType.Editor));
        assertNull(factory.getEntryField(null, null, 0, 0, null, null, ViewType.Editor));

        // Devices only: a panel is not taken, a device is.
        EntryField<?> editor = factory.getEntryField(null, target, 0, 0, null, null, ViewType.Editor);
        assertEquals("none", editor.getValue());
        pick(editor, grid);
        // A panel object is ignored by the device-only editor, so the value stays "none".
        assertEquals("none", editor.getValue());
        pick(editor, selector);
        // A device is taken, and the editor's value becomes its identifier.
        assertEquals("services.selector", editor.getValue());

        // A product list: only objects under the listed roots are taken.
        EntryField<?> panelEditor = factory.getEntryField(null, device.locateParam("x.panel"), 0, 0, null, null, ViewType.Editor);
        pick(panelEditor, selector);
        // The selector service is not under a listed root, so the editor keeps "".
        assertEquals("", panelEditor.getValue());
        pick(panelEditor, grid);
        // The grid under "opengear" is taken, and the value becomes its name "grid.1".
        assertEquals("grid.1", panelEditor.getValue());

        // The param view sends a picked value to the param and follows the param's value.
        IParamSource source = (context, oid) -> device.locateParam(oid.toString());
        assertNull(factory.getDataView(null, null, source, new ObjectID("x.count"), 0, 0, 0, null, null));
        // Both an int param and a missing OID give no data view.
        assertNull(factory.getDataView(null, null, source, new ObjectID("x.missing"), 0, 0, 0, null, null));
        ProductTreeParamView view = (ProductTreeParamView) factory.getDataView(null, null, source, new ObjectID("x.target"), 0, 0, 0, null, null);
        pick(view, selector);
        // Picking in the view's tree writes the identifier straight to the param.
        assertEquals("services.selector", target.getValue(0));
        target.setValue(device, "x1", 0, Param.UpdateType.Report);
        // A reported param value reaches the view's first child, the EntryFieldProductTree.
        assertEquals("x1", ((EntryFieldProductTree) view.getComponent(0)).getValue());
    }
}
