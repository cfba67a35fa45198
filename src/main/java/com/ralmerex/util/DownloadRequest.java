package com.ralmerex.util;

/**
 * What FileDownloader fetches: the url, the folder to save in, the suffix of the saved file and
 * the file's size in bytes.
 */
public class DownloadRequest {
	private String url;
	private String savePath;
	private String fileSuffix;
	private int fileSize;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
}
