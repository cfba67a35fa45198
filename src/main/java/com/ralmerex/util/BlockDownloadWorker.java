package com.ralmerex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one block of a file: block threadId (1-based) of threadCount, each blockSize bytes
 * long (the last one up to totalSize), asked for with a Range header and written at its own
 * place in the file. A block that fails ends finished with what it had.
 */
public class BlockDownloadWorker extends Thread {
	private URL url;
	private File file;
	private int blockSize;
	private int threadId;
	private int threadCount;
	private int totalSize;
	private volatile int downloadedSize;
	private volatile boolean finished;

	public BlockDownloadWorker(URL url, File file, int blockSize, int threadId, int threadCount, int totalSize) {
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;
		this.threadId = threadId;
		this.threadCount = threadCount;
		this.totalSize = totalSize;
	}

	@Override
	public void run() {
		int start = blockSize * (threadId - 1);
		int end = threadId == threadCount ? totalSize - 1 : Math.min(blockSize * threadId, totalSize) - 1;
		RandomAccessFile out = null;
		InputStream in = null;
		try {
			if (start > end) {
				return;
			}
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			if (start > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("range not honoured, response " + conn.getResponseCode());
			}
			in = conn.getInputStream();
			out = new RandomAccessFile(file, "rw");
			out.seek(start);
			byte[] buffer = new byte[8192];
			int len;
			int left = end - start + 1;
			while (left > 0 && (len = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
				out.write(buffer, 0, len);
				left -= len;
				downloadedSize += len;
			}
		} catch (Exception e) {
			AppUtils.logDebug("block " + threadId + " failed: " + e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// nothing left to do
			}
			finished = true;
		}
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public boolean isFinished() {
		return finished;
	}
}
