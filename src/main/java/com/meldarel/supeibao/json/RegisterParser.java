/*
 * Builds a Login from the data object of a registration response.
 */
package com.meldarel.supeibao.json;

import com.meldarel.supeibao.bean.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterParser extends JsonParser<JSONObject> {

    private Login data;

    public RegisterParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        data = new Login();
        data.token = jsonData.optString("token");
        data.ackout =""+ jsonData.optInt("ackout");
        data.uid = jsonData.optString("uid");
        // user_type is read through optInt here, so a missing or non-numeric value is stored as
        // "0" rather than as an empty string.
        data.user_type = ""+jsonData.optInt("user_type");

    }

    public Login getData() {
        return data;
    }
}
