/* Stand-in for the host program: the input of an editor on an identifiable object. */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.ui.IEditorInput;

public class IdentifiableObjectEditorInput implements IEditorInput {
    private final String primaryIdentifier;

    public IdentifiableObjectEditorInput(String primaryIdentifier) { this.primaryIdentifier = primaryIdentifier; }

    public String getPrimaryIdentifier() { return primaryIdentifier; }
}
