/*
 * Reads the "headimg" string from the data object; the getter returns null when parse never ran
 * and an empty string when the key is missing.
 */
package com.meldarel.supeibao.json;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoParser extends JsonParser<JSONObject> {

    private String headimg;

    public PhotoParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        headimg = jsonData.optString("headimg");
    }

    public String getHeadimg() {
        return headimg;
    }
}
