/* Stand-in for the host program: reveals an element by activating the open editor whose input
   has the element's id. */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.editor.IdentifiableObjectEditorInput;
import com.tallarix.rice.dashboardsuite.editor.URLEditorInput;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ExternalRevealElementFactory {
    public static void revealElements(String uiId, Object options) throws OGLMLException {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        for (IEditorPart editor : page.getEditors()) {
            if (uiId.equals(idOf(editor.getEditorInput()))) {
                page.activate(editor);
                return;
            }
        }
    }

    private static String idOf(IEditorInput input) {
        if (input instanceof IdentifiableObjectEditorInput) return ((IdentifiableObjectEditorInput) input).getPrimaryIdentifier();
        if (input instanceof FileEditorInput) return ((FileEditorInput) input).getFile().getAbsolutePath();
        if (input instanceof URLEditorInput) return ((URLEditorInput) input).getFile().toExternalForm();
        return null;
    }
}
