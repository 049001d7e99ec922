/* Stand-in for the host program: reads a resource into an external object. */
package com.tallarix.gear.util;

import com.tallarix.gear.device.ExternalObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ExternalObjectCreator {
    private static final ExternalObjectCreator DEFAULT = new ExternalObjectCreator();

    public static ExternalObjectCreator getDefault() { return DEFAULT; }

    public ExternalObject createExternalObject(int oid, String type, URL resource) throws IOException {
        if (resource == null) throw new FileNotFoundException("no resource for object " + oid);
        try (InputStream in = resource.openStream()) {
            return new ExternalObject(oid, type, in.readAllBytes());
        }
    }

    public void setShowStatus(ExternalObject eo, boolean show) { eo.setShowStatus(show); }
}
