/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: an editor's input. */
package org.eclipse.ui;

public interface IEditorInput {}
