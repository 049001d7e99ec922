/*
 * Keeps an ordered list of mappings (id, name, UI id, type) and tracks which one is most recent,
 * fed from two sides: workbench editor events and explicit selection requests by id. The inner
 * Listeners class attaches to every window and page it sees and forwards part activation and
 * closing to partActivated and partClosed. Those derive a UI id from the editor input and match it
 * against the list. attemptSelection moves onto the display thread, can reveal the element, and
 * updates the most recent mapping. Every change is reported through PropertyChangeSupport, and
 * writeSettings and restoreSettings round-trip the list, mode and last selection through
 * Properties; init must run before workbench events arrive.
 */
package com.tallarix.gear.rice.selector;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.gear.rice.selector.autowire.AutoWire;
import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.editor.IdentifiableObjectEditorInput;
import com.tallarix.rice.dashboardsuite.editor.URLEditorInput;
import com.tallarix.rice.graphnav.extendedtags.ExternalRevealElementFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SelectorService {
  /**
   * Property names for listeners. PROP_MAPPINGS and PROP_LAST_SELECTION are fired with a null old
   * value, which makes PropertyChangeSupport deliver them even when nothing changed.
   */
  public static final String PROP_MAPPINGS = "Mappings";
  public static final String PROP_MOST_RECENT = "MostRecentMapping";
  public static final String PROP_LAST_SELECTION = "LastSelection";
  public static final String PROP_FOLLOW = "Follow";
  /**
   * Two things store our attempted selection:
   * 
   * <br>
   * <br>
   * A) The UI threads queue and running attemptSelection() events.
   * <br>
   * B) The lastAttempt integer.
   */
  private volatile Integer lastAttempt = null;
  /**
   * True while attemptSelection reveals an element, so part activations caused by that reveal do
   * not overwrite mostRecentMapping.
   */
  private boolean skipNotify = false;
  /** Set on the UI thread while a request re-posted from another thread runs. */
  private boolean reposted = false;
  private PropertyChangeSupport pcs;
  /**
   * Lazy id-to-mapping index; null means it must be rebuilt from the list on the next
   * getMappingById.
   */
  private Map<Integer, Mapping> idsToMapping = null;
  private ArrayList<Mapping> mappings = new ArrayList<>();
  /**
   * Defaults to AutoSelect, in which attemptSelection ignores requests and isMappingCurrent
   * answers true.
   */
  private SelectionMode follow = SelectionMode.AutoSelect;
  private Listeners partListener;
  /**
   * Either a mapping from the list or, in AutoSelect mode, a placeholder that was never added to
   * the list.
   */
  private Mapping mostRecentMapping = null;

  public SelectorService() {
    this.pcs = new PropertyChangeSupport(this);

    new AutoWire(this);
  }

  /**
   * Called by Mapping setters so listeners see edits made to a mapping in place, not only list
   * changes.
   */
  protected void notifyMappingsUpdated() {
    pcs.firePropertyChange(PROP_MAPPINGS, null, getMappings());
  }

  public void addPropertyChangeListener(final String property, final PropertyChangeListener pcl) {
    pcs.addPropertyChangeListener(property, pcl);
  }

  public void addPropertyChangeListener(final PropertyChangeListener pcl) {
    pcs.addPropertyChangeListener(pcl);
  }

  public void removePropertyChangeListener(final String property, final PropertyChangeListener pcl) {
    pcs.removePropertyChangeListener(property, pcl);
  }

  public void removePropertyChangeListener(final PropertyChangeListener pcl) {
    pcs.removePropertyChangeListener(pcl);
  }

  public void init() {
    // Listeners are added once; a repeated call keeps them.
    if (this.partListener != null) {
      return;
    }
    IWorkbench bench = PlatformUI.getWorkbench();

    this.partListener = new Listeners(bench);
  }

  /** Removes the workbench listeners that init added; a later init adds them again. */
  public void close() {
    if (this.partListener != null) {
      this.partListener.close();
      this.partListener = null;
    }
  }

  /**
   * Outside AutoSelect mode, answers whether the given UI id belongs to the mapping of the last
   * requested id; e.g. with lastAttempt 4 mapped to "a.txt", "a.txt" gives true and "b.txt" false,
   * and an unknown id gives false.
   */
  public boolean isMappingCurrent(final String mapping) {
    if (getFollowMode() == SelectionMode.AutoSelect) {
      return true;
    }

    if (mapping == null) {
      return false;
    }

    // Read once into a local because other threads write the volatile field.
    Integer attempt = lastAttempt;
    if (attempt != null) {
      Mapping m = getMappingById(attempt);

      if (m != null) {
        return mapping.equals(m.getUIID());
      }
    }

    return false;
  }

  /**
   * Indexes outside 0..size-1, including negatives, give null rather than throwing.
   */
  public Mapping getMappingByIndex(final int number) {
    if (number >= 0 && number < mappings.size()) {
      return mappings.get(number);
    }

    return null;
  }

  /**
   * A read-only view that follows later adds and removes, not a snapshot.
   */
  public Collection<Mapping> getMappings() {
    return Collections.unmodifiableCollection(mappings);
  }

  private void clearCache() {
    /*
     * We use the assumption that the idsToMapping was built from stable mappings.
     * 
     * In the case the list of mappings change, we need to reconstruct it.
     */
    idsToMapping = null;
  }

  public void invalidateCachedMappings() {
    clearCache();
  }

  /**
   * contains relies on Mapping's identity, since Mapping defines no equals, so two distinct
   * objects with the same id are both kept.
   */
  protected void addMapping(final Mapping mapping, final boolean notify) {
    if (!mappings.contains(mapping)) {
      mappings.add(mapping);

      clearCache();

      if (notify) {
        pcs.firePropertyChange(PROP_MAPPINGS, null, getMappings());
      }
    }
  }

  public void addMapping(final Mapping mapping) {
    addMapping(mapping, true);
  }

  /**
   * Fires PROP_MAPPINGS and drops the cache even when the mapping was not in the list.
   */
  public void removeMapping(final Mapping mapping) {
    mappings.remove(mapping);

    clearCache();

    pcs.firePropertyChange(PROP_MAPPINGS, null, getMappings());
  }

  public SelectionMode getFollowMode() {
    return follow;
  }

  /**
   * PropertyChangeSupport sends no event when the old and new mode are the same.
   */
  public void setFollowMode(final SelectionMode mode) {
    SelectionMode oldFollow = this.follow;

    this.follow = mode;

    pcs.firePropertyChange(PROP_FOLLOW, oldFollow, this.follow);
  }

  /**
   * Linear scan over an array copy of the list; if several mappings share a UI id, the first in
   * list order wins.
   */
  protected Mapping getMappingByUIID(final String UIID) {
    if (UIID == null) {
      return null;
    }

    for (Mapping m : mappings.toArray(new Mapping[0])) {
      if (UIID.equals(m.getUIID())) {
        return m;
      }
    }

    return null;
  }


  public Mapping getMappingById(final int mappingID) {
    // Works on a local reference, so a clearCache during the lookup cannot null the map being
    // read.
    Map<Integer, Mapping> mappingsMap = idsToMapping;

    // Build a cache of the Mappings by id, so lookups don't scan the list each time.
    // Effectively the result is the same.
    if (mappingsMap == null) {
      mappingsMap = new HashMap<>();
      for (Mapping m : mappings.toArray(new Mapping[0])) {
        // If two mappings share an id, the later one in the list overwrites the earlier, so the
        // last one wins here.
        mappingsMap.put(m.getId(), m);
      }

      idsToMapping = mappingsMap;
    }

    return mappingsMap.get(mappingID);
  }

  /**
   * Clears mostRecentMapping only when the closed editor shows the same UI id; closing any other
   * part leaves it alone.
   */
  protected void partClosed(final IWorkbenchPartReference partRef) {
    final Mapping mostRecentMapping = this.mostRecentMapping;
    if (getFollowMode() == SelectionMode.FollowOff || skipNotify || mostRecentMapping == null) {
      return;
    }

    String uiID = null;

    // getPart(false) does not restore the part and may return null; the instanceof check then
    // leaves uiID null.
    IWorkbenchPart part = partRef.getPart(false);

    // determine the UI ID
    if (part instanceof IEditorPart) {
      IEditorPart editor = (IEditorPart) part;
      IEditorInput input = editor.getEditorInput();
      if (input instanceof IdentifiableObjectEditorInput) {
        IdentifiableObjectEditorInput editorInput = (IdentifiableObjectEditorInput) input;
        uiID = editorInput.getPrimaryIdentifier();
      } else if (input instanceof FileEditorInput) {
        uiID = ((FileEditorInput) input).getFile().getAbsolutePath();
      } else if (input instanceof URLEditorInput) {
        uiID = ((URLEditorInput) input).getFile().toExternalForm();
      }
    }

    if (uiID != null && uiID.equals(mostRecentMapping.getUIID())) {
      this.mostRecentMapping = null;
      pcs.firePropertyChange(PROP_MOST_RECENT, mostRecentMapping, null);
    }
  }

  /**
   * Derives the UI id and type from the activated editor's input. Views and unknown inputs leave
   * uiID null and change nothing. Known UI ids select their mapping, and unknown ones only produce
   * a placeholder in AutoSelect mode.
   */
  protected void partActivated(final IWorkbenchPartReference partRef) {
    if (getFollowMode() == SelectionMode.FollowOff || skipNotify) {
      return;
    }

    Mapping.MappingType mappingType = Mapping.MappingType.Unknown;
    String uiID = null;

    IWorkbenchPart part = partRef.getPart(false);

    // determine the UI ID
    if (part instanceof IEditorPart) {
      IEditorPart editor = (IEditorPart) part;
      IEditorInput input = editor.getEditorInput();
      if (input instanceof IdentifiableObjectEditorInput) {
        IdentifiableObjectEditorInput editorInput = (IdentifiableObjectEditorInput) input;
        uiID = editorInput.getPrimaryIdentifier();
        mappingType = Mapping.MappingType.IdentifiableObject;
      } else if (input instanceof FileEditorInput) {
        uiID = ((FileEditorInput) input).getFile().getAbsolutePath();
        mappingType = Mapping.MappingType.File;
      } else if (input instanceof URLEditorInput) {
        uiID = ((URLEditorInput) input).getFile().toExternalForm();
        mappingType = Mapping.MappingType.File;
      }
    }

    if (uiID != null) {
      Mapping reverseMapping = getMappingByUIID(uiID);
      if (reverseMapping != null) {
        Mapping oldMapping = this.mostRecentMapping;
        this.mostRecentMapping = reverseMapping;
        pcs.firePropertyChange(PROP_MOST_RECENT, oldMapping, this.mostRecentMapping);
      } else if (getFollowMode() == SelectionMode.AutoSelect) {
        Mapping oldMapping = this.mostRecentMapping;

        // Re-activating the editor that already owns the placeholder keeps the existing object and
        // fires nothing.
        if (oldMapping != null && uiID.equals(oldMapping.getUIID())) {
          return;
        }

        // The placeholder uses id Integer.MAX_VALUE and is not added to the list, so
        // getMappingById finds it only if a real mapping has that id.
        this.mostRecentMapping = new Mapping(this, Integer.MAX_VALUE, part.getTitle(), uiID, mappingType);
        pcs.firePropertyChange(PROP_MOST_RECENT, oldMapping, this.mostRecentMapping);
      }
    }
  }

  public Integer getLastSelection() {
    return lastAttempt;
  }

  public Mapping getMostRecentMapping() {
    return mostRecentMapping;
  }

  /**
   * Callable from any thread. Off the UI thread it only records the id in lastAttempt and re-posts
   * itself to the UI thread, so the reveal and the property events always run on the display
   * thread; on the UI thread a direct call records the id itself. In AutoSelect mode the request
   * is dropped and lastAttempt stays unchanged.
   */
  public void attemptSelection(Integer id) {
    if (getFollowMode() == SelectionMode.AutoSelect) {
      return;
    }

    if (Display.getCurrent() == null) {
      synchronized (this) {
        lastAttempt = id;
      }

      // The id is captured by the Runnable; when it runs, the reposted flag tells the nested call
      // to compare it with the then-current lastAttempt.
      Display.getDefault().asyncExec(new Runnable() {
        @Override
        public void run() {
          reposted = true;
          try {
            attemptSelection(id);
          } finally {
            reposted = false;
          }
        }
      });

      return;
    }

    // A newer request may have overwritten lastAttempt while a re-posted one sat in the asyncExec
    // queue; only the request matching the latest id goes on, so rapid calls collapse to the last
    // one. A call made on the UI thread itself is the latest request.
    if (!reposted) {
      synchronized (this) {
        lastAttempt = id;
      }
    } else if (!Objects.equals(lastAttempt, id)) {
      return;
    }
    // Cleared here as well as in the finally, so a nested call made from listeners below counts as
    // a direct UI-thread request.
    reposted = false;

    try {
      Mapping m = null;
      if (id != null) {
        m = getMappingById(id);
      }

      if (m != null) {
        String uiID = m.getUIID();

        if (uiID != null) {
          try {
            skipNotify = true;

            // FollowOff still updates mostRecentMapping below, but only FollowOn opens the element
            // in the workbench.
            if (getFollowMode() == SelectionMode.FollowOn) {
              ExternalRevealElementFactory.revealElements(uiID, null);
            }
            synchronized (this) {
              // Another thread may have recorded a newer id during the reveal; in that case this
              // request stops and fires neither event.
              if (!Objects.equals(lastAttempt, id)) {
                return;
              }

              Mapping oldMapping = this.mostRecentMapping;
              this.mostRecentMapping = m;
              pcs.firePropertyChange(PROP_MOST_RECENT, oldMapping, this.mostRecentMapping);
            }
          } finally {
            skipNotify = false;
          }
        }
      } else {
        // A null id or an id with no mapping clears mostRecentMapping. A mapping whose UI id is
        // null skips both branches and only fires the event below.
        Mapping oldMapping = this.mostRecentMapping;
        this.mostRecentMapping = m;
        pcs.firePropertyChange(PROP_MOST_RECENT, oldMapping, this.mostRecentMapping);
      }
      // Reports the id as it stands now, which can differ from the id passed in if another thread
      // wrote it since.
      pcs.firePropertyChange(PROP_LAST_SELECTION, null, lastAttempt);
    } catch (OGLMLException e) {
      // Only the reveal call is expected to throw this; the events below it are skipped when it
      // does.
      e.printStackTrace();
    }
  }

  /**
   * Mappings are written under indexes 0 to count-1, in list order. With a mapping type of Unknown
   * no mapping_type key is written, and restoreSettings reads the missing key back as Unknown; a
   * null name or UI ID writes no key either and reads back as null.
   */
  public Properties writeSettings() {
    Properties props = new Properties();
    Integer lastAttempt = this.lastAttempt;
    // A null selection is written as an empty string, which restoreSettings' digit check rejects.
    // For example 7 round-trips to attemptSelection(7), but a negative id such as -3 is not
    // restored.
    props.setProperty("selector.last_selection", lastAttempt != null ? lastAttempt.toString() : "");
    props.setProperty("mappings.count", Integer.toString(mappings.size()));
    // The three modes are all of SelectionMode, so each write includes a follow_mode key.
    switch (this.getFollowMode()) {
      case FollowOn:
        props.setProperty("mappings.follow_mode", "on");
        break;
      case FollowOff:
        props.setProperty("mappings.follow_mode", "off");
        break;
      case AutoSelect:
        props.setProperty("mappings.follow_mode", "auto_select");
    }

    int counter = 0;
    for (Mapping m : mappings) {
      props.setProperty("mappings." + counter + ".id", Integer.toString(m.getId()));
      if (m.getName() != null) {
        props.setProperty("mappings." + counter + ".name", m.getName());
      }
      if (m.getUIID() != null) {
        props.setProperty("mappings." + counter + ".ui_id", m.getUIID());
      }
      switch (m.getMappingType()) {
        case IdentifiableObject:
          props.setProperty("mappings." + counter + ".mapping_type", "IdentifiableObject");
          break;
        case File:
          props.setProperty("mappings." + counter + ".mapping_type", "File");
          break;
        case URL:
          props.setProperty("mappings." + counter + ".mapping_type", "URL");
      }
      counter++;
    }

    return props;
  }

  public void restoreSettings(Properties props) {
    if (props == null) {
      return;
    }

    // Without a count key, the mode and mappings are left as they are, but the PROP_MAPPINGS event
    // still fires and the last selection is still restored.
    String countStr = props.getProperty("mappings.count");
    if (countStr != null) {
      String followStr = props.getProperty("mappings.follow_mode");
      // An absent or unknown follow_mode keeps the current mode.
      if ("off".equals(followStr)) {
        this.setFollowMode(SelectionMode.FollowOff);
      } else if ("on".equals(followStr)) {
        this.setFollowMode(SelectionMode.FollowOn);
      } else if ("auto_select".equals(followStr)) {
        this.setFollowMode(SelectionMode.AutoSelect);
      }

      // A non-numeric count throws NumberFormatException out of this method.
      int count = Integer.parseInt(countStr);
      for (int i = 0; i < count; i++) {
        String idStr = props.getProperty("mappings." + i + ".id");
        // An index with no id is skipped, so gaps in 0..count-1 are tolerated.
        if (idStr == null) {
          continue;
        }

        int id = Integer.parseInt(idStr);
        String name = props.getProperty("mappings." + i + ".name");
        String uiID = props.getProperty("mappings." + i + ".ui_id");
        String mappingType = props.getProperty("mappings." + i + ".mapping_type");

        Mapping.MappingType mapType = Mapping.MappingType.Unknown;

        if ("File".equals(mappingType)) {
          mapType = Mapping.MappingType.File;
        } else if ("URL".equals(mappingType)) {
          mapType = Mapping.MappingType.URL;
        } else if ("IdentifiableObject".equals(mappingType)) {
          mapType = Mapping.MappingType.IdentifiableObject;
        }

        // Restored mappings are appended to any already in the list, without notifying each one;
        // the single event after the loop covers them all.
        addMapping(new Mapping(this, id, name, uiID, mapType), false);
      }
    }

    pcs.firePropertyChange(PROP_MAPPINGS, null, getMappings());

    String lastAttemptStr = props.getProperty("selector.last_selection");
    if (lastAttemptStr != null && lastAttemptStr.matches("\\d+")) {
      // Runs after the mode is restored, so a saved AutoSelect mode makes this call do nothing.
      attemptSelection(Integer.parseInt(lastAttemptStr));
    }
  }

  /**
   * Remembers every window and page it has attached to, so each gets one registration and close
   * can detach them all.
   */
  private class Listeners implements IWindowListener, IPageListener, IPartListener2 {
    private Set<IWorkbenchWindow> registeredWindows = new HashSet<>();
    private Set<IWorkbenchPage> registeredPages = new HashSet<>();
    private IWorkbench bench;
    /**
     * Once any activation is seen, partOpened no longer forwards events; before that, opening the
     * active editor stands in for its activation.
     */
    private boolean partActivatedCalled = false;

    public Listeners(final IWorkbench workbench) {
      this.bench = workbench;

      // The window that is already active raised no open event, so it is registered by hand, which
      // in turn registers its active page.
      this.bench.addWindowListener(this);
      windowOpened(this.bench.getActiveWorkbenchWindow());
    }

    public void close() {
      this.bench.removeWindowListener(this);

      for (IWorkbenchWindow window : registeredWindows) {
        window.removePageListener(this);
      }

      registeredWindows.clear();

      for (IWorkbenchPage page : registeredPages) {
        page.removePartListener(this);
      }

      registeredPages.clear();
    }

    @Override
    public void partActivated(IWorkbenchPartReference partRef) {
      // pageOpened passes getActivePartReference, which is null when the page has no active part.
      if (partRef == null) {
        return;
      }

      partActivatedCalled = true;

      SelectorService.this.partActivated(partRef);
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
      // Bringing a part to the top is handled as an activation, so the tracked mapping follows the
      // visible editor.
      partActivated(partRef);
    }

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
      SelectorService.this.partClosed(partRef);
    }

    @Override
    public void partDeactivated(IWorkbenchPartReference partReference) {

    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {
      if (!partActivatedCalled) {
        IWorkbenchPart part = partRef.getPart(false);
        // Only the page's active editor is forwarded; other parts opening in the background are
        // ignored.
        IEditorPart editor = partRef.getPage().getActiveEditor();

        if (editor != null && part == editor) {
          partActivated(partRef);
        }
      }
    }

    @Override
    public void partHidden(IWorkbenchPartReference partReference) {

    }


    @Override
    public void partVisible(IWorkbenchPartReference partReference) {

    }

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {
      // When the active editor shows new input, the UI id is derived again through the activation
      // path.
      IWorkbenchPart part = partRef.getPart(false);
      IEditorPart editor = partRef.getPage().getActiveEditor();

      if (editor != null && part == editor) {
        partActivated(partRef);
      }
    }



    @Override
    public void windowActivated(IWorkbenchWindow window) {
      // Activation reuses the open path; the set check in windowOpened keeps this from registering
      // twice.
      windowOpened(window);
    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window) {

    }

    @Override
    public void windowClosed(IWorkbenchWindow window) {
      window.removePageListener(this);

      registeredWindows.remove(window);
    }

    @Override
    public void windowOpened(IWorkbenchWindow window) {
      if (window == null) {
        return;
      }

      // add returns false for a window already present, which makes repeated open and activate
      // events harmless.
      if (registeredWindows.add(window)) {
        window.addPageListener(this);
        if (window.getActivePage() != null) {
          window.getActivePage().addPartListener(this);
        }

        // Records the active page in registeredPages so close detaches it, and reports its active
        // part.
        pageOpened(window.getActivePage());
      }
    }

    @Override
    public void pageActivated(IWorkbenchPage page) {
      pageOpened(page);
    }

    @Override
    public void pageClosed(IWorkbenchPage page) {
      // Detaching here keeps close from touching a page that has already gone away.
      page.removePartListener(this);

      registeredPages.remove(page);
    }

    @Override
    public void pageOpened(IWorkbenchPage page) {
      if (page == null) {
        return;
      }

      // The set again decides whether this page is new; an already known page gets no second
      // listener or activation.
      if (registeredPages.add(page)) {
        page.addPartListener(this);

        // Seeds the service with whatever part is active when the page is first seen.
        partActivated(page.getActivePartReference());
      }
    }

  }

  /**
   * FollowOff ignores workbench events; FollowOn also reveals the element on selection; AutoSelect
   * ignores selection requests and makes placeholders for unmapped editors.
   */
  public static enum SelectionMode {
    FollowOff,
    FollowOn,
    AutoSelect;
  }

  /**
   * Each setter except setMappingType reports the change through the owning service. setId does
   * not rebuild the id index, so getMappingById keeps the old key until invalidateCachedMappings
   * or a list change.
   */
  public static class Mapping {
    public enum MappingType {
      IdentifiableObject,
      File,
      URL,
      Unknown;
    }

    private int id;
    private String name;
    private String uiID;
    private SelectorService selectorService;
    private MappingType mappingType;

    /**
     * The service must be non-null for the notifying setters to work. The type is switched on by
     * writeSettings, which covers every constant.
     */
    public Mapping(SelectorService selectorService, final int id, final String name, final String uiID, MappingType mappingType) {
      this.mappingType = mappingType;
      this.selectorService = selectorService;
      this.id = id;
      this.name = name;
      this.uiID = uiID;
    }

    public void setMappingType(MappingType mappingType) {
      this.mappingType = mappingType;
    }

    public MappingType getMappingType() {
      return mappingType;
    }

    public int getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getUIID() {
      return uiID;
    }

    public void setUIID(final String uiID) {
      this.uiID = uiID;

      this.selectorService.notifyMappingsUpdated();
    }

    public void setId(final int id) {
      this.id = id;

      this.selectorService.notifyMappingsUpdated();
    }

    public void setName(final String name) {
      this.name = name;

      this.selectorService.notifyMappingsUpdated();
    }
  }
}
