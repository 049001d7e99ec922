/* Stand-in for the host program: an event about one identifiable object. */
package com.tallarix.rice.dashboardsuite.identifiable;

public class IdentifiableObjectEvent {
    public IIdentifiableObject identifiableObject;

    public IdentifiableObjectEvent(IIdentifiableObject identifiableObject) { this.identifiableObject = identifiableObject; }
}
