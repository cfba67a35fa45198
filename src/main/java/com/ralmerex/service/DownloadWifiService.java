/*
 * Downloads an update package on a background thread without any notification and, once it is
 * saved, opens UpdateDialogActivity with the file path. onStartCommand passes the "url" extra to
 * WifiServiceBinder.start, which resets state and runs a WifiDownloadTask on a new thread. The
 * task asks the server for the length, hands a DownloadRequest to FileDownloader with one thread,
 * and reports progress and outcome as messages to the main-thread handler. start has no busy
 * check, so each call launches another task, and cancelled is read only when the finished message
 * arrives.
 */
package com.ralmerex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DownloadRequest;
import com.ralmerex.util.DownloadProgressListener;
import com.ralmerex.util.FileDownloader;
import com.example.online.UpdateDialogActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWifiService extends Service {
    private Context context = this;
    private WifiServiceBinder binder = new WifiServiceBinder();
    /**
     * Static, so every instance and other classes share the same directory string.
     */
    public static String savePath = Environment.getExternalStorageDirectory() + "/demo/";
    private int downloadedSize;
    private volatile boolean cancelled;
    File apkFile;
    private WifiDownloadTask downloadTask;
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.logDebug(".>>>>onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no URL, so the service returns 0 without starting anything.
        if (intent == null) {
            return 0;
        }
        String url = intent.getStringExtra("url");
        binder.start("示例应用", url);
        AppUtils.logDebug(">>>>"+url);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelled = true;
        binder.stopDownload();
    }

    public class WifiServiceBinder extends Binder {
        public void start(String title, String url) {
            downloadedSize = 0;
            // Clears a cancel left over from an earlier run so this run can still reach the
            // dialog.
            cancelled = false;
            downloadTask = new WifiDownloadTask(url);
            new Thread(downloadTask).start();
        }

        public int getProgress() {
            return downloadedSize;
        }

        public void cancel() {
            DownloadWifiService.this.cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void stopDownload() {
            DownloadWifiService.this.cancelled = true;
            binder.cancel();
            stopSelf();
        }
    }

    int totalSize = 0;

    private final class WifiDownloadTask implements Runnable {
        private String url;

        public WifiDownloadTask(String url) {
            this.url = url;
        }

        /**
         * Makes a separate GET only to read the length: returns the header value on status 200 and
         * 0 on any other status. The connection is closed in the finally block on every path.
         */
        public int fetchContentLength(String url) throws IOException, Exception {
            URL realUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            // Connect timeout of 5 * 1000 = 5000 ms.
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // Asking for identity encoding keeps the reported length equal to the raw byte count
            // rather than a compressed size.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Referer", url);//设置当前页面URL
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            try {
                conn.connect();
                if (conn.getResponseCode() == 200) {
                    return conn.getContentLength();
                } else {
                    return 0;
                }
            } finally {
                conn.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                DownloadRequest request = new DownloadRequest();
                request.setUrl(url);
                request.setSavePath(savePath);
                request.setFileSuffix(".apk");
                // The length, 0 on a non-200 reply, becomes the request's file size.
                totalSize = fetchContentLength(request.getUrl());
                request.setFileSize(totalSize);
                // One download thread, given the service as context.
                FileDownloader downloader = new FileDownloader(context, request, 1);
                downloader.setProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long downloadedSize) {
                        Message message = new Message();
                        message.what = 3;
                        message.getData().putLong("size", downloadedSize);
                        handler.sendMessage(message);
                    }
                });
                // Blocks this thread until FileDownloader returns; the resulting file is kept for
                // the handler's finished branch.
                apkFile = downloader.download();
                // Message 0 means finished here, and -1 means failure.
                handler.sendMessage(handler.obtainMessage(0));
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(-1));
            }
        }
    }

    /**
     * Bound to the main thread because the service creates it there; progress, finish and failure
     * are all handled here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // Failure only stops the service; nothing is shown to the user.
                    stopSelf();
                    break;
                case 3: //更新进度
                    long downloadedSize = msg.getData().getLong("size");//size是已经下载的大小
                    // Progress is only stored for getProgress, narrowed from long to int.
                    DownloadWifiService.this.downloadedSize = (int) (downloadedSize);
                    break;
                case 0:
                    // The dialog opens only if no cancel arrived and FileDownloader returned a
                    // file; FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
                    if (!cancelled && apkFile != null) {
                        Intent intent = new Intent(context, UpdateDialogActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("file_path", apkFile.getPath());
                        startActivity(intent);
                    }
                    stopSelf();
                    break;
            }
        }
    };
}
