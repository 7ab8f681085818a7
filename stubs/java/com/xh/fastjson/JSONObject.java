// Stand-in for the aggregation SDK's host (not served by any registry): its JSON object, handing on
// to fastjson's com.alibaba.fastjson.JSONObject.
package com.xh.fastjson;

public class JSONObject {
    private final com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();

    public Object put(String key, Object value) {
        return json.put(key, value);
    }

    public String toJSONString() {
        return json.toJSONString();
    }
}
