package com.zennetix.framework.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

	@Test
	public void md5IsLowerCaseHexOfTheUtf8Bytes() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", SecurityUtils.md5("123456"));
		// callers hash a password that failed its check, so null must pass (as "")
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", SecurityUtils.md5(null));
	}
}
