/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: a reference to a part of a page. */
package org.eclipse.ui;

public interface IWorkbenchPartReference {
    IWorkbenchPart getPart(boolean restore);
    IWorkbenchPage getPage();
}
