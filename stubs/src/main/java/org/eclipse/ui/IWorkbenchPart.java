/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: a part of a page. */
package org.eclipse.ui;

public interface IWorkbenchPart {
    String getTitle();
    void dispose();
}
