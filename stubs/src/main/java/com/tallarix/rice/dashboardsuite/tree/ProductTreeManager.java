/* Stand-in for the host program's product tree: one root a product, made on first use. */
package com.tallarix.rice.dashboardsuite.tree;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class ProductTreeManager {
    private final Map<String, TreeParent> roots = new ConcurrentSkipListMap<>();

    public TreeParent getProductTreeRoot(String name) { return roots.computeIfAbsent(name, n -> new TreeParent(null, n)); }

    public TreeParent[] getRoots() { return roots.values().toArray(new TreeParent[0]); }
}
