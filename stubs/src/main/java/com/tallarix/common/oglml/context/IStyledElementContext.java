/* Stand-in for the host program: the context of a panel's elements. */
package com.tallarix.common.oglml.context;

public interface IStyledElementContext {
    boolean isClosed();
    IProductRootContext[] getProductRoots(String type);
}
