/* Stand-in for the host program: the input of an editor on a URL. */
package com.tallarix.rice.dashboardsuite.editor;

import java.net.URL;

import org.eclipse.ui.IEditorInput;

public class URLEditorInput implements IEditorInput {
    private final URL url;

    public URLEditorInput(URL url) { this.url = url; }

    public URL getFile() { return url; }
}
