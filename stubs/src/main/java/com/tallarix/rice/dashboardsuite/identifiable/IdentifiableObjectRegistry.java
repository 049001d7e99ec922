/* Stand-in for the host program: the identifiable objects, found by primary or secondary id. */
package com.tallarix.rice.dashboardsuite.identifiable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IdentifiableObjectRegistry {
    private final CopyOnWriteArrayList<IIdentifiableObject> objects = new CopyOnWriteArrayList<>();
    private final List<IIdentifiableObjectRegistryListener> listeners = new CopyOnWriteArrayList<>();

    public void addIdentifiableObjectRegistryListener(IIdentifiableObjectRegistryListener l) { listeners.add(l); }
    public void removeIdentifiableObjectRegistryListener(IIdentifiableObjectRegistryListener l) { listeners.remove(l); }

    public void register(IIdentifiableObject object) {
        if (objects.addIfAbsent(object)) {
            for (IIdentifiableObjectRegistryListener l : listeners) l.identifiableObjectAdded(object);
        }
    }

    public IIdentifiableObject findIdentifiableObject(String id) {
        for (IIdentifiableObject o : objects) {
            String[] secondary = o.getSecondaryIdentifiers();
            if (id.equals(o.getPrimaryIdentifier()) || (secondary != null && Arrays.asList(secondary).contains(id))) return o;
        }
        return null;
    }
}
