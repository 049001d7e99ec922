/* Stand-in for the host program's int param. */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public class ParamInt extends ParamNumber<Integer> {
    public ParamInt(Device owner, String oid, Integer... value) { super(owner, oid, value); }

    @Override
    protected Integer convert(Object v, int index) throws ParameterEncodingException {
        return (int) Math.round(number(v).doubleValue());
    }
}
