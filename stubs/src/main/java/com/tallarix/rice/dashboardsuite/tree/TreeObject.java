/* Stand-in for the host program: an object of the product tree. */
package com.tallarix.rice.dashboardsuite.tree;

public class TreeObject {
    private TreeParent parent;

    public TreeObject(TreeParent parent) { this.parent = parent; }

    public TreeParent getParent() { return parent; }

    void setParent(TreeParent parent) { this.parent = parent; }
}
