/* Stand-in for the host program's struct-array param: each row is a map of fields, each field a
   sub-param at "<struct oid>.<row>.<field>" of the same device. */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParamStruct extends Param<ISubParamParent> {
    private final List<Map<String, Object>> fields;

    /** Each field is described as in the device's JSON payload (oid, type, ...). */
    public ParamStruct(Device owner, String oid, List<Map<String, Object>> fields) {
        super(owner, oid, new ISubParamParent[0]);
        this.fields = fields;
    }

    @Override
    protected ISubParamParent convert(Object value, int index) throws ParameterEncodingException {
        if (value instanceof ISubParamParent) return (ISubParamParent) value;
        if (!(value instanceof Map)) throw new ParameterEncodingException("not a row: " + value);
        Map<String, Param<?>> row = new LinkedHashMap<>();
        for (Map<String, Object> field : fields) {
            String name = (String) field.get("oid");
            Map<String, Object> def = new HashMap<>(field);
            def.put("value", ((Map<?, ?>) value).get(name));
            row.put(name, JsonDeviceLink.getDefault().createParam(getParamOwner(), getOid() + "." + index + "." + name, def));
        }
        return new Row(row);
    }

    /** The sub-param at "<struct oid>.<row>.<field>", or null. */
    public Param<?> locateSubParam(String oid) {
        String[] parts = oid.substring(getOid().toString().length() + 1).split("\\.", 2);
        ISubParamParent row = parts.length == 2 && parts[0].matches("\\d+") ? getValue(Integer.parseInt(parts[0])) : null;
        ISubParam sub = row == null ? null : row.getSubParam(parts[1]);
        return sub == null ? null : sub.getParam();
    }

    private static class Row implements ISubParamParent {
        private final Map<String, Param<?>> fields;

        Row(Map<String, Param<?>> fields) { this.fields = fields; }

        @Override
        public ISubParam getSubParam(String name) {
            Param<?> p = fields.get(name);
            return p == null ? null : () -> p;
        }

        @Override
        public String toString() {
            Map<String, Object> values = new LinkedHashMap<>();
            fields.forEach((k, p) -> values.put(k, p.getValue(0)));
            return values.toString();
        }
    }
}
