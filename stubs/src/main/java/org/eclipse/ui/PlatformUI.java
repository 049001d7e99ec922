/* Stand-in for the Eclipse workbench, which runs only inside an Eclipse platform: one workbench with one window and
   one page. */
package org.eclipse.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * One workbench, window and page, with no UI thread: getWorkbench, getActiveWorkbenchWindow and
 * getActivePage never give null or throw, unlike Eclipse, where they can do so off the UI thread
 * or before the workbench has started. Window and page listeners are stored but never told,
 * partVisible and partHidden are never fired, getPart ignores restore, and closeEditor ignores
 * save, so nothing is saved or asked about on close.
 */
public final class PlatformUI {
    private static final Workbench WORKBENCH = new Workbench();

    private PlatformUI() {}

    public static IWorkbench getWorkbench() { return WORKBENCH; }

    private static class Workbench implements IWorkbench {
        private final Window window = new Window();
        private final Set<IWindowListener> listeners = new CopyOnWriteArraySet<>();

        @Override
        public void addWindowListener(IWindowListener l) { listeners.add(l); }

        @Override
        public void removeWindowListener(IWindowListener l) { listeners.remove(l); }

        @Override
        public IWorkbenchWindow getActiveWorkbenchWindow() { return window; }
    }

    private static class Window implements IWorkbenchWindow {
        private final Page page = new Page();
        private final Set<IPageListener> listeners = new CopyOnWriteArraySet<>();

        @Override
        public void addPageListener(IPageListener l) { listeners.add(l); }

        @Override
        public void removePageListener(IPageListener l) { listeners.remove(l); }

        @Override
        public IWorkbenchPage getActivePage() { return page; }
    }

    private static class Page implements IWorkbenchPage {
        /** A listener added twice is told once. */
        private final Set<IPartListener2> listeners = new CopyOnWriteArraySet<>();
        private final Map<IWorkbenchPart, IWorkbenchPartReference> refs = new LinkedHashMap<>();
        private volatile IWorkbenchPartReference active;

        private void fire(Consumer<IPartListener2> event) {
            for (IPartListener2 l : listeners) event.accept(l);
        }

        private synchronized IWorkbenchPartReference ref(IWorkbenchPart part) { return refs.get(part); }

        @Override
        public void addPartListener(IPartListener2 l) { listeners.add(l); }

        @Override
        public void removePartListener(IPartListener2 l) { listeners.remove(l); }

        @Override
        public IEditorPart getActiveEditor() {
            IWorkbenchPartReference r = active;
            return r != null && r.getPart(false) instanceof IEditorPart ? (IEditorPart) r.getPart(false) : null;
        }

        @Override
        public IWorkbenchPartReference getActivePartReference() { return active; }

        @Override
        public synchronized IEditorPart[] getEditors() { return refs.keySet().toArray(new IEditorPart[0]); }

        @Override
        public void openEditor(IEditorPart editor) {
            IWorkbenchPartReference r = new IWorkbenchPartReference() {
                @Override
                public IWorkbenchPart getPart(boolean restore) { return editor; }

                @Override
                public IWorkbenchPage getPage() { return Page.this; }
            };
            synchronized (this) {
                refs.put(editor, r);
            }
            activate(editor);
            fire(l -> l.partOpened(r));
        }

        @Override
        public void activate(IWorkbenchPart part) {
            IWorkbenchPartReference r = ref(part);
            IWorkbenchPartReference old = active;
            if (r == null || r == old) return;
            active = r;
            if (old != null) fire(l -> l.partDeactivated(old));
            fire(l -> l.partActivated(r));
        }

        @Override
        public void bringToTop(IWorkbenchPart part) {
            IWorkbenchPartReference r = ref(part);
            if (r != null) fire(l -> l.partBroughtToTop(r));
        }

        @Override
        public void reuseEditor(IReusableEditor editor, IEditorInput input) {
            editor.setInput(input);
            IWorkbenchPartReference r = ref(editor);
            if (r != null) fire(l -> l.partInputChanged(r));
        }

        /** Closing the active editor activates the last one still open. */
        @Override
        public boolean closeEditor(IEditorPart editor, boolean save) {
            IWorkbenchPartReference r;
            List<IWorkbenchPart> rest;
            synchronized (this) {
                r = refs.remove(editor);
                rest = new ArrayList<>(refs.keySet());
            }
            if (r == null) return false;
            if (active == r) {
                active = null;
                fire(l -> l.partDeactivated(r));
            }
            fire(l -> l.partClosed(r));
            editor.dispose();
            if (active == null && !rest.isEmpty()) activate(rest.get(rest.size() - 1));
            return true;
        }
    }
}
