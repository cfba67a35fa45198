package com.ralmerex.util;

/**
 * Told how many bytes of a file have been downloaded so far.
 */
public interface DownloadProgressListener {
	void onProgress(long downloadedSize);
}
