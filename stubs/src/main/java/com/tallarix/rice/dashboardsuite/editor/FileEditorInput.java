/* Stand-in for the host program: the input of an editor on a file. */
package com.tallarix.rice.dashboardsuite.editor;

import java.io.File;

import org.eclipse.ui.IEditorInput;

public class FileEditorInput implements IEditorInput {
    private final File file;

    public FileEditorInput(File file) { this.file = file; }

    public File getFile() { return file; }
}
