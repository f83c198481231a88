/*
 * Turns the data array of a list response into SheetItem objects. For each element, in order, it
 * copies the policy, product, insurer, date, status and contact fields.
 */
package com.meldarel.supeibao.json;

import com.meldarel.supeibao.bean.SheetItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetItemParser extends JsonParser<JSONArray>{

    private ArrayList<SheetItem> sheetItems;

    public SheetItemParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONArray jsonData) throws JSONException {
        sheetItems = new ArrayList<SheetItem>();

        // With a null argument the list already exists, so the result is simply empty.
        if (jsonData != null) {
           for (int i = 0; i < jsonData.length(); i++) {
               JSONObject currentItem = jsonData.optJSONObject(i);
               SheetItem sheetItem = new SheetItem();

               sheetItem.insurance_no = currentItem.optString("insurance_no");
               sheetItem.policyno = currentItem.optString("policyno");
               // The JSON key "img" is stored in imgUrl.
               sheetItem.imgUrl = currentItem.optString("img");
               sheetItem.product_name = currentItem.optString("product_name");
               sheetItem.policyname = currentItem.optString("policyname");
               // Start and end times are kept as the strings the server sent, without conversion.
               sheetItem.starttime = currentItem.optString("starttime");
               sheetItem.endtime = currentItem.optString("endtime");
               sheetItem.insurance_name = currentItem.optString("insurance_name");
               sheetItem.organition_name = currentItem.optString("organition_name");
               sheetItem.status = currentItem.optInt("status");
               sheetItem.telephone = currentItem.optString("telephone");
               sheetItems.add(sheetItem);
           }
        }
    }

    public ArrayList<SheetItem> getSheetItems() {
        // Creates an empty list on demand so callers never get null, even when data was missing or
        // not an array, or the input was null.
        if(sheetItems == null) sheetItems = new ArrayList<SheetItem>();
        return sheetItems;
    }
}
