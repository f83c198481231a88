/*
 * Fetches banner entries from the server's banner endpoint through HttpClient and hands the parsed
 * list to a TaskListener; failures are logged and reported with code 1.
 */
package com.meldarel.supeibao.controller;

import com.meldarel.supeibao.bean.Banner;
import com.meldarel.supeibao.json.BannerParser;
import com.meldarel.supeibao.json.JsonParser;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.net.HttpResponse;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.framework.net.HttpClient;

import java.util.List;

public class BannerLoader {


	private HttpClient httpClient;
	public BannerLoader(){
		this.httpClient = HttpClient.getInstance();
	}
	/**
	 * 获取广告页数据
	 *
	 */
	public void load(final TaskListener<List<Banner>> taskListener){
		// Does nothing when taskListener is null, and the post carries no parameters of its own.
		// On OK, the list from BannerParser is passed on unchanged.
		if(taskListener !=null){
			httpClient.asyncPost(API.getBanner(),
					new HttpResponse(taskListener) {
						@Override
						public void onSuccess(String response) {
							LogPrinter.debug("加载的Banner数据:" +response);
							BannerParser bannerParser = new BannerParser(response);
							if(bannerParser.getStatus()==JsonParser.OK){
							taskListener.onTaskSuccess(bannerParser.getBannerList());
							}else{
								LogPrinter.debug("加载banner错误!");
								taskListener.onTaskFaild(1, bannerParser.getMsg());
							}
						}
					});
		}
	}

}
