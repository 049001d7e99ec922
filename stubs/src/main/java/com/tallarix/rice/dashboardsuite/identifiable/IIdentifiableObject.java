/* Stand-in for the host program: an object known by its identifiers. */
package com.tallarix.rice.dashboardsuite.identifiable;

public interface IIdentifiableObject {
    String getPrimaryIdentifier();
    String[] getSecondaryIdentifiers();
}
