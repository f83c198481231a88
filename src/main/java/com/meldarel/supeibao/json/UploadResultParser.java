/*
 * Reads one upload result from the data object: the image id, the full and small image links, and
 * a status.
 */
package com.meldarel.supeibao.json;

import com.meldarel.supeibao.bean.UploadBillResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResultParser extends JsonParser<JSONObject>{

    private UploadBillResult uploadBillResult;

    public UploadResultParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        uploadBillResult = new UploadBillResult();
        uploadBillResult.dt_id = jsonData.optInt("dt_id");
        uploadBillResult.img = jsonData.optString("img");
        uploadBillResult.img_small = jsonData.optString("img_small");
        // This status belongs to the data object and is separate from the response status that
        // getStatus returns.
        uploadBillResult.status = jsonData.optInt("status");
    }

    @Override
    public void onClassCastException() {
        // Ensures a non-null, empty result when data is missing or is not an object.
        uploadBillResult = new UploadBillResult();
    }

    public UploadBillResult getUploadBillResult() {
        return uploadBillResult;
    }
}
