package com.meldarel.supeibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldarel.supeibao.bean.Banner;
import com.meldarel.supeibao.controller.BannerLoader;
import com.meldarel.supeibao.controller.TaskListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BannerLoaderTest extends AppTestBase {

	@Test
	public void loadsTheServersBannersThroughHttpClient() {
		final List<List<Banner>> result = new ArrayList<>();
		final boolean[] finished = new boolean[1];
		new BannerLoader().load(new TaskListener<List<Banner>>() {
			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskSuccess(List<Banner> banners) {
				result.add(banners);
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
			}

			@Override
			public void onTaskFinish() {
				finished[0] = true;
			}
		});
		waitFor(() -> finished[0]);

		assertEquals(1, result.size());
		List<Banner> banners = result.get(0);
		assertEquals(3, banners.size());
		assertEquals(1, banners.get(0).id);
		assertEquals("理赔三步走", banners.get(0).title);
		assertTrue(banners.get(0).img, banners.get(0).img.startsWith(server.baseUrl() + "files/banner/"));
	}
}
