package com.ralmerex.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Downloads the file a DownloadRequest names into its save path with a number of
 * BlockDownloadWorker threads, telling the progress listener the bytes downloaded as they come.
 * download() blocks until the file is whole and returns it.
 */
public class FileDownloader {
	private Context context;
	private DownloadRequest request;
	private int threadCount;
	private DownloadProgressListener progressListener;

	public FileDownloader(Context context, DownloadRequest request, int threadCount) {
		this.context = context;
		this.request = request;
		this.threadCount = threadCount;
	}

	public void setProgressListener(DownloadProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public File download() throws Exception {
		int fileSize = request.getFileSize();
		if (fileSize <= 0) {
			throw new IOException("unknown file size: " + request.getUrl());
		}
		File dir = new File(request.getSavePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = request.getUrl();
		if (name.indexOf('?') >= 0) {
			name = name.substring(0, name.indexOf('?'));
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		String suffix = request.getFileSuffix() == null ? "" : request.getFileSuffix();
		if (name.length() == 0 || !name.endsWith(suffix)) {
			name = name + suffix;
		}
		File file = new File(dir, name);
		if (file.exists()) {
			file.delete();
		}
		URL url = new URL(request.getUrl());
		int blockSize = fileSize % threadCount == 0 ? fileSize / threadCount : fileSize / threadCount + 1;
		BlockDownloadWorker[] workers = new BlockDownloadWorker[threadCount];
		for (int i = 0; i < threadCount; i++) {
			workers[i] = new BlockDownloadWorker(url, file, blockSize, i + 1, threadCount, fileSize);
			workers[i].start();
		}
		boolean finished = false;
		long downloadedSize = 0;
		long reportedSize = -1;
		while (!finished) {
			Thread.sleep(200);
			finished = true;
			downloadedSize = 0;
			for (BlockDownloadWorker worker : workers) {
				downloadedSize += worker.getDownloadedSize();
				if (!worker.isFinished()) {
					finished = false;
				}
			}
			// Each size is told once, so the last report is the whole file.
			if (progressListener != null && downloadedSize != reportedSize) {
				reportedSize = downloadedSize;
				progressListener.onProgress(downloadedSize);
			}
		}
		if (downloadedSize != fileSize) {
			throw new IOException("download incomplete: " + downloadedSize + "/" + fileSize);
		}
		return file;
	}
}
