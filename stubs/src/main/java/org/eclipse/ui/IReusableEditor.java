/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: an editor whose
   input can be changed. */
package org.eclipse.ui;

public interface IReusableEditor extends IEditorPart {
    void setInput(IEditorInput input);
}
