/*
 * Reads upgrade information from the data object: the integers newinver and uptype, which default
 * to 0, and the download link and description text, which default to empty strings.
 */
package com.meldarel.supeibao.json;

import com.meldarel.supeibao.bean.UpGrade;

import org.json.JSONException;
import org.json.JSONObject;

public class UpGradeParser  extends JsonParser<JSONObject> {

    private UpGrade data;

    public UpGradeParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        data = new UpGrade();
        data.newinver = jsonData.optInt("newinver");
        data.uptype = jsonData.optInt("uptype");
        data.download = jsonData.optString("download");//下载地址
        data.description = jsonData.optString("description");//升级提示内容

    }

    public UpGrade getData() {
        return data;
    }
}
