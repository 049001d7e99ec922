/* Stand-in for the host program: the product tree object of a panel file. */
package com.tallarix.rice.graphnav.treeobj;

import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.io.File;

import org.eclipse.ui.IEditorInput;

public class GridTreeObject extends TreeObject implements IIdentifiableObject {
    private final String primaryIdentifier;
    private final File file;

    public GridTreeObject(TreeParent parent, String primaryIdentifier, File file) {
        super(parent);
        this.primaryIdentifier = primaryIdentifier;
        this.file = file;
    }

    public IEditorInput getEditorInput() { return new FileEditorInput(file); }

    @Override
    public String getPrimaryIdentifier() { return primaryIdentifier; }

    @Override
    public String[] getSecondaryIdentifiers() { return new String[] {file.getAbsolutePath()}; }

    @Override
    public String toString() { return file.getName(); }
}
