/*
 * Extracts the "headimg" text from the data object; it is empty when the key is absent and null
 * when parse never ran.
 */
package com.meldarel.supeibao.json;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadimgParser extends JsonParser<JSONObject>{

    private String headimg;

    public HeadimgParser(String jsonData) {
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
