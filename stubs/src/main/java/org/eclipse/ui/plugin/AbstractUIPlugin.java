/* Stand-in for the Eclipse workbench's plug-in base, which runs only inside an Eclipse platform:
   keeps the bundle context it is started with; its state location is a folder of the framework's
   data area. */
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public abstract class AbstractUIPlugin implements BundleActivator {
    private volatile BundleContext context;

    @Override
    public void start(BundleContext context) throws Exception { this.context = context; }

    @Override
    public void stop(BundleContext context) throws Exception { this.context = null; }

    /** Null while the plug-in is not started. */
    public IPath getStateLocation() {
        BundleContext c = context;
        // Eclipse creates the missing folder; this stub does not.
        return c == null ? null : Path.fromOSString(c.getDataFile(getClass().getName()).getPath());
    }
}
