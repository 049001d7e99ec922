/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: a page of editors. Opening, activating, bringing to
   top, changing the input of and closing an editor tell the part listeners. */
package org.eclipse.ui;

public interface IWorkbenchPage {
    void addPartListener(IPartListener2 l);
    void removePartListener(IPartListener2 l);
    IEditorPart getActiveEditor();
    IWorkbenchPartReference getActivePartReference();
    IEditorPart[] getEditors();
    void openEditor(IEditorPart editor);
    void activate(IWorkbenchPart part);
    void bringToTop(IWorkbenchPart part);
    void reuseEditor(IReusableEditor editor, IEditorInput input);
    boolean closeEditor(IEditorPart editor, boolean save);
}
