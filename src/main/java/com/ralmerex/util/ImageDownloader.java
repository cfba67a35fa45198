/*
 * Saves a set of picture URLs one after another on a pool thread and counts how many reached the
 * disk. It then goes back through AppUtils.post to close the loading dialog, copy the description,
 * toast the counts and call the listener. Each save writes a new file under Czy, deletes it on any
 * failure and asks the media scanner to index it on success.
 */
package com.ralmerex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.ralmerex.myview.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets pictures ready to share: downloads them into the phone's pictures (Czy/ on external
 * storage, added to the gallery), copies the description for pasting with them, and then tells
 * the listener the share is done.
 */
public class ImageDownloader {

	public interface DownloadListener2 {
		void onShareDone();
	}

	private Context context;
	private String description;
	private DownloadListener2 listener;

	public ImageDownloader(Context context) {
		this.context = context;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}

	/**
	 * Downloads urls off the main thread. source is the screen the pictures come from; every source
	 * is shared the same way.
	 */
	public void download(final String[] urls, int source) {
		LoadingDialog.show("正在保存图片...", context);
		ThreadPoolManager.getDefaultPool().execute(new Runnable() {
			@Override
			public void run() {
				int saved = 0;
				for (int i = 0; i < urls.length; i++) {
					if (save(urls[i], i)) {
						saved++;
					}
				}
				// Copied into a final local so the posted Runnable can read it.
				final int savedCount = saved;
				AppUtils.post(new Runnable() {
					@Override
					public void run() {
						onDownloaded(savedCount, urls.length);
					}
				});
			}
		});
	}

	private boolean save(String url, int index) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Czy");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		// The time plus the index keeps file names apart when several pictures are saved within
		// the same millisecond.
		File file = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 counts as a failed picture and writes nothing.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out;
			try {
				out = new FileOutputStream(file);
			} catch (Exception e) {
				// The stream is closed here because the finally below is not reached when the file
				// cannot be opened.
				in.close();
				connection.disconnect();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			// Removes a partly written or empty file so a failed picture leaves nothing behind in
			// the folder.
			file.delete();
			return false;
		}
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
		return true;
	}

	private void onDownloaded(int saved, int total) {
		LoadingDialog.dismiss();
		if (!TextUtils.isEmpty(description)) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("description", description));
		}
		// Both toasts can show: with 3 URLs and 2 saved, the user sees 1 failure and then 2 saved.
		if (saved < total) {
			AppUtils.toast((total - saved) + "张图片保存失败");
		}
		if (saved > 0) {
			AppUtils.toast(saved + "张图片已保存到相册，描述已复制，可以分享了");
		}
		// Called whatever the counts, even when no picture was saved.
		if (listener != null) {
			listener.onShareDone();
		}
	}
}
