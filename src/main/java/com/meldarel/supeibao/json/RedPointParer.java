/*
 * Reads two integer counters, under the keys "case" and "archives", into a RedPoint. Missing keys
 * give 0, and the RedPoint stays null when parse never ran.
 */
package com.meldarel.supeibao.json;

import com.meldarel.supeibao.bean.RedPoint;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPointParer extends JsonParser<JSONObject>{

    RedPoint redPoint;
    public RedPointParer(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        redPoint = new RedPoint();
        redPoint.case_point = jsonData.optInt("case");
        redPoint.archives_point = jsonData.optInt("archives");
    }

    public RedPoint getRedPoint() {
        return redPoint;
    }
}
