/*
 * Contract for objects that write their state to and read it from a JSONObject.
 */
package com.bravanex.model;

import org.json.JSONObject;

public interface IJSONable {
    public JSONObject toJSONObject();
    public void fromJSONObject(JSONObject src);
}
