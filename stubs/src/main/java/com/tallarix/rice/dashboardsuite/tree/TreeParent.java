/* Stand-in for the host program: a product tree node with children; an identifiable child is
   registered with the identifiable object registry. */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TreeParent extends TreeObject {
    private final String name;
    private final List<TreeObject> children = new CopyOnWriteArrayList<>();

    public TreeParent(TreeParent parent, String name) {
        super(parent);
        this.name = name;
    }

    public String getName() { return name; }

    public TreeObject[] getChildren() { return children.toArray(new TreeObject[0]); }

    /** Moves the child here from its former parent. */
    public void addChild(TreeObject child) {
        if (child.getParent() != null) child.getParent().children.remove(child);
        child.setParent(this);
        children.add(child);
        if (child instanceof IIdentifiableObject) {
            IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().register((IIdentifiableObject) child);
        }
    }

    @Override
    public String toString() { return name; }
}
