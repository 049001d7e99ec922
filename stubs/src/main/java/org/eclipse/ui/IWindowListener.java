/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: told of windows. */
package org.eclipse.ui;

public interface IWindowListener {
    void windowActivated(IWorkbenchWindow window);
    void windowDeactivated(IWorkbenchWindow window);
    void windowClosed(IWorkbenchWindow window);
    void windowOpened(IWorkbenchWindow window);
}
