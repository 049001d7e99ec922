/* Stand-in for the host program's JSON helper; hands the parsing on to Jackson. */
package com.tallarix.common.util.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class JsonParserUtils {
    private static final JsonParserUtils DEFAULT = new JsonParserUtils();
    private final ObjectMapper mapper = new ObjectMapper();

    public static JsonParserUtils getDefault() { return DEFAULT; }

    public Map<String, Object> jsonToMap(String json) throws IOException {
        return mapper.readValue(json, new TypeReference<Map<String, Object>>() {});
    }
}
