/* Stand-in for the host program: builds a device's identity and params from a JSON payload:
   {"identifier", "name", "params": [{"oid", "type": int|float|string|struct, "value",
   "readonly", "config": {}, "min", "max", "step", "choices": [[value, name]], "fields": [],
   "aliases": []}]}. */
package com.tallarix.gear.device.json;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.ConstraintStringStringChoice;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamFloat;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;

import java.util.List;
import java.util.Map;

public class JsonDeviceLink {
    private static final JsonDeviceLink DEFAULT = new JsonDeviceLink();

    public static JsonDeviceLink getDefault() { return DEFAULT; }

    @SuppressWarnings("unchecked")
    public void initDevice(Device device, Map<String, Object> payload) throws ParameterEncodingException {
        device.setPrimaryIdentifier((String) payload.get("identifier"));
        device.setLongName((String) payload.get("name"));
        device.clearParams();
        for (Object o : (List<?>) payload.getOrDefault("params", List.of())) {
            Map<String, Object> def = (Map<String, Object>) o;
            Param<?> p = createParam(device, (String) def.get("oid"), def);
            device.addParam(p);
            List<?> aliases = (List<?>) def.get("aliases");
            if (aliases != null) {
                device.addAliases(p.getOid(), aliases.stream().map(a -> new ObjectID(a.toString())).toArray(ObjectID[]::new));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public Param<?> createParam(Device device, String oid, Map<String, Object> def) throws ParameterEncodingException {
        String type = String.valueOf(def.get("type"));
        Param<?> p;
        switch (type) {
            case "int": p = new ParamInt(device, oid); break;
            case "float": p = new ParamFloat(device, oid); break;
            case "string": p = new ParamString(device, oid); break;
            case "struct": p = new ParamStruct(device, oid, (List<Map<String, Object>>) def.get("fields")); break;
            default: throw new ParameterEncodingException("unknown param type " + type + " of " + oid);
        }
        Object v = def.get("value");
        if (v != null) p.initValue(v instanceof List ? ((List<?>) v).toArray() : new Object[] {v});
        p.setReadOnly(Boolean.TRUE.equals(def.get("readonly")));
        ((Map<String, Object>) def.getOrDefault("config", Map.of())).forEach((k, c) -> p.setConfigProperty(k, String.valueOf(c)));
        if (def.containsKey("min")) {
            Number step = (Number) def.getOrDefault("step", 0);
            p.setConstraint(new ConstraintNumberRange((Number) def.get("min"), (Number) def.get("max"), step.doubleValue()));
        }
        List<?> choices = (List<?>) def.get("choices");
        if (choices != null) {
            NamedChoice[] named = choices.stream()
                    .map(c -> new NamedChoice(String.valueOf(((List<?>) c).get(0)), String.valueOf(((List<?>) c).get(1))))
                    .toArray(NamedChoice[]::new);
            p.setConstraint(p instanceof ParamString ? new ConstraintStringStringChoice(named, false) : new ConstraintIntChoice(named));
        }
        return p;
    }
}
