/*
 * Extracts the string under "code" from the data object; it is empty when the key is absent and
 * null when parse never ran.
 */
package com.meldarel.supeibao.json;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeParser extends JsonParser<JSONObject>{

    private String data;

    public CodeParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        data = jsonData.optString("code");
    }

    public String getData() {
        return data;
    }
}
