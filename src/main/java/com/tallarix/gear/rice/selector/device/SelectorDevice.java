/*
 * Presents a SelectorService as a device whose parameter tree is built from a bundled JSON
 * resource. It copies the service's last selection, follow mode and mapping list into those
 * parameters, and turns parameter change requests back into calls on the service. The constructor
 * adds a property listener, builds the tree, registers with the frame connection manager and
 * creates the link, and close releases these again. Any change to the "Mappings" or "Follow"
 * property, and every run of initDevice, calls updateMappings, so the parameters are reported
 * again after each such change.
 */
package com.tallarix.gear.rice.selector.device;

import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.datasafe.RBACInvisibleDummyGearFrame;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.rice.selector.SelectorDeviceLink;
import com.tallarix.gear.rice.selector.SelectorService;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectorDevice extends Device {
	
	
	/** {@code true} if the device has finished initialization, else {@code false}. */
	private boolean initFinished = false;

	/**
	 * Service whose state is copied into parameters; the listener and the link created in the
	 * constructor both work on it.
	 */
	private SelectorService ss;
	
	private SelectorDeviceLink sdl;
	
	
	/**
	 * Kept in a field so that close can remove this same instance from the service; property names
	 * other than the two below are ignored.
	 */
	private PropertyChangeListener pcl = new PropertyChangeListener() {
		@Override
        public void propertyChange(final PropertyChangeEvent evt) {
            if ("Mappings".equals(evt.getPropertyName()) ||
            		"Follow".equals(evt.getPropertyName())) {
            	updateMappings();
            }
        }
	};


	public SelectorDevice(SelectorService ss) {
		super(0, new RBACInvisibleDummyGearFrame("DashBoard Selector Service", "selector-service-frame"));
		this.ss = ss;
		ss.addPropertyChangeListener(pcl);
		// Runs after ss is assigned because updateMappings reads it, and before registerDevice, so
		// the device is registered with its tree already built.
		initDevice();
		DashboardSettings.getFrameConnectionManager().registerDevice(this);
		sdl = new SelectorDeviceLink(ss);
	}
	@Override
	public void close() {
		// sdl is assigned last in the constructor, so it is checked before closing.
		if (sdl != null) sdl.close();
		ss.removePropertyChangeListener(pcl);
		DashboardSettings.getFrameConnectionManager().unregisterDevice(this);
		super.close();
	}
	
	/**
	 * Initialize the Parameter Heriachy.
	 */
	@SuppressWarnings("unchecked")
	public void initDevice() {
		// Reset first so isInitialized reports false while loading and after any failure.
		initFinished = false;
		// A closed device returns here without sending a status notification.
		if (isClosed()) return;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = SelectorDevice.class.getResourceAsStream("files/selector.ogjson");
			
			// Copies the whole resource in chunks of up to 1024 bytes until read returns -1 at end
			// of stream.
			byte[] inBytes = new byte[1024];
			int read = is.read(inBytes);
			while (read >= 0) {
				baos.write(inBytes, 0, read);
				read = is.read(inBytes);
			}
			is.close();
			String jsonString = new String(baos.toByteArray(), "UTF-8");
			Map<String, Object> retMap = JsonParserUtils.getDefault().jsonToMap(jsonString);
			Object payload = retMap.get("payload");
			// Only the "payload" entry builds the tree; if it is not a map no tree is built, yet
			// updateMappings still runs and the device counts as initialized.
			if (payload instanceof Map) {
				JsonDeviceLink.getDefault().initDevice(this, (Map<String, Object>)payload);
			}
			
			updateMappings();
			initFinished = true;
			doInitDevice();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			initFinished = false;
		}
		notifyStatusChanged();
	}
	
	/**
	 * Updates the parameter values.
	 */
	@SuppressWarnings("unchecked")
	public void updateMappings() {
		// Each of the three parameters is looked up by oid and skipped when the tree does not
		// contain it.
		Param<?> selectionParam = locateParam("selector.selection");
		if (selectionParam != null) {
			Integer lastSelection = ss.getLastSelection();
			// -1 is reported when the service has no selection yet.
			if (lastSelection == null) lastSelection = -1;
			try {
				selectionParam.setValue(this, lastSelection, 0, Param.UpdateType.Report);
			}
			catch (ParameterEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// Codes 0, 1 and 2 match the reverse mapping applied to follow_on in requestParamChange.
		int follow = 0;
		switch (ss.getFollowMode()) {
		case FollowOff:
			follow = 0;
			break;
		case FollowOn:
			follow = 1;
			break;
		case AutoSelect:
			follow = 2;
			break;
		}
		Param<?> followParam = locateParam("db.uiselector.follow_on");
		if (followParam != null) {
			try {
				followParam.setValue(this, follow, 0, Param.UpdateType.Report);
			}
			catch (ParameterEncodingException e) {
				e.printStackTrace();
			}
		}
		
		Param<?> mappingParam = locateParam("db.uiselector.mapping");
		if (mappingParam != null) {
			Collection<SelectorService.Mapping> mappings = ss.getMappings();
			if (mappings != null && !mappings.isEmpty()) {
				// One map per mapping, in the collection's iteration order; count is the next free
				// slot.
				Map<String, Object>[] values = new Map[mappings.size()];
				int count = 0;
				for (SelectorService.Mapping mapping : mappings) {
					Map<String, Object> value = new LinkedHashMap<String, Object>();
					value.put("id", mapping.getId());
					value.put("name", mapping.getName());
					// File and URL mappings get a type prefix that requestParamChange strips
					// again, e.g. a File mapping with UI id "a.grid" is reported as "File:a.grid".
					switch (mapping.getMappingType()) {
					case File:
						value.put("ui_id", "File:" + mapping.getUIID());
						break;
					case URL:
						value.put("ui_id", "URL:" + mapping.getUIID());
						break;
					default:
						value.put("ui_id", mapping.getUIID());
						break;
					}
					// remove is always reported as 0; a write to it deletes the mapping.
					value.put("remove", 0);
					values[count] = value;
					count++;
				}
				try {
					mappingParam.setValue(this, values, Param.UpdateType.Report);
				}
				catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
			}
			else {
				// A null or empty mapping list is reported as one blank entry with id 0, so the
				// parameter never holds an empty array.
				Map<String, Object> value = new LinkedHashMap<String, Object>();
				value.put("id", 0);
				value.put("name", "");
				value.put("ui_id", "");
				value.put("remove", 0);
				try {
					mappingParam.setValue(this, new Map[] {value}, Param.UpdateType.Report);
				}
				catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads the digits just before the last dot, e.g. "db.uiselector.mapping.12.name" collects '2'
	 * then '1', which are reversed to give 12. At least one digit must precede that dot, otherwise
	 * parseInt of an empty string throws NumberFormatException.
	 */
	private int getIndex(String strOid) {
		int index = strOid.lastIndexOf('.');
		index--;
		StringBuilder sb = new StringBuilder();
		while (index > 0 && Character.isDigit(strOid.charAt(index))) {
			sb.append(strOid.charAt(index));
			index--;
		}
		sb.reverse();
		index = Integer.parseInt(sb.toString());
		if (index >= 0) return index;
		return 0;
	}

	/* Overrides com.tallarix.gear.device.Device#requestParamChange() */
	@SuppressWarnings("unchecked")
	@Override
	public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
				
		String strOid = param.getOid().toString();
		if (strOid.startsWith("db.uiselector.mapping.")) {
			int paramIndex = getIndex(strOid);
			if (paramIndex >= 0) {
				// The number taken from the oid selects the mapping by position in the service.
				SelectorService.Mapping m = ss.getMappingByIndex(paramIndex);
				// A write at index 0 with no mapping at that position adds a blank Unknown mapping
				// with id 0, so editing the blank placeholder entry creates the first real
				// mapping.
				if (m == null && index == 0) {
					m = new SelectorService.Mapping(ss, 0, "", "", SelectorService.Mapping.MappingType.Unknown);
					ss.addMapping(m);
				}
				if (m != null) {
					// The oid suffix decides which field of the mapping is changed.
					if (strOid.endsWith(".ui_id")) {
						String mapValue = newValue.toString();
						if (mapValue.startsWith("File:")) {
							m.setMappingType(SelectorService.Mapping.MappingType.File);
							mapValue = mapValue.substring("File:".length());
						}
						else if (mapValue.startsWith("URL:")) {
							m.setMappingType(SelectorService.Mapping.MappingType.URL);
							mapValue = mapValue.substring("URL:".length());
						}
						else {
							// Without a prefix the whole value is used as the UI id.
							m.setMappingType(SelectorService.Mapping.MappingType.IdentifiableObject);
						}
						m.setUIID(mapValue);
					}
					else if (strOid.endsWith(".id")) {
						// Changing the id invalidates the service's cached mappings.
						m.setId(((Number)newValue).intValue());
						ss.invalidateCachedMappings();
					}
					else if (strOid.endsWith(".name")) {
						m.setName(newValue.toString());
					}
					else if (strOid.endsWith(".remove")) {
						ss.removeMapping(m);
					}
				}
			}
		}
		else if (strOid.equals("db.uiselector.follow_on")) {
			// Values other than 0, 1 and 2 leave the follow mode unchanged.
			switch (((Number)newValue).intValue()) {
			case 0:
				ss.setFollowMode(SelectorService.SelectionMode.FollowOff);
				break;
			case 1:
				ss.setFollowMode(SelectorService.SelectionMode.FollowOn);
				break;
			case 2:
				ss.setFollowMode(SelectorService.SelectionMode.AutoSelect);
				break;
			}
		}
		else if (strOid.equals("db.uiselector.add_mapping")) {
			// Finds the smallest unused non-negative id by restarting the scan after each hit,
			// e.g. ids {0, 1, 3} give 0 → 1 → 2, and 2 is used.
			int id = 0;
			Collection<SelectorService.Mapping> mappings = ss.getMappings();
			boolean duplicate = true;
			while (duplicate) {
				duplicate = false;
				for (SelectorService.Mapping m : mappings) {
					if (m.getId() == id) {
						duplicate = true;
						id++;
						break;
					}
				}
			}
			ss.addMapping(new SelectorService.Mapping(ss, id, "", "", SelectorService.Mapping.MappingType.Unknown));
			
			// The trigger parameter is answered with 0 so it can fire again.
			param.setValue(this, 0, index, Param.UpdateType.SetResponse);
		}
		else if (strOid.equals("selector.selection")) {
			((Param<Object>)param).setValue(this, newValue, index, Param.UpdateType.SetResponse);
		}
		else {
			((Param<Object>)param).setValue(this, param.getValue(index), index, Param.UpdateType.SetResponse);
		}
	}
	@Override
	public boolean rebuildParameter(ObjectID oid) {
		// Never rebuilds; the tree comes only from initDevice.
		return false;
	}
	
	/* Overrides com.tallarix.gear.device.Device#getExternalObject() */
	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
		try {
			ExternalObject eo;
			// The oid selects a bundled resource: 1 to 3 are XML documents, 0xf1 and 0xf2 are
			// icons with show status set, and any other oid or an IOException gives null.
			switch (oid) {
				case 1:
					return ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", SelectorDevice.class.getResource("files/device_tree.xml"));
				case 2:
					return ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", SelectorDevice.class.getResource("files/selector_ui.grid"));
				case 3:
					return ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", SelectorDevice.class.getResource("files/selector_ui_touch.grid"));
				case 0xf1:
					eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", SelectorDevice.class.getResource("files/frame_icon.png"));
					ExternalObjectCreator.getDefault().setShowStatus(eo, true);
					return eo;
				case 0xf2:
					eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", SelectorDevice.class.getResource("files/ui_icon.png"));
					ExternalObjectCreator.getDefault().setShowStatus(eo, true);
					return eo;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public ExternalObject getExternalObject(int oid) throws ExternalObjectException {
		// Defaults storeInCache to false, then forceRefresh to false in the next overload.
		return getExternalObject(oid, false);
	}
	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException {
		return getExternalObject(oid, storeInCache, false);
	}
	@Override
	public void reboot() throws IOException {
	}
	
	/* (non-Javadoc)
     * @see com.tallarix.gear.device.Device#refreshAll()
     */
    @Override
    public void refreshAll() {
    	// Rebuilds the whole tree and parameter values, then prints the primary identifier.
    	initDevice();
    	System.out.println(getPrimaryIdentifier());
    }
    
    @Override
    public boolean isInitialized() {
    	// Reflects the outcome of the most recent initDevice run.
    	return initFinished;
    }
}
