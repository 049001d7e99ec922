/* Stand-in for the host program: told when a custom panel editor is rebuilt or closed. */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.ui.IEditorPart;

public interface IEditorRebuildListener {
    void editorRebuild(IEditorPart part);
    void editorClosed(IEditorPart part);
}
