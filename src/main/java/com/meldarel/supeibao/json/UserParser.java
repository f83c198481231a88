/*
 * Builds a User from the name, avatar, phone, user type, code and grade fields of the data object.
 */
package com.meldarel.supeibao.json;

import com.meldarel.supeibao.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends JsonParser<JSONObject> {

    private User user;

    public UserParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        user = new User();
        user.name = jsonData.optString("name");//用户名
        user.headimg = jsonData.optString("headimg");//用户头像
        user.phone = jsonData.optString("phone");//用户电话
        // isBethune is true only when user_type, read as text, is exactly "1"; a missing key gives
        // "" and so false.
        user.isBethune = jsonData.optString("user_type").equals("1");
        user.critcode = jsonData.optString("critcode");
        user.crittype_info = jsonData.optString("crittype_info");
        // The grade comes from the key "insuredgrade" and is 0 when absent.
        user.user_grade = jsonData.optInt("insuredgrade");

    }

    public User getUser() {
        return user;
    }
}
