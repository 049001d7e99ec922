/* Stand-in for the host program's float param. */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public class ParamFloat extends ParamNumber<Float> {
    public ParamFloat(Device owner, String oid, Float... value) { super(owner, oid, value); }

    @Override
    protected Float convert(Object v, int index) throws ParameterEncodingException {
        return number(v).floatValue();
    }
}
