/*
 * Reads the integer under "isreghone" from the data object; getData gives 0 when the key is absent
 * or parse never ran.
 */
package com.meldarel.supeibao.json;

import org.json.JSONException;
import org.json.JSONObject;

public class CompareCodeParser extends JsonParser<JSONObject>{

    private int data;

    public CompareCodeParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        data = jsonData.optInt("isreghone");

    }

    public int getData() {
        return data;
    }
}
