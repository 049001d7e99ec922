/* Stand-in for the host program's parameter model: a value array with its update time and source,
   config properties, a constraint and change requests that go to the owning device. */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class Param<T> {
    public enum UpdateType { Report, SetResponse }

    private final ObjectID oid;
    private final Device owner;
    private T[] value;
    private long updateTime = System.currentTimeMillis();
    private IUpdateSource updateSource;
    private final Map<String, String> config = new HashMap<>();
    private boolean readOnly;
    private Constraint constraint;

    protected Param(Device owner, String oid, T[] value) {
        this.owner = owner;
        this.oid = new ObjectID(oid);
        this.value = value;
    }

    /** Converts a value to this param's element type; the index is the element's. */
    protected abstract T convert(Object value, int index) throws ParameterEncodingException;

    public ObjectID getOid() { return oid; }
    public Device getParamOwner() { return owner; }
    public T[] getValue() { return value.clone(); }
    public T getValue(int index) { return index >= 0 && index < value.length ? value[index] : null; }
    public String getValueAsString() { return String.valueOf(getValue(0)); }
    public long getUpdateTime() { return updateTime; }
    public IUpdateSource getUpdateSource() { return updateSource; }
    public String getConfigProperty(String key) { return config.get(key); }
    public void setConfigProperty(String key, String v) { config.put(key, v); }
    public boolean isReadOnly() { return readOnly; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    public Constraint getConstraint() { return constraint; }
    public void setConstraint(Constraint constraint) { this.constraint = constraint; }

    public void replaceConstraint(Constraint oldConstraint, Constraint newConstraint) {
        if (constraint == oldConstraint) constraint = newConstraint;
    }

    public void setValue(IUpdateSource source, Object v, int index, UpdateType type) throws ParameterEncodingException {
        T converted = convert(v, index);
        synchronized (this) {
            if (index >= value.length) value = Arrays.copyOf(value, index + 1);
            value[index] = converted;
            stamp(source);
        }
        owner.fireParamChanged(this, index);
    }

    public void setValue(IUpdateSource source, Object[] values, UpdateType type) throws ParameterEncodingException {
        initValue(values);
        synchronized (this) {
            stamp(source);
        }
        owner.fireParamChanged(this, -1);
    }

    /** Sets the whole value without telling anyone, as when the param is built. */
    public Param<T> initValue(Object[] values) throws ParameterEncodingException {
        T[] n = Arrays.copyOf(value, values.length);
        for (int i = 0; i < values.length; i++) n[i] = convert(values[i], i);
        value = n;
        return this;
    }

    private void stamp(IUpdateSource source) {
        updateTime = System.currentTimeMillis();
        updateSource = source;
    }

    public void requestChange(Object v, int index) throws ParameterEncodingException {
        owner.requestParamChange(this, index, v);
    }

    /** An array value is sent element by element. */
    public void requestChange(Object values) throws ParameterEncodingException {
        if (values instanceof Object[]) {
            Object[] a = (Object[]) values;
            for (int i = 0; i < a.length; i++) requestChange(a[i], i);
        } else {
            requestChange(values, 0);
        }
    }

    @Override
    public String toString() { return oid + " = " + Arrays.toString(value); }
}
