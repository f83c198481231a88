/*
 * Builds the banner list from the response's data array, copying the image, title, link and id of
 * each element in array order.
 */
package com.meldarel.supeibao.json;

import com.meldarel.supeibao.bean.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser  extends JsonParser<JSONArray>{

    private List<Banner> bannerList;

    public BannerParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONArray jsonData) throws JSONException {
        // A new list is started on each call, so banners from an earlier parse never carry over.
        bannerList = new ArrayList<Banner>();

        for (int i=0; i<jsonData.length(); i++) {
            JSONObject currentItem = jsonData.optJSONObject(i);
            Banner banner = new Banner();
            banner.img = currentItem.optString("img");
            banner.title = currentItem.optString("title");
            banner.url = currentItem.optString("url");
            // A missing id becomes 0, and missing text fields become empty strings.
            banner.id = currentItem.optInt("id");
            bannerList.add(banner);
        }
    }

    public List<Banner> getBannerList() {
        return bannerList;
    }

    @Override
    public void onClassCastException() {
        // Callers get an empty list instead of null when data is missing or is not an array.
        bannerList = new ArrayList<Banner>();
    }
}
