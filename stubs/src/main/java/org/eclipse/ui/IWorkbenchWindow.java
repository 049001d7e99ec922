/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: a window. */
package org.eclipse.ui;

public interface IWorkbenchWindow {
    void addPageListener(IPageListener l);
    void removePageListener(IPageListener l);
    IWorkbenchPage getActivePage();
}
