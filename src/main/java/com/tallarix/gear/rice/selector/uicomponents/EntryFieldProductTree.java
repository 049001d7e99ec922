package com.tallarix.gear.rice.selector.uicomponents;

import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.gear.uitools.EntryField;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Edits a string that names an object of the product tree by its primary identifier: the value in
 * a text field, and the product tree to pick an object from. An object is picked only when the
 * accept type allows it.
 */
public class EntryFieldProductTree extends EntryField<String> {

    /**
     * What may be picked: any identifiable object or only devices, under any product root or only
     * under the roots named in the product list.
     */
    public enum AcceptType {
        /**
         * Any and Devices ignore the product list. ListedProducts and ListedProductDevices accept
         * an object only under a root whose name is in the list.
         */
        Any, Devices, ListedProducts, ListedProductDevices
    }

    private final JTextField text = new JTextField(20);
    private final AcceptType acceptType;
    private final List<String> productList;

    public EntryFieldProductTree(String value, ProductTreeManager ptm, boolean editable, AcceptType acceptType,
            List<String> productList) {
        super.setLayout(new BorderLayout());
        this.acceptType = acceptType;
        this.productList = productList;
        // The hidden top node holds one subtree per product root, so component 1 of every picked
        // path is the product root that pick reads.
        DefaultMutableTreeNode top = new DefaultMutableTreeNode("Products");
        for (TreeParent root : ptm.getRoots()) {
            top.add(node(root));
        }
        JTree tree = new JTree(top);
        tree.setRootVisible(false);
        // Every selection change goes to pick, whether by mouse or keyboard.
        tree.addTreeSelectionListener(e -> pick(e.getPath()));
        text.setEditable(editable);
        // Typed text takes effect only on Enter, and is not checked against the accept type.
        text.addActionListener(e -> setValue(text.getText()));
        add(text, BorderLayout.NORTH);
        add(new JScrollPane(tree), BorderLayout.CENTER);
        setValue(value);
    }

    /**
     * The Swing tree is copied from the product tree once, at construction. Objects added to the
     * product tree later do not appear in this field.
     */
    private static DefaultMutableTreeNode node(TreeObject object) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(object);
        if (object instanceof TreeParent) {
            for (TreeObject child : ((TreeParent) object).getChildren()) {
                node.add(node(child));
            }
        }
        return node;
    }

    /** The product of a picked object is the root it stands under. */
    private void pick(TreePath path) {
        Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        // The node's toString is its root object's toString. For example, a path Products >
        // opengear > device gives the product "opengear". A path holding only the top node gives
        // null.
        String product = path.getPathCount() > 1 ? path.getPathComponent(1).toString() : null;
        // Nodes that are not identifiable objects, or that the accept type rejects, leave the
        // value unchanged. A product root itself is its own product.
        if (object instanceof IIdentifiableObject && accepts(product, object)) {
            setValue(((IIdentifiableObject) object).getPrimaryIdentifier());
        }
    }

    private boolean accepts(String product, Object object) {
        boolean devices = acceptType == AcceptType.Devices || acceptType == AcceptType.ListedProductDevices;
        boolean listed = acceptType == AcceptType.ListedProducts || acceptType == AcceptType.ListedProductDevices;
        // For example, ListedProductDevices with the list [A] accepts a device wrapper under root
        // A only, and rejects any other object under A.
        return (!devices || object instanceof IDeviceWrapper) && (!listed || productList.contains(product));
    }

    @Override
    public void setValue(String value) {
        // A pick and Enter both end here, so the text field always shows the last value set.
        super.setValue(value);
        text.setText(value);
    }

    /** The comma separated product names; a missing value gives an empty list. */
    public static List<String> parseProductList(String productList) {
        List<String> products = new ArrayList<>();
        if (productList != null) {
            // For example, " A, ,B " gives [A, B]: blank entries are dropped and the rest are
            // trimmed. An empty string gives an empty list.
            for (String product : productList.split(",")) {
                if (!product.isBlank()) {
                    products.add(product.trim());
                }
            }
        }
        return products;
    }

    public static AcceptType getAcceptTypeFromConfigOptions(boolean devicesOnly, List<String> productList) {
        // An empty list puts no restriction on products. The list must not be null;
        // parseProductList never returns null.
        if (productList.isEmpty()) {
            return devicesOnly ? AcceptType.Devices : AcceptType.Any;
        }
        return devicesOnly ? AcceptType.ListedProductDevices : AcceptType.ListedProducts;
    }
}
