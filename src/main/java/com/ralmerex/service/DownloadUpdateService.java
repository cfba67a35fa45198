/*
 * Downloads an update package in the background, shows its progress in an ongoing status-bar
 * notification and opens the package installer once the byte count reaches the expected length.
 * onStartCommand passes the "url" extra to ServiceBinder.start, which builds the notification and
 * launches BlockDownloadThread. That thread splits the file into equal blocks, runs one
 * BlockDownloadWorker per block, and posts the summed progress to the main-thread handler once a
 * second. The handler redraws the notification and handles completion, failure and cancellation.
 * The cancelled flag is shared by the binder, the service lifecycle and the download thread, and a
 * non-null notificationBuilder marks a download already running.
 */
package com.ralmerex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.BlockDownloadWorker;
import com.example.online.R;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

public class DownloadUpdateService extends Service {
    private Context context = this;
    private ServiceBinder binder = new ServiceBinder();
    /**
     * Target directory on external storage; startDownload creates it and writes the package under
     * a fixed name inside it.
     */
    public String savePath = Environment.getExternalStorageDirectory()+"/demo/";
    private static final int NOTIFICATION_ID = 0;
    /**
     * Last progress value, copied by the handler on the main thread and returned by getProgress.
     */
    private int downloadedSize;
    private String apkPath;
    private Notification notification;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Volatile because it is written on the main thread (cancel, stopDownload, onDestroy) and read
     * by the polling loop in BlockDownloadThread.
     */
    private volatile boolean cancelled;
    File apkFile;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.logDebug(".>>>>onCreate");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent there is no URL, so the service returns 0 without starting a
        // download.
        if (intent==null){
            AppUtils.toast("更新失败");
            return 0;
        }
        String url = intent.getStringExtra("url");
        // The title is fixed here; a second start command is turned away by the busy check in
        // start.
        binder.start("示例应用", url);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling loop sees this flag on its next pass, interrupts the workers and returns.
        cancelled = true;
        if (notification != null) {
            notification.flags = Notification.FLAG_AUTO_CANCEL;//设置点击后状态栏自动消失
        }
        binder.stopDownload();
    }

    public class ServiceBinder extends Binder {
        public void start(String title, String url){
            // notificationBuilder doubles as a busy flag: showNotification sets it, and only the
            // handler's failure branch clears it.
            if (notificationBuilder==null){
                // Reset so getProgress does not report the previous run's value.
                downloadedSize=0;
                AppUtils.logDebug(">>>创建通知");
                showNotification(title);
                startDownload(url);
            }else {
                AppUtils.toast("正在后台更新中，请稍后");
            }
        }
        public int getProgress(){
            return downloadedSize;
        }
        public void cancel() {
            DownloadUpdateService.this.cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
        /**
         * Marks the notification as auto-cancel so a tap can dismiss it, then stops the service.
         */
        public void stopDownload() {
            DownloadUpdateService.this.cancelled = true;
            binder.cancel();
            if (notification != null) {
                notification.flags = Notification.FLAG_AUTO_CANCEL;//设置点击后状态栏自动消失
            }
            stopSelf();
        }
    }
    /**创建底部常驻或浮动通知*/
    private void showNotification(String title) {
        AppUtils.toast("开始下载更新，请稍后");
        // The builder supplies only title, ticker, time and icon; the visible body is replaced
        // below by a custom RemoteViews layout.
        notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle("开始下载")
                .setTicker("开始下载")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.store_appmgr_btn_icon_retry);
        notification  = notificationBuilder.build();//返回Notification
        // Assigning rather than OR-ing replaces any flags from build(); the ongoing flag keeps the
        // notification from being swiped away mid-download.
        notification.flags = Notification.FLAG_ONGOING_EVENT;  // 设置常驻
        RemoteViews notificationView = new RemoteViews(context.getPackageName(),R.layout.download_notification_layout);
        notificationView.setTextViewText(R.id.fileName,title);
        // The handler later updates the progress and rate views in this layout and re-posts the
        // notification.
        notification.contentView = notificationView;
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void startDownload(String url){
        // mkdir creates only the last directory level, and its result is not checked.
        File file = new File(savePath);
        if(!file.exists()){
            file.mkdir();
        }
        // Every run uses the same file name, so the old package is deleted first and the workers
        // write into an empty path.
        apkPath = savePath +"Demo.apk";
        //删除旧的安装包
        File apkfile = new File(apkPath);
        if (apkfile.isFile()&&apkfile.exists()){
            apkfile.delete();
        }
        AppUtils.logDebug(">>>download file  path:"+apkPath);
        // Three workers download the file in parallel.
        BlockDownloadThread downloadThread = new BlockDownloadThread(url, 3, apkPath);
        downloadThread.start();
    }
    int totalSize=0;
    /**多线程下载*/
    class BlockDownloadThread extends Thread {
        private String url;
        private int threadCount;
        private String filePath;
        private int blockSize;
        public BlockDownloadThread(String url, int threadCount, String filePath) {
            this.url = url;
            this.threadCount = threadCount;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            BlockDownloadWorker threads[] = new BlockDownloadWorker[threadCount];
            try {
                URL downloadUrl = new URL(url);
                URLConnection conn = downloadUrl.openConnection();
                // This connection is used only to read the length; URLConnection reports -1 when
                // the server sends none, which is caught by the check below.
                int fileSize = conn.getContentLength();
                if (fileSize<=0){
                    AppUtils.toast("更新失败");
                    handler.sendEmptyMessage(-1);
                    return;
                }
                // Stored in the outer field so the handler can use it as the progress bar maximum
                // and percentage divisor.
                totalSize = fileSize;

                // Ceiling division so the blocks cover every byte: for 10 bytes and 3 threads, 10
                // % 3 is 1, so blockSize is 10/3 + 1 = 4; for 9 bytes it is exactly 3.
                blockSize = fileSize % threadCount == 0 ? fileSize/ threadCount : fileSize/ threadCount + 1;
                AppUtils.logDebug("fileSize:" + fileSize + "  blockSize:" + blockSize);
                File file = new File(filePath);

                for (int i = 0; i < threads.length; i++) {
                    // Workers are numbered from 1, and each gets the shared file, block size and
                    // total length.
                    threads[i] = new BlockDownloadWorker(downloadUrl, file, blockSize, i + 1, threadCount, totalSize);
                    threads[i].setName("Thread:" + i);
                    threads[i].start();
                }
                boolean isFinished = false;
                int downloadedSize = 0;
                // Polls once per second until every worker reports finished or cancellation is
                // seen.
                while (!isFinished) {
                    // On cancel each worker is interrupted and message 0 only removes the
                    // notification.
                    if (cancelled) {
                        for (int i = 0; i < threads.length; i++) {
                            threads[i].interrupt();
                        }
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    // Assume done, then clear the flag if any worker is still running; the sum is
                    // rebuilt from zero on each pass.
                    isFinished = true;
                    downloadedSize = 0;
                    for (int i = 0; i < threads.length; i++) {
                        downloadedSize += threads[i].getDownloadedSize();
                        if (!threads[i].isFinished()) {
                            isFinished = false;
                        }
                    }
                    Message message = new Message();
                    message.what = 3;
                    // Progress travels as a long in the message bundle; the handler narrows it to
                    // int.
                    message.getData().putLong("size", downloadedSize);
                    handler.sendMessage(message);
                    Thread.sleep(1000);
                }
                // A block that failed leaves the file short: report the failure.
                if (downloadedSize < totalSize) {
                    // Throwing sends control into the catch below, so a short file takes the same
                    // failure path as any other error.
                    throw new java.io.IOException("download incomplete");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Every exception, including an interrupted sleep or a malformed URL, ends in
                // message -1: toast, remove notification, clear the busy flag and stop.
                handler.sendMessage(handler.obtainMessage(-1));
            }
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the service, the
     * main thread; all notification updates run here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    AppUtils.toast("下载失败");
                    notificationManager.cancel(NOTIFICATION_ID);
                    // Clearing the builder lets a later start call begin a new download.
                    notificationBuilder = null;
                    stopSelf();

                    break;
                case 3: //更新进度
                    // Progress messages that arrive after cancellation are dropped so the
                    // notification is not posted again.
                    if (cancelled) break;
                    long downloadedSize = msg.getData().getLong("size");//size是已经下载的大小
                    DownloadUpdateService.this.downloadedSize = (int) (downloadedSize);
                    notification.contentView.setProgressBar(R.id.progress, totalSize, (int) downloadedSize, false);
                    // Float division before scaling: 512 of 2048 bytes gives 0.25 * 100 = 25%,
                    // where integer division would give 0.
                    int rate = (int) ((float) downloadedSize / totalSize * 100F);
                    notification.contentView.setTextViewText(R.id.rate,rate+"%");
                    // Completion needs an exact match with the length from the response header;
                    // any smaller value just refreshes the notification.
                    if (downloadedSize == totalSize){
                        AppUtils.toast("下载完成");
                        notification.flags = Notification.FLAG_AUTO_CANCEL;//设置点击后状态栏自动消失
                        notification.defaults = Notification.DEFAULT_SOUND;//添加声音提示
                        notification.contentView = null;
                        Intent intent = new Intent(context,DownloadUpdateService.class);
                        intent.putExtra("completed","yes");
                        PendingIntent pIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentTitle("下载完成").setTicker("下载完成").setContentText("文件已下载完毕");
                        notificationBuilder.setContentIntent(pIntent);
                        // The progress notification is removed before the installer is opened and
                        // the service stopped.
                        notificationManager.cancel(NOTIFICATION_ID);
                        installApk();
                        stopSelf();
                    }else {
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                    break;
                case 0:
                    // Sent only on cancellation; this just removes the notification.
                    notificationManager.cancel(NOTIFICATION_ID);
                    break;
            }
        }
    };

    /**
     * Opens the saved file with ACTION_VIEW and the package-archive MIME type;
     * FLAG_ACTIVITY_NEW_TASK is required because a Service is not an Activity context.
     */
    private void installApk() {
        apkFile = new File(apkPath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
