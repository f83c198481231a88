/*
 * Reads only the response status and message; the parse step ignores whatever the data value
 * holds.
 */
package com.meldarel.supeibao.json;

import org.json.JSONException;

public class ActionParser extends JsonParser<String>{

    public ActionParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(String jsonData) throws JSONException {

    }
}
