/*
 * Turns the data array of a document list response into DocumentItem objects. For each element, in
 * order, it copies the policy, case, time, amount, product, image and contact fields.
 */
package com.meldarel.supeibao.json;

import com.meldarel.supeibao.bean.DocumentItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentItemParser extends JsonParser<JSONArray>{

    private ArrayList<DocumentItem> documentItems;

    public DocumentItemParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONArray jsonData) throws JSONException {
        documentItems = new ArrayList<DocumentItem>();

        // Even with a null argument the method leaves an empty, non-null list.
        if (jsonData != null) {
           for (int i = 0; i < jsonData.length(); i++) {
               JSONObject currentItem = jsonData.optJSONObject(i);
               DocumentItem documentItem = new DocumentItem();
               documentItem.policyno = currentItem.optString("policyno");
               documentItem.case_id = currentItem.optInt("case_id");
               documentItem.closing_time = currentItem.optLong("closing_time");
               documentItem.upload_time = currentItem.optLong("upload_time");
               documentItem.is_dishonor = currentItem.optInt("is_dishonor");
               // The amount is narrowed from double to float. A missing key makes optDouble return
               // NaN, which stays NaN after the cast.
               documentItem.payment_amount = (float) currentItem.optDouble("payment_amount");
               documentItem.product_name = currentItem.optString("product_name");
               documentItem.datatype = currentItem.optString("datatype");
               documentItem.img = currentItem.optString("img");
               documentItem.telephone = currentItem.optString("telephone");
               documentItem.sourceflag = currentItem.optInt("sourceflag");
               documentItems.add(documentItem);
           }
        }
    }

    @Override
    public void onClassCastException() {

    }

    public ArrayList<DocumentItem> getDocumentItems() {
        return documentItems;
    }
}
