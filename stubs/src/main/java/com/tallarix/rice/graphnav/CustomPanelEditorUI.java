/* Stand-in for the host program's custom panel editor: an editor on a panel file, open from its
   creation until the page closes it, with its grid panel. */
package com.tallarix.rice.graphnav;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.editor.IEditorRebuildListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IReusableEditor;

public class CustomPanelEditorUI implements IReusableEditor {
    private static final List<CustomPanelEditorUI> OPEN = new CopyOnWriteArrayList<>();
    private static final List<IEditorRebuildListener> ALL = new CopyOnWriteArrayList<>();
    private final List<IEditorRebuildListener> listeners = new CopyOnWriteArrayList<>();
    private final String title;
    private volatile IEditorInput input;
    private final GridPanel grid;

    public CustomPanelEditorUI(File file, GridPanel grid) {
        this.title = file.getName();
        this.input = new FileEditorInput(file.getAbsoluteFile());
        this.grid = grid;
        OPEN.add(this);
    }

    public static void addAllEditorListener(IEditorRebuildListener l) { ALL.add(l); }

    /** The open editor of the file, or null. */
    public static CustomPanelEditorUI getEditor(File file) {
        for (CustomPanelEditorUI e : OPEN) {
            IEditorInput in = e.input;
            if (in instanceof FileEditorInput && ((FileEditorInput) in).getFile().equals(file.getAbsoluteFile())) return e;
        }
        return null;
    }

    public void addEditorRebuildListener(IEditorRebuildListener l) { listeners.add(l); }
    public void removeEditorRebuildListener(IEditorRebuildListener l) { listeners.remove(l); }

    public GridPanel getGrid() { return grid; }

    @Override
    public IEditorInput getEditorInput() { return input; }

    @Override
    public void setInput(IEditorInput input) { this.input = input; }

    @Override
    public String getTitle() { return title; }

    public void rebuild() {
        for (IEditorRebuildListener l : listeners) l.editorRebuild(this);
        for (IEditorRebuildListener l : ALL) l.editorRebuild(this);
    }

    @Override
    public void dispose() {
        OPEN.remove(this);
        grid.close();
        for (IEditorRebuildListener l : listeners) l.editorClosed(this);
        for (IEditorRebuildListener l : ALL) l.editorClosed(this);
    }
}
