/* Stand-in for the host program: a product root of a panel's context, naming its device. */
package com.tallarix.common.oglml.context;

public interface IProductRootContext {
    String getDeviceIdentifier();
}
