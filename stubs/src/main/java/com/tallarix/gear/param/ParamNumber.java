/* Stand-in for the host program's number param. */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public abstract class ParamNumber<T extends Number> extends Param<T> {
    protected ParamNumber(Device owner, String oid, T[] value) { super(owner, oid, value); }

    protected static Number number(Object v) throws ParameterEncodingException {
        try {
            return v instanceof Number ? (Number) v : Double.valueOf(String.valueOf(v));
        } catch (NumberFormatException e) {
            throw new ParameterEncodingException("not a number: " + v);
        }
    }

    @Override
    public ConstraintNumber getConstraint() { return (ConstraintNumber) super.getConstraint(); }
}
