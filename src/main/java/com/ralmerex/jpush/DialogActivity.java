/*
 * Shows a pushed message in a single-button confirm dialog, first vibrating for 50 ms and playing
 * a short sound unless the launching intent sets "isToBackground" to a nonzero value. Pressing the
 * button posts the message id to the server to mark it as read and closes the activity; the sound
 * pool is released when the activity is destroyed.
 */
package com.ralmerex.jpush;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UserSession;
import com.example.online.R;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

public class DialogActivity extends Activity {
    private int pmId;   // 消息提醒的id
    private String content; // 消息提醒内容
    private Vibrator vibrator;  // 手机震动效果
    private int toBackground;
    private SoundPool sp;   // 提示音
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, so the alert plays unless the caller asks otherwise.
        toBackground = getIntent().getIntExtra("isToBackground", 0);
        if (toBackground == 0) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // 震动毫秒50
            vibrator.vibrate(50);
            //播放音频
            sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            sp.load(this, R.raw.ring5, 1);
            // Loading is asynchronous, so playback is started from this listener once the sample
            // is ready.
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(1, 1, 1, 0, 0, 1);
                }
            });
        }
        content = getIntent().getStringExtra("content");
        // A missing id defaults to 0, and that 0 is what gets sent on confirm.
        pmId = getIntent().getIntExtra("pm_id", 0);
        ConfirmDialog dialog = new ConfirmDialog(this).builder().setTitle("通知").setMessage(content).setSingleButton().setPositiveButton(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request runs asynchronously, so finish() does not wait for it to
                        // finish.
                        updatePmStatus();       // 标记已查看该条信息
                        finish();
                    }
                });
        dialog.setLayout();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // sp stays null when the alert was skipped, so the guard avoids a NullPointerException.
        if (sp != null) {
            sp.release();
            sp = null;
        }
        super.onDestroy();
    }

    /**
     * 标记已查看该条信息
     */
    private void updatePmStatus() {
        // When offline, nothing is sent or retried, so the message stays unread on the server.
        if (!AppUtils.isNetworkAvailable()) {
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("pm_id", pmId + "");
        AppUtils.logDebug("pm_id>>>" + pmId);
        FinalHttp finalHttp = new FinalHttp();
        // The id travels only in the query string built from params; the request body is null.
        finalHttp.post("https://api.shop.example/api/Pms/Update?" + params.toString(), UserSession.getHeaders(), null, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                AppUtils.logDebug(">>>开始");
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                AppUtils.logDebug(">>> 成功");
                super.onSuccess(t);
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                AppUtils.logDebug(">>> 失败");
                super.onFailure(errorNo, strMsg);
            }
        });
    }
}
