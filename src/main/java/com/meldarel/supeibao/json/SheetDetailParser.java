/*
 * Converts the data object of a sheet detail response into a SheetDetail. The result holds images
 * grouped by category and sorted by CardType's sort key, an operation log, failure notes, scalar
 * fields and the set of required categories. Required categories are marked last, so the lookup
 * runs over the groups after sorting. Each image is tagged with its category key and marked as
 * sharp and uploaded.
 */
package com.meldarel.supeibao.json;

import android.text.TextUtils;

import com.meldarel.supeibao.bean.SheetDetail;
import com.meldarel.supeibao.bean.SheetImage;
import com.meldarel.supeibao.bean.SheetImageByCategory;
import com.meldarel.supeibao.controller.CardType;
import com.meldarel.supeibao.utils.LogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetDetailParser extends JsonParser<JSONObject> {
    private SheetDetail sheetDetail;

    public SheetDetailParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONObject jsonData) throws JSONException {
        sheetDetail = new SheetDetail();
        //  一开始就根据类型构造出了SheetImageByCategory列表
        JSONObject datatype_list = jsonData.optJSONObject("datatype_list");
        if (datatype_list != null) {
            Iterator<String> keys = datatype_list.keys();
            while (keys.hasNext()) {
                SheetImageByCategory  billsImage = new SheetImageByCategory();
                String key = keys.next();
                billsImage.categoryName = CardType.getTypeNameByTypeKey(key);
                billsImage.categoryValue = key;
                // A key whose value is not an array is skipped and yields no group.
                JSONArray currentArr = datatype_list.optJSONArray(key);
                if(currentArr != null){
                    for (int i = 0; i < currentArr.length(); i++) {
                        JSONObject currentItem = currentArr.optJSONObject(i);
                        SheetImage sheetImage = new SheetImage();
                        sheetImage.type = SheetImage.TYPE_IMAGE;
                        sheetImage.dt_id = currentItem.optInt("dt_id");
                        sheetImage.img = currentItem.optString("img");
                        // Images from the server start out flagged as sharp and, below, as
                        // UPLOAD_SUCCESS, because they arrive already uploaded.
                        sheetImage.setIsSharp(true);
                        sheetImage.img_small = currentItem.optString("img_small");
                        sheetImage.uploadStatus = SheetImage.UPLOAD_SUCCESS;
                        sheetImage.category = key;
                        billsImage.sheetsImage.add(sheetImage);
                    }
                    sheetDetail.sheetImages.add(billsImage);
                }
            }
        }

        Collections.sort(sheetDetail.sheetImages, new Comparator<SheetImageByCategory>() {
            @Override
            public int compare(SheetImageByCategory lhs, SheetImageByCategory rhs) {
                // Sorts by ascending sort key; Collections.sort is stable, so categories with
                // equal sort keys keep their JSON key order.
                return CardType.getSortKey(lhs.categoryValue) - CardType.getSortKey(rhs.categoryValue);
            }
        });

        sheetDetail.case_id = jsonData.optInt("case_id");
        sheetDetail.upload_time = jsonData.optLong("upload_time");
        JSONArray optlog = jsonData.optJSONArray("optlog");
        if(optlog != null){
            for (int i = 0; i < optlog.length(); i++) {
                JSONObject currentItem = optlog.optJSONObject(i);
                SheetDetail.HandleRecord handleRecord = new SheetDetail.HandleRecord();
                handleRecord.created = currentItem.optLong("created");
                handleRecord.title = currentItem.optString("title");
                sheetDetail.optlog.add(handleRecord);
            }
        }

        JSONArray casefail = jsonData.optJSONArray("casefail");
        // Each failure note pairs a datatype with its introduce text; a missing array adds no
        // notes.
        if (casefail != null) {
            for (int i = 0; i < casefail.length(); i++) {
                JSONObject currentItem = casefail.optJSONObject(i);
                SheetDetail.Note note = new SheetDetail.Note();

                note.datatype = currentItem.optString("datatype");
                note.introduce = currentItem.optString("introduce");
                sheetDetail.casefail.add(note);
            }
        }
        sheetDetail.loss_notice = jsonData.optString("loss_notice");
        // last_upload_time comes from the key "updated", not from "upload_time".
        sheetDetail.last_upload_time = jsonData.optLong("updated");
        sheetDetail.is_dishonor = jsonData.optInt("is_dishonor");
        sheetDetail.dishonor_introduce = jsonData.optString("dishonor_introduce");
        sheetDetail.fee = jsonData.optString("fee");

        String requiredCategoryKeys = jsonData.optString("bdatatype_list");//必传项列表
        // An empty or missing list leaves isChooseCount and every isChoose flag unchanged.
        if(!TextUtils.isEmpty(requiredCategoryKeys)){
            // Keys are separated by commas. For "a,b,x" the count is 3 even if x matches no group.
            // For "a,b," the count is 2, because split drops trailing empty strings.
            String[] split = requiredCategoryKeys.split(",");
            sheetDetail.isChooseCount = split.length;

            LogUtils.d("初始化保单的结果", "必选项" + sheetDetail.isChooseCount);
           // Each required key marks at most one group, the first whose categoryValue is equal.
           // Keys that match nothing still count but mark nothing.
           for(int i = 0; i < split.length; i++){
               for(int j = 0; j < sheetDetail.sheetImages.size(); j++){
                   if (split[i].equals(sheetDetail.sheetImages.get(j).categoryValue)){
                       sheetDetail.sheetImages.get(j).isChoose = true;
                       LogUtils.d("初始化保单的结果", "必选项" + split[i]);
                       break;
                   }
               }
           }
        }


    }

    public SheetDetail getSheetDetail() {
        return sheetDetail;
    }

}
