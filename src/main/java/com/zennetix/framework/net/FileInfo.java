/*
 * HttpClient reads the package-private fields directly when it writes multipart file parts.
 */
package com.zennetix.framework.net;

import java.io.File;

/**
 * A file part of an upload: the file and its content type.
 */
public class FileInfo {
	File file;
	String fileType;

	public void setFile(File file) {
		this.file = file;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
