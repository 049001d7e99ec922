/* Stand-in for the host program's string param. */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public class ParamString extends Param<String> {
    public ParamString(Device owner, String oid, String... value) { super(owner, oid, value); }

    @Override
    protected String convert(Object v, int index) { return v == null ? "" : v.toString(); }
}
