/*
 * Tests the local store behind SheetImage: saving, updating, reading back per bill, deleting one
 * row and clearing a bill, all on Robolectric's database with no stub server. The saved helper
 * fills bill number, category and path and saves once, returning the object so later saves and
 * deletes act on that row.
 */
package com.zennetix.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldarel.supeibao.bean.SheetImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SheetImageStoreTest {

	private static SheetImage saved(String billNo, String category, String file) {
		SheetImage image = new SheetImage();
		image.setBillNo(billNo);
		image.category = category;
		image.localFullFileName = file;
		image.saveImage();
		return image;
	}

	@Test
	public void keepsSelectsAndDeletesTheBillsPictures() {
		SheetImage idCard = saved("9001", "idcard", "/sdcard/a.jpg");
		SheetImage bankCard = saved("9001", "bankcard", "/sdcard/b.jpg");
		saved("9002", "idcard", "/sdcard/c.jpg");
		// a second save updates the same row
		idCard.setIsSharp(true);
		idCard.uploadStatus = SheetImage.UPLOAD_FAILD;
		idCard.saveImage();

		// Rows come back in the order saved, idCard before bankCard, with the update applied:
		// sharp and failed.
		List<SheetImage> rows = SheetImage.selectBillsImage("9001");
		assertEquals(2, rows.size());
		SheetImage first = rows.get(0);
		assertEquals("9001", first.getBillNo());
		assertEquals("idcard", first.category);
		assertEquals("/sdcard/a.jpg", first.localFullFileName);
		assertTrue(first.getIsSharp());
		assertEquals(SheetImage.UPLOAD_FAILD, first.uploadStatus);
		assertEquals("bankcard", rows.get(1).category);

		// a row read back deletes itself by its id
		rows.get(1).deleteImage();
		rows = SheetImage.selectBillsImage("9001");
		assertEquals(1, rows.size());
		assertEquals("idcard", rows.get(0).category);
		bankCard.deleteImage(); // already gone: nothing else is touched

		// Clearing 9001 leaves 9002's row in place.
		SheetImage.clearBillsImage("9001");
		assertEquals(0, SheetImage.selectBillsImage("9001").size());
		assertEquals(1, SheetImage.selectBillsImage("9002").size());
	}
}
