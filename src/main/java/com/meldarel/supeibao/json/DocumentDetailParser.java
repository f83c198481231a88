/*
 * Converts the data object of a document detail response into a DocumentDetail with three parts:
 * images grouped by category, scalar status and time fields, and an operation log. Each key of
 * datatype_list becomes one category group, and CardType supplies that group's display name. The
 * groups are then put in order by CardType's sort key. Every image built here is marked as already
 * uploaded, because it comes from the server response.
 */
package com.meldarel.supeibao.json;

import com.meldarel.supeibao.bean.DocumentDetail;
import com.meldarel.supeibao.bean.SheetImage;
import com.meldarel.supeibao.bean.SheetImageByCategory;
import com.meldarel.supeibao.controller.CardType;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentDetailParser extends JsonParser<JSONObject> {
    private DocumentDetail documentDetail;

    public DocumentDetailParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        documentDetail = new DocumentDetail();
        JSONObject datatype_list = jsonData.optJSONObject("datatype_list");
        if (datatype_list != null) {
            // Keys come in the JSON object's own iteration order, so the groups are sorted
            // afterwards.
            Iterator<String> keys = datatype_list.keys();
            while (keys.hasNext()) {
                SheetImageByCategory  billsImage = new SheetImageByCategory();
                String key = keys.next();
                billsImage.categoryName = CardType.getTypeNameByTypeKey(key);
                billsImage.categoryValue = key;
                JSONArray currentArr = datatype_list.optJSONArray(key);
                // A key whose value is not an array adds no group, so an empty category appears
                // only when the server sends an empty array.
                if(currentArr != null){
                    for (int i = 0; i < currentArr.length(); i++) {
                        JSONObject currentItem = currentArr.optJSONObject(i);
                        SheetImage sheetImage = new SheetImage();
                        sheetImage.type = SheetImage.TYPE_IMAGE;
                        sheetImage.dt_id = currentItem.optInt("dt_id");
                        sheetImage.img = currentItem.optString("img");
                        sheetImage.img_small = currentItem.optString("img_small");
                        // The status is UPLOAD_SUCCESS because these images are read from the
                        // server, not taken locally.
                        sheetImage.uploadStatus = SheetImage.UPLOAD_SUCCESS;
                        billsImage.sheetsImage.add(sheetImage);
                    }
                    documentDetail.sheetImages.add(billsImage);
                }
            }
        }

        Collections.sort(documentDetail.sheetImages, new Comparator<SheetImageByCategory>() {
            @Override
            public int compare(SheetImageByCategory lhs, SheetImageByCategory rhs) {
                // Sorts by ascending sort key: if key A has sort key 3 and key B has 1, B comes
                // first. Collections.sort is stable, so categories with equal sort keys keep their
                // JSON order.
                return CardType.getSortKey(lhs.categoryValue) - CardType.getSortKey(rhs.categoryValue);
            }
        });
        documentDetail.is_dishonor = jsonData.optInt("is_dishonor");
        // Both times are read as longs and default to 0 when missing.
        documentDetail.upload_time = jsonData.optLong("upload_time");
        documentDetail.closing_time = jsonData.optLong("closing_time");
        documentDetail.loss_notice = jsonData.optString("loss_notice");
        documentDetail.dishonor_introduce = jsonData.optString("dishonor_introduce");

        if (documentDetail.dishonor_introduce == null) {
            documentDetail.dishonor_introduce = "";
        }

        // If optlog is missing or not an array, no log records are added.
        JSONArray optlog = jsonData.optJSONArray("optlog");
        if(optlog != null){
            for (int i = 0; i < optlog.length(); i++) {
                JSONObject currentItem = optlog.optJSONObject(i);
                DocumentDetail.HandleRecord handleRecord = new DocumentDetail.HandleRecord();
                handleRecord.created = currentItem.optLong("created");
                handleRecord.title = currentItem.optString("title");
                documentDetail.optlog.add(handleRecord);
            }
        }

    }

    public DocumentDetail getDocumentDetail() {
        return documentDetail;
    }
}
