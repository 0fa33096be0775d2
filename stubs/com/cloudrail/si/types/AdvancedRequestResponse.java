// Stand-in for CloudRail's AdvancedRequestResponse (com.cloudrail.si, the cloud-storage SDK; not served here):
// the status, headers and body of a stand-in service's answer.
package com.cloudrail.si.types;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdvancedRequestResponse {

    private final int status;
    private final Map<String, String> headers;
    private final String body;

    public AdvancedRequestResponse(int status, Map<String, String> headers, String body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** The JSON body as Map, List, String, Number, Boolean or null. */
    public Object getBodyJsonParsed() {
        try {
            return plain(new JSONTokener(body).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("body is not JSON: " + body);
        }
    }

    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
