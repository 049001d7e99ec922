/*
 * Acts as the plug-in activator: it stores itself as the shared instance on start and builds the
 * selector service only when it is first asked for. On that first request it loads saved
 * properties from the plug-in state location into the selector service. It does the same for the
 * device class manager taken from the dashboard settings. It then adds listeners so that each
 * change to a watched property rewrites the matching properties file. Stop clears the shared
 * instance and closes the selector service if one was built.
 */
package com.tallarix.gear.rice.selector;

import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.deviceclasses.DeviceClassManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.tallarix.gear.rice.deviceclasses"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    /**
     * Null until getSelectorService first runs, which is why stop checks it before closing.
     */
    private SelectorService selectorService;
    /**
     * Assigned only during the first getSelectorService call, together with its restored settings
     * and its save listener.
     */
    private DeviceClassManager dcm;

    /**
     * The constructor
     */
    public Activator() {}

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set after super.start, so getDefault returns null until start has finished.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // Cleared first, so getDefault returns null for the rest of shutdown.
        plugin = null;
        if (selectorService != null) {
            selectorService.close();
        }
        super.stop(context);
    }

    /**
     * Returns the SelectorService for this bundle.
     * @return the SelectorService for this bundle.
     */
    public SelectorService getSelectorService() {
        // The whole block runs only on the first call; later calls return the cached service, so
        // settings are restored and listeners are added just once.
        if (selectorService == null) {
            selectorService = new SelectorService();

            // Retrieve settings
            Properties p = restoreProperties("mappings.properties");
            // Null when there is no state location, the file is absent or reading fails; the
            // service then keeps whatever state it was constructed with.
            if (p != null) {
                selectorService.restoreSettings(p);
            }

            // Add listeners to save mappings
            PropertyChangeListener pcl = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Activator.this.saveMappings(selectorService);
                }
            };
            // Added after restoreSettings, so no event fired while restoring reaches this listener
            // or triggers a save.
            selectorService.addPropertyChangeListener("Mappings", pcl);
            selectorService.addPropertyChangeListener("LastSelection", pcl);
            selectorService.addPropertyChangeListener("Follow", pcl);

            dcm = DashboardSettings.getFrameConnectionManager()
                    .getDeviceClassManager();

            // Retrieve device settings
            p = restoreProperties("deviceclasses.properties");
            if (p != null) {
                dcm.restoreSettings(p);
            }

            // Add listeners to save mappings
            dcm.addPropertyChangeListener("DeviceMappings", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Activator.this.saveMappings(dcm);
                }
            });
        }
        return selectorService;
    }

    /**
     * Loads fileName from the plug-in state directory, returning null if no state location exists,
     * the file is missing or an IOException occurs; a FileNotFoundException is dropped silently
     * and other IO errors are only printed.
     */
    private Properties restoreProperties(String fileName) {
        IPath p = getStateLocation();
        if (p != null) {
            File dir = p.toFile();
            File mappingsFile = new File(dir, fileName);
            if (mappingsFile.exists()) {
                Properties properties = new Properties();
                try (FileInputStream fis = new FileInputStream(mappingsFile)) {
                    properties.load(fis);
                    return properties;
                } catch (FileNotFoundException e) {} catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Overwrites fileName in the state directory and creates the directory first if needed; an
     * IOException is printed and not rethrown, so callers cannot tell that a save failed.
     */
    private void saveMappings(String fileName, Properties properties) {
        IPath p = getStateLocation();
        if (p != null) {
            File dir = p.toFile();
            File mappingsFile = new File(dir, fileName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try (FileOutputStream fos = new FileOutputStream(mappingsFile)) {
                properties.store(fos, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveMappings(SelectorService ss) {
        Properties p = ss.writeSettings();
        saveMappings("mappings.properties", p);
    }

    private void saveMappings(DeviceClassManager deviceClassManager) {
        Properties properties = deviceClassManager.writeSettings();
        saveMappings("deviceclasses.properties", properties);
    }

    /**
     * Returns the shared instance.
     */
    public static Activator getDefault() {
        return plugin;
    }
}
