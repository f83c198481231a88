/*
 * Collects a request's text fields and file attachments in two insertion-ordered maps, left
 * package-private so the net package's code can read them directly.
 */
package com.zennetix.framework.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request, in the order added; a null value is sent as "".
 */
public class RequestParams {
	final Map<String, String> params = new LinkedHashMap<String, String>();
	final Map<String, FileInfo> files = new LinkedHashMap<String, FileInfo>();

	public void add(String key, String value) {
		// Adding a key again replaces its value but keeps its first position in the order.
		params.put(key, value == null ? "" : value);
	}

	public void setFileInfo(String key, FileInfo info) {
		files.put(key, info);
	}
}
