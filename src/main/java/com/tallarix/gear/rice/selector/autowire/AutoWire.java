package com.tallarix.gear.rice.selector.autowire;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.oglml.context.IProductRootContext;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.util.IMustBeClosed;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceContextMatcher;
import com.tallarix.gear.device.DeviceListener;
import com.tallarix.gear.deviceclasses.DeviceClassManager;
import com.tallarix.gear.deviceclasses.RetargetDevice;
import com.tallarix.gear.param.ArrayParamListener;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintNumber;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.ConstraintStringStringChoice;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamFloat;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.rice.selector.SelectorService;
import com.tallarix.gear.rice.selector.SelectorService.Mapping;
import com.tallarix.gear.rice.selector.SelectorService.Mapping.MappingType;
import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.editor.IEditorRebuildListener;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObjectRegistryListener;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectEvent;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.graphnav.CustomPanelEditorUI;
import com.tallarix.rice.graphnav.treeobj.GridTreeObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.Timer;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * AutoWire mirrors parameter values between a consumer device (the device
 * that the currently mapped panel or object resolves to) and the class
 * devices (producers) named by the consumer's device class parameter.
 * Parameters are matched by OID (or OID alias) prefix with the class name.
 * <p>
 * Config properties that control the wiring:
 * <pre>
 * p.consume          - "false" on a consumer param stops producer changes
 *                      from being applied to it.
 * p.consumeoninit    - "true" on a consumer param lets the producer set it
 *                      during initialization; otherwise the producer param
 *                      takes the consumer's value on initialization.
 * p.syncwithconsumer - "false" on a producer param stops it from taking
 *                      the consumer's value.
 * p.reset            - true on a consumer number param resets it to 0 when
 *                      its listener is closed.
 * </pre>
 * Producer params whose OID starts with "&lt;class&gt;.vel." act as velocity
 * controls that repeatedly step the matching "&lt;class&gt;." consumer param
 * while their value is non-zero.
 */
public class AutoWire 
{
    // Interface created to allow removal/closure of ParamListener instances.  
    // These instances must be [capable of being] closed in order to 
    // remove them.
    public interface ClosableParamListener extends ParamListener, IMustBeClosed
    {
        Device getProducerDevice();
    }
    
    /**
     * ConsumerParamListener listens to the params of the consumer device
     * and pushes changes of params matching its class onto the producer
     * (class) device.
     */
    public class ConsumerParamListener implements ArrayParamListener, ClosableParamListener
    {
        private Device producerDevice;
        private Device consumerDevice;
        private String clazz;
        
        public ConsumerParamListener(Device clazzDevice, Device controlledDevice, String clazz)
        {
            this.producerDevice = clazzDevice;
            this.consumerDevice = controlledDevice;
            this.clazz = clazz;
            
            // Register for param change events from the controlled device.
            controlledDevice.addAllParamChangeListener(this);
        }
        
        /**
         * Used to uniquely identify the class of which this source device 
         * (class) is an instance.  May be null.
         * @return
         */
        private String getDeviceClass()
        {
            return clazz;
        }
        
        public Device getProducerDevice()
        {
            return producerDevice;
        }
        
        public Device getConsumerDevice()
        {
            return consumerDevice;
        }
        
        @Override
        public void close()
        {
            consumerDevice.removeAllParamChangeListener(this);
            
            // Reset the consumer parameters according to the "p.reset"
            // context defined value.
            AutoWire.this.resetConsumerParams(this);
        }
        
        @Override
        public void paramChanged(Param<?> param)
        {
            if (param != null && matchesAutowireClass(param, getDeviceClass()))
            {                
                AutoWire.this.paramChanged(this, param);
            }
        }

        @Override
        public void paramChanged(Param<?> param, int index)
        {
            if (param != null && matchesAutowireClass(param, getDeviceClass()))
            {                
                AutoWire.this.paramChanged(this, param, index);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Equality covers the outer instance, the class name and both devices.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((clazz == null) ? 0 : clazz.hashCode());
            result = prime * result + ((producerDevice == null) ? 0 : producerDevice.hashCode());
            result = prime * result + ((consumerDevice == null) ? 0 : consumerDevice.hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            final ConsumerParamListener other = (ConsumerParamListener) obj;
            if (!getOuterType().equals(other.getOuterType()))
            {
                return false;
            }
            if (clazz == null)
            {
                if (other.clazz != null)
                {
                    return false;
                }
            }
            else if (!clazz.equals(other.clazz))
            {
                return false;
            }
            if (producerDevice == null)
            {
                if (other.producerDevice != null)
                {
                    return false;
                }
            }
            else if (!producerDevice.equals(other.producerDevice))
            {
                return false;
            }
            if (consumerDevice == null)
            {
                if (other.consumerDevice != null)
                {
                    return false;
                }
            }
            else if (!consumerDevice.equals(other.consumerDevice))
            {
                return false;
            }
            return true;
        }

        private AutoWire getOuterType()
        {
            return AutoWire.this;
        }
    }

    /**
     * ProducerParamListener listens to the params of a producer (class)
     * device and pushes their changes onto the consumer device.  It also
     * keeps track of the velocity params it has registered.
     */
    public class ProducerParamListener implements ClosableParamListener, DeviceListener
    {
        private Device device;
        private String clazz;
        
        // Velocity params registered by this listener.
        private Set<ParamNumber> myVelocityParams = new HashSet<ParamNumber>();
        
        public ProducerParamListener(Device device, String clazz)
        {
            this.device = device;
            this.clazz = clazz;
                        
            device.addAllParamChangeListener(this);
            device.addDeviceListener(this);
        }
        
        /**
         * Used to uniquely identify the class of which this source device 
         * (class) is an instance.  May be null.
         * @return
         */
        private String getDeviceClass()
        {
            return clazz;
        }
        
        @Override
        public void close()
        {
            device.removeAllParamChangeListener(this);
            device.removeDeviceListener(this);

            // The set is copied to an array because registerVelocity removes elements from it.
            for(ParamNumber o : myVelocityParams.toArray(new ParamNumber[0]))
            {
                registerVelocity(o, null);
            }
        }
        
        @Override
        public void paramChanged(Param<?> param)
        {
            AutoWire.this.paramChanged(this, param, false);
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Equality covers only the outer instance and the class name, not the device.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((clazz == null) ? 0 : clazz.hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            final ProducerParamListener other = (ProducerParamListener) obj;
            if (!getOuterType().equals(other.getOuterType()))
            {
                return false;
            }
            if (clazz == null)
            {
                if (other.clazz != null)
                {
                    return false;
                }
            }
            else if (!clazz.equals(other.clazz))
            {
                return false;
            }
            return true;
        }

        private AutoWire getOuterType()
        {
            return AutoWire.this;
        }

        private void registerVelocity(ParamNumber velocityParam, Param<?> deviceParam)
        {
            // A null deviceParam unregisters the velocity param.
            if (deviceParam == null)
            {
                myVelocityParams.remove(velocityParam);
                allVelocityParams.remove(velocityParam);
                if (allVelocityParams.isEmpty())
                {
                    velocity.stop();
                }
            }
            else if (myVelocityParams.add(velocityParam))
            {
                allVelocityParams.put(velocityParam, new VelocityTracker(this, (Param<?>)velocityParam, deviceParam));
                if (!velocity.isRunning())
                {
                    velocity.start();
                }
            }
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see com.tallarix.gear.rice.selector.autowire.AutoWire.ClosableParamListener#getProducerDevice()
         */
        @Override
        public Device getProducerDevice()
        {
            return device;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.tallarix.gear.device.DeviceListener#statusChanged(com.tallarix.gear.device.Device)
         */
        @Override
        public void statusChanged(Device device)
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.tallarix.gear.device.DeviceListener#deviceChanged(com.tallarix.gear.device.Device)
         */
        @Override
        public void deviceChanged(Device device)
        {
            // Re-run all params of the device as an initialization pass.
            for (Param<?> p : device.getParams().getOrderedParams(false))
            {
                AutoWire.this.paramChanged(this, p, true);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.tallarix.gear.device.DeviceListener#deviceClosed(com.tallarix.gear.device.Device)
         */
        @Override
        public void deviceClosed(Device device)
        {
        }
    }
    
    /**
     * VelocityTracker is used to maintain a mapping of VEL params to the 
     * Device (and other) metadata that is needed to perform the
     * "Velocity" change request on a Device.
     */
    public class VelocityTracker
    {
        private Param<?> velocityParam;
        private Param<?> deviceParam;
        private Object lastValue;
        
        private ProducerParamListener cpl;
        
        public VelocityTracker(ProducerParamListener cpl, Param<?> velocityParam, Param<?> deviceParam)
        {
            this.deviceParam = deviceParam;
            // Stepping begins from the device param's value at registration, and after that
            // continues from the values this tracker has set itself.
            this.lastValue = deviceParam.getValue(0);
            this.velocityParam = velocityParam;
            this.cpl = cpl;
        }

        public ProducerParamListener getOwner()
        {
            return cpl;
        }
        
        /**
         * Get a flag to indicate that this velocity Parameter instance has
         * timed out.
         * 
         * @return
         */
        public boolean isTimedOut()
        {
            // The timeout is measured from the velocity param's last update, so a value that is
            // held steady with no updates expires after 5 seconds.
            if (System.currentTimeMillis() - velocityParam.getUpdateTime() > 5000)
            {
                return true;
            }
            
            return false;
        }
        
        public Object getLastValue()
        {
            return lastValue;
        }
        
        public void setLastValue(Object lastValue)
        {
            this.lastValue = lastValue;
        }
        
        public Param<?> getDeviceParam()
        {
            return deviceParam;
        }
    }
    
    //
    //
    // AutoWire settings/configuration (NOT user settings)
    
    // Matcher that is used to determine the "exact" Device attached (or 
    // to be attached) to this AutoWire instance.
    private DeviceContextMatcher contextMatcher = new DeviceContextMatcher();
    private IdentifiableObjectRegistry reg;

    // Waits for the object of the most recent mapping to show up in the
    // registry while no consumer device is set.
    private IIdentifiableObjectRegistryListener regListener = new IIdentifiableObjectRegistryListener()
    {
        public boolean matchesIdentifier(IIdentifiableObject obj, String primaryID)
        {
            if (obj == null)
            {
                return false;
            }
            
            if (primaryID == null)
            {
                // A null identifier matches only an object whose primary identifier is also null.
                return obj.getPrimaryIdentifier() == null;
            }
            
            String myID = obj.getPrimaryIdentifier();
            if (myID != null && myID.equals(primaryID))
            {
                return true;
            }
            
            String[] secondary = obj.getSecondaryIdentifiers();
            if (secondary != null)
            {
                for (String id : secondary)
                {
                    if (id != null && id.equals(primaryID))
                    {
                        return true;
                    }
                }
            }
            
            return false;
        }
        
        public void identifiableObjectAdded(IIdentifiableObject object)
        {
            String mostRecentMapping = AutoWire.this.mostRecentMapping;
            // The mapping is retried only while no consumer device is set.
            if (consumerDevice == null && mostRecentMapping != null && matchesIdentifier(object, mostRecentMapping))
            {
                updateMapping(ss.getMostRecentMapping());
            }
        }
        
        public void identifiersChanged(IdentifiableObjectEvent e)
        {
            String mostRecentMapping = AutoWire.this.mostRecentMapping;
            if (consumerDevice == null && mostRecentMapping != null && matchesIdentifier(e.identifiableObject, mostRecentMapping))
            {
                updateMapping(ss.getMostRecentMapping());
            }
        }
        
        public void identifiableObjectClosed(IdentifiableObjectEvent e) {}
    };

    // Current device that this AutoWire instance is controlling.
    private Device consumerDevice;

    // Type and identifier of the most recent mapping.
    private MappingType mappingType;
    private String mostRecentMapping;
        
    // Producer and consumer listeners, keyed by class name.
    private Map<String, ProducerParamListener> producerDeviceListeners = 
        new HashMap<String, ProducerParamListener>();
    private Map<String, ConsumerParamListener> consumerDeviceListeners = 
        new HashMap<String, ConsumerParamListener>();
    
    // All params that are "registered" as being velocity params, with
    // their trackers.
    private Map<ParamNumber, VelocityTracker> allVelocityParams = 
        new LinkedHashMap<ParamNumber, VelocityTracker>();

    /*
     * DeviceListener that is registered for with the consumerDevice.  When
     * the consumerDevice is updated, this instance will reregister the 
     * list of "watchable" classes (producers) for param update events.
     */
    private DeviceListener mappedDL = new DeviceListener() {

        public void statusChanged(Device device) {}

        public void deviceChanged(Device device) {
            // Whenever the classes in the current consumerDevice are updated,
            // we need to re-register or "update" our helper instance from
            // Device to Class mappings.
            checkClasses();
        }

        public void deviceClosed(Device device) {}        
    };
        
    // Current open grid panel being paid attention to by the AutoWire agent.
    private CustomPanelEditorUI currentGrid;
    
    // A rebuild of ANY custom panel editor is checked against the current
    // file mapping while no live consumer device is set.
    private IEditorRebuildListener allRebuildListener = new IEditorRebuildListener()
    {
        @Override
        public void editorRebuild(IEditorPart part)
        {
            // A rebuild is considered only for file mappings that do not have an open consumer
            // device yet.
            if (mostRecentMapping != null && mappingType == MappingType.File && (consumerDevice == null || consumerDevice.isClosed()))
            {
                checkGridPanel((CustomPanelEditorUI)part);
                return;
            }
        }
        
        @Override
        public void editorClosed(IEditorPart part) {}
    };
    
    // Listens for rebuilds and closing of the currently tracked grid panel.
    private IEditorRebuildListener rebuildListener = new IEditorRebuildListener()
    {
        @Override
        public void editorRebuild(IEditorPart part)
        {
            checkGridPanel(currentGrid);
        }
        
        @Override
        public void editorClosed(IEditorPart part)
        {
            if (currentGrid == part)
            {
                // Closing the tracked panel drops the panel and the consumer device, which closes
                // all listeners.
                checkGridPanel(null);
                
                // Clear the current consumerDevice (which implicitly
                // clears up all the mappings and velocity definitions
                // as well).
                setDevice(null);
            }
        }
    };

    private SelectorService ss;
    /**
     * The timer calls processVelocityEvents every 100 ms. It runs only while at least one velocity
     * param is registered.
     */
    private Timer velocity = new Timer(100, new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            processVelocityEvents();
        }
    });
    
    /**
     * Construct a new AutoWire instance that will transfer parameter values
     * to and from the controlled device.
     * 
     * @param selector Selector service whose most recent mapping determines
     *      the device being controlled by this AutoWire instance.
     */
    public AutoWire(SelectorService selector)
    {
        reg = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry();
        ss = selector;
        
        ss.addPropertyChangeListener("MostRecentMapping", new PropertyChangeListener() {
            
            public void propertyChange(PropertyChangeEvent evt) {
                // Update our mapping to point wherever the selector service is now
                // pointing.
                updateMapping(ss.getMostRecentMapping());
            }
        });
        
        // Listen for ALL edtior rebuild events.
        CustomPanelEditorUI.addAllEditorListener(allRebuildListener);
        
        updateMapping(ss.getMostRecentMapping());
    }
    
    /**
     * Get ObjectID that matches the passed classDesignator.
     */
    protected ObjectID getAutowireMatch(Param<?> param, String classDesignator)
    {
        ObjectID oid = param.getOid();
        if (oid.matchesPrefix(classDesignator))
        {
            return oid;
        }
        
        // When the OID itself does not match the prefix, the first alias that matches is used
        // instead. With no aliases, the result is null.
        ObjectID[] aliases = param.getParamOwner().getAliases(oid);
        
        if (aliases != null)
        {
            for (ObjectID alias : aliases)
            {
                if (alias.matchesPrefix(classDesignator))
                {
                    return alias;
                }
            }
            
            return null;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Check to see if the Param matches the class designator, returning true
     * only if this Param should be used to make the match for the specified
     * class designator.
     * @param param
     * @param classDesignator
     * @return
     */
    protected boolean matchesAutowireClass(Param<?> param, String classDesignator)
    {
        if (getAutowireMatch(param, classDesignator) != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Check for any changes to the "Class" set on the consumer device
     * and reset our listeners and/or "readvertise" parameter events for
     * this particular class if any change has occurred.
     */
    private void checkClasses()
    {
        boolean regUpdated = false;

        Device d = consumerDevice;
        if (d != null)
        {
            // The class list is the string-array param at this OID. If it is missing, not a string
            // param or null, all class registrations are removed.
            Param<?> classParam = d.locateParam(65303);
            if (classParam instanceof ParamString)
            {
                String[] strs = ((ParamString)classParam).getValue();
                if (strs != null)
                {
                    regUpdated = true;
                    registerClasses(strs);
                }
            }
        }
        
        // If no class list has been found, close and remove all registries
        // and listeners on the current consumerDevice.
        if (!regUpdated)
        {
            removeAllClasses();
        }
    }
    
    /**
     * Remove/close all class registrations for the current consumerDevice.
     */
    private void removeAllClasses()
    {
        // Close all listeners that are registered for the current consumerDevice
        // and it's associated classes.
        for (Entry<String, ProducerParamListener> entry : producerDeviceListeners.entrySet())
        {
            // Each producer close unregisters its velocity params, and after that the map and the
            // timer are cleared in any case.
            entry.getValue().close();
        }
        
        producerDeviceListeners.clear();
        
        for (Entry<String, ConsumerParamListener> entry : consumerDeviceListeners.entrySet())
        {
            entry.getValue().close();
        }
        consumerDeviceListeners.clear();
        allVelocityParams.clear();
        velocity.stop();
    }
    
    private void registerClasses(String[] strs)
    {
        // Use the existing (previously registered but forgotten) list
        // as an initialization point.  As a string is found in new
        // registry, remove from the forgotten list.  Anything still in the
        // forgotten list MUST be removed.
        Set<String> existingClasses = new HashSet<String>();
        existingClasses.addAll(producerDeviceListeners.keySet());
        existingClasses.addAll(consumerDeviceListeners.keySet());
        
        if (strs != null)
        {
            for (String str : strs)
            {
                // Every class still named in strs is registered again; registerClass keeps the
                // listeners of a class that is still wired to its open class device.
                existingClasses.remove(str);
                registerClass(str);
            }
        }
        
        // Classes left here are no longer listed on the consumer, so their listeners are closed
        // and dropped.
        for (String str : existingClasses)
        {
            ClosableParamListener cpl = producerDeviceListeners.remove(str);
            if (cpl != null)
            {
                cpl.close();
            }

            cpl = consumerDeviceListeners.remove(str);
            if (cpl != null)
            {
                cpl.close();
            }
        }
    }
    
    /**
     * Register the producer and consumer listeners for the class device
     * of the given class name.
     * 
     * @param clazz
     */
    private void registerClass(String clazz)
    {
        DeviceClassManager deviceClassManager = 
            DashboardSettings.getFrameConnectionManager().getDeviceClassManager();

        // Look up the class device without creating one if none exists.
        RetargetDevice retargetDevice = 
            deviceClassManager.getClassDevice(clazz, false);
        
        // A class still wired to its open class device keeps its listeners, so that a change on
        // the consumer does not close them and reset its p.reset params.
        ProducerParamListener wired = producerDeviceListeners.get(clazz);
        if (wired != null && wired.getProducerDevice() == retargetDevice && !retargetDevice.isClosed())
        {
            return;
        }

        // Close any listeners previously registered for this class.
        ClosableParamListener cpl = producerDeviceListeners.get(clazz);
        if (cpl != null)
        {
            cpl.close();
        }

        cpl = consumerDeviceListeners.get(clazz);
        if (cpl != null)
        {
            cpl.close();
        }
        
        // The old listeners are closed before this check, so a class with no open class device
        // ends up with a closed listener still left in the maps until it is replaced or removed.
        if (retargetDevice == null || retargetDevice.isClosed())
        {
            return;
        }
        
        // Finally, populate the list of listeners
        cpl = new ProducerParamListener(retargetDevice, clazz);
        producerDeviceListeners.put(clazz, (ProducerParamListener)cpl);
        

        // Request paramChanged() for all params on the device so that the
        // autowire instance is up to speed on values to send to the consumer.
        for (Param<?> p : retargetDevice.getParams().getOrderedParams(false))
        {
            paramChanged((ProducerParamListener)cpl, p, true);
        }

        // Now, do the ConsumerDevice registration for the current combination
        // of a ProducerDevice plus a ConsumerDevice.
        cpl = new ConsumerParamListener(retargetDevice, consumerDevice, clazz);
        consumerDeviceListeners.put(clazz, (ConsumerParamListener)cpl);
    }
    
    /**
     * Reset Consumer parameters that should be reset because the
     * Consumer parameter has the "p.reset" config property set to true.
     * 
     * @param cpl
     */
    private void resetConsumerParams(ConsumerParamListener cpl)
    {
        Param[] pList = null;
         
        Device consumer = cpl.getConsumerDevice();
        if (consumer != null && !consumer.isClosed())
        {
            pList = consumer.getParams().getOrderedParams(false);
        }
        
        if (pList != null)
        {            
            // The list is fetched a second time here; pList only gates the loop on the consumer
            // being open.
            for (Param<?> consumerParam : cpl.getConsumerDevice().getParams().getOrderedParams(false))
            {
                ObjectID oid = getAutowireMatch(consumerParam, cpl.getDeviceClass());
                if (oid != null)
                {
                    if (Boolean.parseBoolean(consumerParam.getConfigProperty("p.reset")))
                    {
                        // We have a "p.reset" param flag that is set true.  So,
                        // reset the consumerParam to 0/false.
                        if (!consumerParam.isReadOnly() && consumerParam instanceof ParamNumber)
                        {
                            // Only reset when the producer device has the
                            // matching param.
                            Param<?> prodParam = cpl.getProducerDevice().locateParam(oid);
                            if (prodParam != null)
                            {
                                boolean reset = false;

                                Number cVal = (Number)consumerParam.getValue(0);

                                // Only non-zero values are reset, so a param that is already zero
                                // gets no change request.
                                if (cVal instanceof Float)
                                {
                                    reset = (cVal.floatValue() != 0);
                                }
                                else
                                {
                                    reset = (cVal.intValue() != 0);
                                }

                                // If reset == true, then actually do the reset
                                // by requesting a zero change on the consumer
                                // Param instance.
                                if (reset)
                                {
                                    try
                                    {
                                        consumerParam.requestChange(0, 0);
                                    }
                                    catch (ParameterEncodingException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    private void paramChanged(ConsumerParamListener cpl, Param<?> p)
    {
        String clazz = cpl.getDeviceClass();        
        
        ObjectID oid = getAutowireMatch(p, clazz);
        if (oid != null)
        {
            // Our parameter has an oid that matches the prefix.
            // So, let's look for it on our Producer device.
            Param<?> classParam = cpl.getProducerDevice().locateParam(oid);
            // A consumer change is pushed only to a producer param that exists, is writable and
            // has not opted out with p.syncwithconsumer set to "false".
            if (classParam != null && !classParam.isReadOnly() && (!"false".equals(classParam.getConfigProperty("p.syncwithconsumer"))))
            {
                // Apply the parameter update onto the producer classParam.
                try
                {
                    ((Param)classParam).requestChange(mapParamValue(p, classParam, p.getValue()));
                }
                catch (ParameterEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private void paramChanged(ConsumerParamListener cpl, Param<?> p, int index)
    {
        String clazz = cpl.getDeviceClass();        
        
        ObjectID oid = getAutowireMatch(p, clazz);
        if (oid != null)
        {
            // Our parameter has an oid that matches the prefix.
            // So, let's look for it on our Producer device.
            Param<?> classParam = cpl.getProducerDevice().locateParam(oid);
            if (classParam != null && !classParam.isReadOnly() && (!"false".equals(classParam.getConfigProperty("p.syncwithconsumer"))))
            {
                // Apply the parameter update onto the producer classParam.
                try
                {
                    ((Param)classParam).requestChange(mapParamValue(p, classParam, p.getValue(index)), index);
                }
                catch (ParameterEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private void paramChanged(ProducerParamListener cpl, Param<?> p, boolean isInit)
    {
        // Only respond to "current" mapped events.
        if (!ss.isMappingCurrent(mostRecentMapping))
        {
            return;
        }
        
        String clazz = cpl.getDeviceClass();

        // Make the consumer device reflect changes to the producer
        // device by pushing them to the consumer's Param instances that
        // match by OID.
        Device mostRecentDevice = consumerDevice;
        if (mostRecentDevice != null)
        {
            Param<?> deviceParam = mostRecentDevice.locateParam(p.getOid());
            if (deviceParam != null)
            {
                // Ignore updates flagged with the autowire ignore source.
                if (!isInit && p.getUpdateSource() == AutowireIgnoreUpdateSource.getIgnoreSource())
                {
                    return;
                }
                
                // Initialization mode.
                if (isInit && !("true".equals(deviceParam.getConfigProperty("p.consumeoninit"))) &&
                    !p.isReadOnly() && !"false".equals(p.getConfigProperty("p.syncwithconsumer")))
                {
                    // Since we don't consumeoninit, make the Producer
                    // take the Consumer's value instead (init direction).
                    try
                    {
                        ((Param)p).requestChange(mapParamValue(deviceParam, p, deviceParam.getValue()));
                    }
                    catch (ParameterEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (!deviceParam.isReadOnly() && 
                    ((isInit && ("true".equals(deviceParam.getConfigProperty("p.consumeoninit")))) || 
                     !"false".equals(deviceParam.getConfigProperty("p.consume"))))
                {
                    // Only one attempt is made to set the deviceParam,
                    // and only if its value differs.
                    try
                    {
                        // The value is set only when it differs, so an unchanged value does not
                        // trigger another change event on the consumer.
                        Object[] value = (Object[])mapParamValue(p, deviceParam, p.getValue());
                        if (!Arrays.deepEquals(deviceParam.getValue(), value))
                        {
                            deviceParam.requestChange(value);
                        }
                    }
                    catch (ParameterEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if (p.getOid().toString().indexOf(clazz + ".vel.") == 0 && p instanceof ParamNumber)
            {
                // Velocity param: a non-zero value registers velocity
                // tracking on the matching "<class>." consumer param, a
                // zero value stops it.
                Number n = (Number)((ParamNumber)p).getValue(0);
                // A null or zero value, after truncation to int, stops the velocity. A fractional
                // value such as 0.5 therefore counts as zero.
                if (n == null || n.intValue() == 0)
                {
                    cpl.registerVelocity((ParamNumber)p, null);
                }
                else
                {
                    // Only the first "<class>.vel." occurrence is replaced, quoted so that dots in
                    // the class name match literally. For example, "cam.vel.pan" becomes
                    // "cam.pan".
                    String oidToUse = p.getOid().toString().replaceFirst(Pattern.quote(clazz + ".vel."), clazz + ".");
                    
                    deviceParam = mostRecentDevice.locateParam(oidToUse);
                    if (deviceParam != null && !deviceParam.isReadOnly())
                    {
                        cpl.registerVelocity((ParamNumber)p, deviceParam);
                    }
                }
            }
        }
    }
    
    /**
     * Check to see if the passed Grid Panel matches the mapping that is
     * currently being watched by this AutoWire instance.
     * 
     * @param gp
     */
    protected void checkGridPanel(CustomPanelEditorUI gp)
    {
        // Ignore panels that are not the currently mapped one.
        if (gp != null && !isMappedPanel(gp))
        {
            return;
        }

        // Hold onto current grid panel so we can compare to "new" one
        // to determine if we need to remove myself as a gp listener.
        CustomPanelEditorUI currentGrid = this.currentGrid;
        
        // Update the internal pointer to the current grid (as well).
        this.currentGrid = gp;

        // The rebuild listener moves from the old panel to the new one, and staying on the same
        // panel does not register it twice.
        if (gp != currentGrid && currentGrid != null)
        {
            // Remove the event subscription from the previous grid.
            currentGrid.removeEditorRebuildListener(rebuildListener);
        }
        
        if (gp != null && gp != currentGrid)
        {
            // Subscribe for a rebuild() event of the new grid panel.
            gp.addEditorRebuildListener(rebuildListener);
        }
        
        if (gp != null)
        {
            GridPanel grid = gp.getGrid();
            if (grid != null)
            {
                // If the device is resolved from the context, we can
                // update the consumer device.
                IStyledElementContext ctx = grid.getContext();
                if (ctx != null && !ctx.isClosed())
                { 
                    // Only the first "opengear" product root is used to resolve the device. If no
                    // device matches, the current consumer device is kept.
                    IProductRootContext[] roots = ctx.getProductRoots("opengear");
                    
                    // Use the first of the opengear product root contexts.
                    if (roots != null && roots.length > 0)
                    {
                        Device d = contextMatcher.getDevice(roots[0]);
                        
                        if (d != null)
                        {
                            setDevice(d);
                        }
                    }
                }
            }
        }
    }
    
    protected Object mapParamValue(Param<?> from, Param<?> to, Object value)
    {
        if (from instanceof ParamNumber && to instanceof ParamNumber)
        {
            // We now know that we are using Numbers on BOTH sides of the
            // equation.  A single value, or an array holding exactly one
            // number, can be mapped between the two ranges.
            
            boolean mapNumArray = false;
            boolean mapObjArray = false;
            // A one-element array is unwrapped for mapping and rewrapped in the same array type
            // afterwards. Longer arrays pass through unchanged.
            if (value instanceof Number[] && ((Number[])value).length == 1)
            {
                value = ((Number[])value)[0];
                mapNumArray = true;
            }
            
            // This branch handles Object[] holding a single Number. A Number[] value is already
            // unwrapped by this point, so both flags are never set together.
            if (value instanceof Object[] && ((Object[])value).length == 1 &&
                ((Object[])value)[0] instanceof Number)
            {
                value = ((Object[])value)[0];
                mapObjArray = true;
            }
            
            if (value instanceof Number)
            {
                // Map the value from the "from" range to the "to" range
                // when both params have a number range constraint.

                if (from.getConstraint() instanceof ConstraintNumberRange && to.getConstraint() instanceof ConstraintNumberRange)
                {
                    ConstraintNumberRange cFrom = (ConstraintNumberRange)from.getConstraint();
                    ConstraintNumberRange cTo = (ConstraintNumberRange)to.getConstraint();

                    // When both ranges are equal, the value passes through unchanged and no type
                    // conversion takes place.
                    if (!cFrom.equals(cTo))
                    {
                        // The ranges are different...  This might result in
                        // a translation of values because the "from" range
                        // is different than the "to" range.
                        double fromRange = cFrom.getMaxval().doubleValue() - cFrom.getMinval().doubleValue();
                        double toRange = cTo.getMaxval().doubleValue() - cTo.getMinval().doubleValue();

                        // First mapping percentage is based on 0 -> 1.0
                        // mapping of [cFrom.getMinval()] to [cFrom.getMaxval()]
                        // and next [cTo.getMinval()] to [cTo.getMaxval()]
                        double position = (((Number)value).doubleValue() - cFrom.getMinval().doubleValue()) / 
                            fromRange;
                        double newValue = position * toRange + cTo.getMinval().doubleValue();

                        if (to instanceof ParamInt)
                        {
                            value = Integer.valueOf((int)Math.round(newValue));
                        }
                        else if (to instanceof ParamFloat)
                        {
                            value = Float.valueOf((float)newValue);
                        }
                    }
                }
                else
                {
                    // Convert to the type expected by the "to" parameter.
                    value = validateNumericValue(to, (Number)value);
                }

                if (mapNumArray)
                {
                    value = new Number[] { (Number)value };
                }
                else if (mapObjArray)
                {
                    value = new Object[] { value };
                }
            }
        }
        
        return value;
    }
    
    /**
     * Convert the value to use the numeric type required by the specified
     * Parameter instance.
     * 
     * @param to
     * @param value
     */
    protected Number validateNumericValue(Param<?> to, Number value)
    {
        if (to instanceof ParamInt && !(value instanceof Integer))
        {
            // Integers are rounded rather than truncated, so 2.6 becomes 3.
            value = (int)Math.round(value.doubleValue());
        }
        else if (to instanceof ParamFloat && !(value instanceof Float))
        {
            value = value.floatValue();
        }
        
        return value;
    }
    
    /**
     * Check whether the passed editor part is the CustomPanelEditorUI of the
     * current file-based mapping, or of the file behind a mapped grid tree object.
     * 
     * @param part
     * @return
     */
    protected boolean isMappedPanel(IEditorPart part)
    {
        if (!(part instanceof CustomPanelEditorUI))
        {
            return false;
        }

        if (mappingType == MappingType.File)
        {
            if (part == CustomPanelEditorUI.getEditor(new File(mostRecentMapping)))
            {
                return true;
            }
        }        
        else if (mappingType == MappingType.IdentifiableObject)
        {
            // A grid tree object is mapped through the editor of the file behind it.
            IIdentifiableObject obj = reg.findIdentifiableObject(mostRecentMapping);
            if (obj instanceof GridTreeObject)
            {
                IEditorInput input = ((GridTreeObject)obj).getEditorInput();
                if (input instanceof FileEditorInput && part == CustomPanelEditorUI.getEditor(((FileEditorInput)input).getFile()))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Update the current mapping based on the passed Mapping instance.  Passing
     * a null value results in a removal of the latest/current mapping.
     * 
     * @param m Mapping instance to apply.  A value of null means to clear
     *  any current mapping.
     */
    synchronized protected void updateMapping(Mapping m)
    {
        // A repeated UIID is applied again only while no consumer device is set, which lets a
        // late-appearing object or editor complete the mapping.
        if (m != null && (!m.getUIID().equals(mostRecentMapping) || consumerDevice == null))
        {
            mostRecentMapping = m.getUIID();
            
            // In all cases where we have a new mapping, clear the existing
            // identifiable object registration (listener) on the reg instance.
            reg.removeIdentifiableObjectRegistryListener(regListener);
            CustomPanelEditorUI editor = null;
            
            boolean deviceSet = false;
            
            // Unknown mapping types are handled as identifiable objects.
            if (m.getMappingType() == MappingType.IdentifiableObject || m.getMappingType() == MappingType.Unknown)
            {
                mappingType = MappingType.IdentifiableObject;
                IIdentifiableObject obj = reg.findIdentifiableObject(mostRecentMapping);
                
                if (obj instanceof IDeviceWrapper)
                {
                    Device d = ((IDeviceWrapper)obj).getDevice();
                    deviceSet = true;
                    setDevice(d);
                }
                else if (obj == null)
                {
                    // The object is not registered yet; regListener re-runs the mapping when it
                    // appears.
                    reg.addIdentifiableObjectRegistryListener(regListener);
                }
                else if (obj instanceof GridTreeObject)
                {
                    // Use the editor of the file behind the grid tree object.
                    IEditorInput input = ((GridTreeObject)obj).getEditorInput();
                    if (input instanceof FileEditorInput)
                    {
                        editor = CustomPanelEditorUI.getEditor(((FileEditorInput)input).getFile());
                    }
                }
            }
            
            if (m.getMappingType() == MappingType.File)
            {
                mappingType = MappingType.File;
                editor = CustomPanelEditorUI.getEditor(new File(m.getUIID()));
            }

            // A directly resolved device takes precedence. Otherwise the grid panel is used, or
            // none if there is no editor.
            if (!deviceSet && editor != null)
            {
                // No device was set directly, so resolve it from the
                // editor's grid panel.
                checkGridPanel(editor);
            }
            else
            {
                checkGridPanel(null);
                if (!deviceSet)
                {
                    setDevice(null);
                }
            }
                        
            return;
        }
        else if (m == null)
        {
            checkGridPanel(null);
            setDevice(null);

            mostRecentMapping = null;
            mappingType = MappingType.Unknown;
            
            return;
        }
    }

    /**
     * Set the Device instance which we want to be tracking.
     * @param d
     */
    protected void setDevice(Device d)
    {
        // Setting the same device again does nothing, so listeners are not duplicated.
        if (d != null && !d.equals(consumerDevice))
        {
            if (consumerDevice != null)
            {
                // The old device's listeners and class registrations are torn down before the new
                // device is adopted, so producers never write to two consumers at once.
                consumerDevice.removeDeviceListener(mappedDL);
                removeAllClasses();
            }
            
            consumerDevice = d;
            
            d.addDeviceListener(mappedDL);
            
            checkClasses();
        }
        else if (d == null)
        {
            if (consumerDevice != null)
            {
                consumerDevice.removeDeviceListener(mappedDL);
                removeAllClasses();
            }
            consumerDevice = null;
        }
    }
    
    /**
     * Update all velocity parameters, indicating the new delta for each
     * velocity parameter that can be processed to be sent to the host.
     */
    protected void processVelocityEvents()
    {
        // Give all velocity params a turn to affect their devices.
        if (allVelocityParams == null || allVelocityParams.isEmpty())
        {
            return;
        }
        
        // The loop works on a copy of the entries because registerVelocity can remove entries from
        // allVelocityParams during the loop.
        Object[] entries = allVelocityParams.entrySet().toArray();
        for (Object entryObj : entries)
        {
            @SuppressWarnings("unchecked")
            Entry<ParamNumber, VelocityTracker> entry =
                (Entry<ParamNumber, VelocityTracker>)entryObj;
            
            ParamNumber velocityParam = entry.getKey();
            // A velocity param that has not been updated for more than 5 seconds is unregistered.
            // This also stops the timer once no velocity params remain.
            if (entry.getValue().isTimedOut())
            {
                entry.getValue().getOwner().registerVelocity(velocityParam, null);
            }
            else
            {
                ConstraintNumber constraint = velocityParam.getConstraint();
                if (constraint instanceof ConstraintNumberRange)
                {
                    // Scale the velocity position relative to the range,
                    // using the max for positive and the min for other
                    // positions.
                    ConstraintNumberRange rc = (ConstraintNumberRange)constraint;
                    
                    double range = rc.getMaxval().doubleValue() - rc.getMinval().doubleValue();
                    double position = ((Number)velocityParam.getValue(0)).doubleValue();
                    double percent = 0;
                    
                    if (position > 0)
                    {
                        // For a positive position the max cancels out, so percent = position /
                        // range; with a range of -100..100, a position of 50 gives 0.25.
                        double divisor = rc.getMaxval().doubleValue() / range;
                        percent = position / rc.getMaxval().doubleValue() * divisor;
                    }
                    else
                    {
                        // For a zero or negative position the min cancels out, so percent =
                        // position / range as well; with a range of -100..100, a position of -50
                        // gives -0.25. A zero min with a zero position gives 0/0, which is NaN.
                        double divisor = rc.getMinval().doubleValue() / range;
                        percent = position / rc.getMinval().doubleValue() * divisor;
                    }
                    
                    Param<?> deviceParam = entry.getValue().getDeviceParam();
                    if (deviceParam instanceof ParamNumber && 
                        deviceParam.getConstraint() instanceof ConstraintNumberRange)
                    {
                        // Range-based device param: step by a fraction of
                        // its range, at least 1.
        					
        				ConstraintNumberRange drc = (ConstraintNumberRange)deviceParam.getConstraint();

        				double dpRange = drc.getMaxval().doubleValue() - drc.getMinval().doubleValue();
        				double step = percent * dpRange;

        				// A step below one unit is raised to one unit in the direction of percent,
        				// so a small non-zero velocity still moves the value on each tick. For
        				// example, percent 0.001 on a 0..255 range gives a step of 0.255, which
        				// becomes 1.0.
        				if (Math.abs(step) < 1.0)
        				{
        					// Allow us to continue to "scroll" if we're close.
        					step = 1.0;
        					if (percent < 0)
        					{
        					    step *= -1.0;
        					}
        				}
        				
                        // The step is added to the tracked last value rather than the param's
                        // current value, so repeated ticks accumulate even before the device
                        // reports the change back.
                        Number paramValue = ((Number)entry.getValue().getLastValue()).doubleValue();

        				// The sum is snapped to the closest value the range constraint allows, so
        				// the result stays inside the device param's range.
        				Number closest = drc.getClosestValue(paramValue.doubleValue() + step);
        				
        				// Save the value
        				entry.getValue().setLastValue(closest);
        				
        				try
        				{
        					deviceParam.requestChange(closest, 0);
        				}
        				catch (ParameterEncodingException e)
        				{
        				}
                    }
                    else if (deviceParam instanceof ParamInt && deviceParam.getConstraint() instanceof ConstraintIntChoice)
                    {
						ConstraintIntChoice choice = (ConstraintIntChoice)deviceParam.getConstraint();

						// The step count is an int count of how many [neighboring] values
						// is supposed to be jumped from the current value.
						int dpRange = choice.getChoiceCount();
						double stepD = percent * dpRange;

						if (Math.abs(stepD) < 1.0)
						{
							// Allow us to continue to "scroll" if we're close.
							stepD = 1.0;
							if (percent < 0)
							{
							    stepD *= -1.0;
							}
						}
						
						// With percent 0.25 and 8 choices, stepD is 2.0 and the selection moves by
						// two choices per tick.
						int step = (int)Math.round(stepD);

						// We'll start the scroll at the current value and finish at the desired index.
	                    Number currentValue = (Number)entry.getValue().getLastValue();

						// Find the index of the current value among the choices.
						NamedChoice[] choices = choice.getChoices();
						int currentIndex = -1;
						
						for (int i=0; i<choices.length; i++)
						{
							if (choices[i].getValue() == currentValue.intValue())
							{
								currentIndex = i;
								break;
							}
						}
						
						// Default eq'ing it to the 0th index array value.
						if (currentIndex < 0)
							currentIndex = 0;
						else
							currentIndex += step;
						
						// The index is clamped to the ends of the choice list, so scrolling stops
						// at the first or last choice instead of wrapping.
						if (currentIndex < 0)
							currentIndex = 0;
						else if (currentIndex >= choices.length)
							currentIndex = choices.length - 1;
						
						// Save the value
						entry.getValue().setLastValue(choices[currentIndex].getValue());
						
						// Request the change to the chosen value.
						try
						{
							deviceParam.requestChange(choices[currentIndex].getValue(), 0);
						}
						catch (ParameterEncodingException e)
						{
						}
                    }
                    else if (deviceParam instanceof ParamString && deviceParam.getConstraint() instanceof ConstraintStringStringChoice)
                    {
						ConstraintStringStringChoice choice = (ConstraintStringStringChoice)deviceParam.getConstraint();

						// String choices to step through around the current value.
						NamedChoice[] choices = choice.getChoices();

						// The step count is an int count of how many [neighboring] values
						// is supposed to be jumped from the current value.
						double stepD = percent * choices.length;

						if (Math.abs(stepD) < 1.0)
						{
							// Allow us to continue to "scroll" if we're close.
							stepD = 1.0;
							if (percent < 0)
							{
							    stepD *= -1.0;
							}
						}
						
						int step = (int)Math.round(stepD);

						// We'll start the scroll at the current value and finish at the desired index.
	                    String currentValue = (String)entry.getValue().getLastValue();

						// Find the index of the current value among the choices.
						int currentIndex = -1;
						for (int i=0; i<choices.length; i++)
						{
							if (currentValue != null && currentValue.equals(choices[i].getValueString()))
							{
								currentIndex = i;
								break;
							}
						}
						// As with the int choices, an unmatched or null last value resets to the
						// first choice without stepping.
						if (currentIndex < 0)
							currentIndex = 0;
						else
							currentIndex += step;
						
						if (currentIndex < 0)
							currentIndex = 0;
						else if (currentIndex >= choices.length)
							currentIndex = choices.length - 1;
						
						// Save the value
						entry.getValue().setLastValue(choices[currentIndex].getValueString());
						
						// Request the change to the chosen value.
						try
						{
							deviceParam.requestChange(choices[currentIndex].getValueString(), 0);
						}
						catch (ParameterEncodingException e)
						{
						}
                    }
                }
            }
        }
    }

}
