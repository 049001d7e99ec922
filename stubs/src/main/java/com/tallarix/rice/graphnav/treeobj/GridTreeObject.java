/* Stand-in for the host program: the product tree object of a panel file. */
package com.tallarix.rice.graphnav.treeobj;

import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;

import java.io.File;

import org.eclipse.ui.IEditorInput;

public class GridTreeObject implements IIdentifiableObject {
    private final String primaryIdentifier;
    private final File file;

    public GridTreeObject(String primaryIdentifier, File file) {
        this.primaryIdentifier = primaryIdentifier;
        this.file = file;
    }

    public IEditorInput getEditorInput() { return new FileEditorInput(file); }

    @Override
    public String getPrimaryIdentifier() { return primaryIdentifier; }

    @Override
    public String[] getSecondaryIdentifiers() { return new String[] {file.getAbsolutePath()}; }
}
