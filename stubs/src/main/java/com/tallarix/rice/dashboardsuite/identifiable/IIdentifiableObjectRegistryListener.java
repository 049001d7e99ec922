/* Stand-in for the host program: told of the identifiable objects that come and go. */
package com.tallarix.rice.dashboardsuite.identifiable;

public interface IIdentifiableObjectRegistryListener {
    void identifiableObjectAdded(IIdentifiableObject object);
    void identifiersChanged(IdentifiableObjectEvent e);
    void identifiableObjectClosed(IdentifiableObjectEvent e);
}
