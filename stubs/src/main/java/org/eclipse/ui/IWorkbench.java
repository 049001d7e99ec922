/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: the workbench. */
package org.eclipse.ui;

public interface IWorkbench {
    void addWindowListener(IWindowListener l);
    void removeWindowListener(IWindowListener l);
    IWorkbenchWindow getActiveWorkbenchWindow();
}
