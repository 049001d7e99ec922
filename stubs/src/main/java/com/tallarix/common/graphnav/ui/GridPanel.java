/* Stand-in for the host program's grid panel: its context has one "opengear" product root naming
   the panel's device, and is closed with the panel. */
package com.tallarix.common.graphnav.ui;

import com.tallarix.common.oglml.context.IProductRootContext;
import com.tallarix.common.oglml.context.IStyledElementContext;

public class GridPanel {
    private final String deviceIdentifier;
    private volatile boolean closed;

    public GridPanel(String deviceIdentifier) { this.deviceIdentifier = deviceIdentifier; }

    public void close() { closed = true; }

    public IStyledElementContext getContext() {
        return new IStyledElementContext() {
            @Override
            public boolean isClosed() { return closed; }

            @Override
            public IProductRootContext[] getProductRoots(String type) {
                if (!"opengear".equals(type) || deviceIdentifier == null) return new IProductRootContext[0];
                return new IProductRootContext[] {() -> deviceIdentifier};
            }
        };
    }
}
