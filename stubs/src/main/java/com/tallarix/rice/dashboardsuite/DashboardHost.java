/* Stand-in for the host program (the dashboard) that loads the plug-in: it starts the real OSGi
   framework, reads the plug-in's manifest, starts its Bundle-Activator with the framework's
   BundleContext, and creates, activates and binds the component its component description names.
   main() also runs the SWT display on the main thread and prints the "Services" product tree. */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CompletableFuture;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.w3c.dom.Element;

public class DashboardHost {
    private final Framework framework;
    private final BundleActivator activator;
    private final Element component;
    private final Object instance;
    private final ProductTreeManager productTree = new ProductTreeManager();

    /** Starts the framework and the plug-in; call it off the UI thread, as the host does. */
    public DashboardHost(File storage) throws Exception {
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
                .newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath()));
        framework.start();
        Manifest manifest = pluginManifest();
        activator = (BundleActivator) create(manifest.getMainAttributes().getValue(Constants.BUNDLE_ACTIVATOR));
        activator.start(framework.getBundleContext());
        String description = manifest.getMainAttributes().getValue("Service-Component");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(description)) {
            component = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        Element implementation = (Element) component.getElementsByTagName("implementation").item(0);
        instance = create(implementation.getAttribute("class"));
        call(component.getAttribute("activate"));
        Element reference = (Element) component.getElementsByTagName("reference").item(0);
        instance.getClass().getMethod(reference.getAttribute("bind"), Class.forName(reference.getAttribute("interface")))
                .invoke(instance, productTree);
    }

    /** The manifest on the class path that names a component description: the plug-in's. */
    private Manifest pluginManifest() throws Exception {
        for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                Manifest m = new Manifest(in);
                if (m.getMainAttributes().getValue("Service-Component") != null) return m;
            }
        }
        throw new IllegalStateException("no plug-in manifest on the class path");
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private void call(String method) throws Exception {
        if (!method.isEmpty()) instance.getClass().getMethod(method).invoke(instance);
    }

    public ProductTreeManager getProductTree() { return productTree; }

    public Object getComponent() { return instance; }

    public void stop() throws Exception {
        call(component.getAttribute("deactivate"));
        activator.stop(framework.getBundleContext());
        framework.stop();
        framework.waitForStop(10000);
    }

    public void printServices(PrintStream out) {
        for (TreeObject o : productTree.getProductTreeRoot("Services").getChildren()) {
            Device d = ((IDeviceWrapper) o).getDevice();
            out.println(d.getPrimaryIdentifier() + " \"" + d.getLongName() + "\" initialized=" + d.isInitialized());
            for (Param<?> p : d.getOrderedParams(false)) out.println("    " + p);
        }
    }

    /** Creates the display on a new UI thread that pumps it until it is disposed. */
    public static Display startDisplay() {
        CompletableFuture<Display> created = new CompletableFuture<>();
        Thread ui = new Thread(() -> {
            Display display = new Display();
            created.complete(display);
            while (!display.isDisposed()) {
                if (!display.readAndDispatch()) display.sleep();
            }
        }, "UI");
        ui.setDaemon(true);
        ui.start();
        return created.join();
    }

    public static void main(String[] args) throws Exception {
        File storage = new File(System.getProperty("host.storage", "target/host-storage"));
        Display display = new Display();
        CompletableFuture<Void> run = CompletableFuture.runAsync(() -> {
            try {
                DashboardHost host = new DashboardHost(storage);
                System.out.println("Services:");
                host.printServices(System.out);
                host.stop();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).whenComplete((result, failure) -> display.asyncExec(display::dispose));
        while (!display.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        run.join();
        System.exit(0);
    }
}
