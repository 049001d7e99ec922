/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: an editor. */
package org.eclipse.ui;

public interface IEditorPart extends IWorkbenchPart {
    IEditorInput getEditorInput();
}
