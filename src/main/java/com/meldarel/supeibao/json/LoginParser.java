/*
 * Builds a Login from the token, uid, user_type and ackout fields of the data object.
 */
package com.meldarel.supeibao.json;

import com.meldarel.supeibao.bean.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends JsonParser<JSONObject> {

    private Login data;

    public LoginParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        data = new Login();
        data.token = jsonData.optString("token");
        // ackout is read as an integer and stored as its decimal text, so a missing value becomes
        // "0".
        data.ackout = ""+jsonData.optInt("ackout");
        data.uid = jsonData.optString("uid");
        data.user_type = jsonData.optString("user_type");
    }

    public Login getData() {
        return data;
    }
}
