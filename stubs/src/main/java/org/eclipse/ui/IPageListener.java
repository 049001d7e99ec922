/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: told of pages. */
package org.eclipse.ui;

public interface IPageListener {
    void pageActivated(IWorkbenchPage page);
    void pageClosed(IWorkbenchPage page);
    void pageOpened(IWorkbenchPage page);
}
