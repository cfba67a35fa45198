package com.ralmerex.jpush;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.udesk.activity.UdeskChatActivity;

import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UserSession;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收类，activity的条件在这里设置
 * */
public class MyReceiver extends BroadcastReceiver {
    private static final String logTag = "JPush";
    /**
     * Reloaded from UserSession at the start of each branch, so the stored value, not this field,
     * carries the count between broadcasts.
     */
    private int totalCount; // 整个需要处理的消息数量
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logDebug(">>>广播进来");
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras are ignored for every action, including ones that never read
        // the bundle.
        if (null == bundle) {
            return;
        }
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // 不处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 不处理
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            totalCount = UserSession.getInt("totalCount", 0);
            totalCount++;
            UserSession.putInt("totalCount", totalCount);   // 增加消息数量
            int nId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            UserSession.putInt("notifactionId", nId);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            AppUtils.logDebug(">>>>" + extras);
            AppUtils.logDebug(">>>>" + bundle.getString(JPushInterface.EXTRA_ALERT));
            AppUtils.logDebug(">>>>" + bundle.getString(JPushInterface.EXTRA_TITLE));
            // If "type" is missing or not an int, or the extras are null, everything below is
            // skipped, including both count broadcasts. totalCount has already been incremented
            // and saved by then.
            try {
                JSONObject jsonObject = new JSONObject(extras);
                int type = jsonObject.getInt("type");   // 0代表订单推送，1代表商品，2代表通知
                if (type == 2) {
                    int count = UserSession.getInt("notifyCount", 0);
                    count++;
                    UserSession.putInt("notifyCount", count);
                } else if (type == 0) {
                    int count = UserSession.getInt("orderCount", 0);
                    count++;
                    UserSession.putInt("orderCount", count);
                } else if (type == 1) {
                    int count = UserSession.getInt("goodsCount", 0);
                    count++;
                    UserSession.putInt("goodsCount", count);
                } else if (type == 3) {
                    int count = UserSession.getInt("serviceNum", 0);
                    count++;
                    UserSession.putInt("serviceNum", count);
                }
                // A foreground notice is shown at once and removed from the tray, so the
                // increments above are undone. For example, totalCount goes 4→5→4 and notifyCount
                // goes 2→3→2.
                if (type == 2 && !isAppInBackground(context)) {  // type为2，且app在前台，则自己启动一个activity，并设置震动
                    JPushInterface.clearNotificationById(context, nId);
                    Intent intent1 = new Intent(context, DialogActivity.class);
                    // "id" is optional here. Without it DialogActivity receives 0.
                    try {
                        int pm_id = jsonObject.getInt("id");
                        intent1.putExtra("pm_id", pm_id);
                    } catch (JSONException e) {
                        // 没有id时忽略
                    }
                    intent1.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
                    // 0 makes DialogActivity vibrate and play its sound.
                    intent1.putExtra("isToBackground", 0);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                    // non-activity context.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 启动新的activity
                    context.startActivity(intent1);
                    totalCount--;
                    int count = UserSession.getInt("notifyCount", 0);
                    UserSession.putInt("notifyCount", --count);
                    UserSession.putInt("totalCount", totalCount);
                }
                // Sent only after all counters are stored, so listeners read the updated values,
                // whether or not the dialog was shown.
                Intent intent3 = new Intent("czy.ACTION_MSG_COUNT").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.sendBroadcast(intent3);
                Intent intent2 = new Intent("czy.ACTION_TONGZHI").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.sendBroadcast(intent2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            totalCount = UserSession.getInt("totalCount", 0);
            // totalCount stops at 0 here. The per-type counters below are decremented without this
            // check.
            if (totalCount > 0) {
                totalCount--;
            }
            UserSession.putInt("totalCount", totalCount);   // 减少消息数量
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            AppUtils.logDebug(">>>>" + extras);
            try {
                JSONObject jsonObject = new JSONObject(extras);
                int type = jsonObject.getInt("type");   // 0代表订单推送，1代表商品，2代表通知
                AppUtils.logDebug(">>>" + bundle.getString(JPushInterface.EXTRA_ALERT));
                if (type == 2) {
                    int count = UserSession.getInt("notifyCount", 0);
                    UserSession.putInt("notifyCount", --count);
                } else if (type == 0) {
                    int count = UserSession.getInt("orderCount", 0);
                    UserSession.putInt("orderCount", --count);
                } else if (type == 1) {
                    int count = UserSession.getInt("goodsCount", 0);
                    UserSession.putInt("goodsCount", --count);
                } else if (type == 3) {
                    // Opening one service notification clears all of them. The ++ cancels the
                    // decrement above, then every stored serviceNum is subtracted. For example,
                    // totalCount 6 with serviceNum 3 goes 6→5→6→3, and serviceNum is removed.
                    totalCount++;
                    int serviceNum = UserSession.getInt("serviceNum", 0);
                    totalCount -= serviceNum;
                    UserSession.remove("serviceNum");
                    UserSession.putInt("totalCount", totalCount);
                }
                if (type == 0) {
                    Intent intent1 = new Intent(context, OrderInfoActivity.class);
                    // "id" is required for orders. Without it a JSONException skips the launch and
                    // both broadcasts, although the counters were already changed.
                    int order_id = jsonObject.getInt("id");
                    intent1.putExtra("order_id", order_id);
                    try {
                        // "itemid" is optional. The extra is simply left out when it is absent.
                        int item_id = jsonObject.getInt("itemid");
                        intent1.putExtra("item_id", item_id);
                    } catch (JSONException e) {
                        // 没有itemid时忽略
                    }
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 启动新的activity
                    context.startActivity(intent1);
                } else if (type == 1) {
                    Intent intent1 = new Intent(context, GoodsInfoActivity.class);
                    int goods_id = jsonObject.getInt("id");
                    intent1.putExtra("goods_id", goods_id);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 启动新的activity
                    context.startActivity(intent1);
                } else if (type == 2) {
                    Intent intent1 = new Intent(context, DialogActivity.class);
                    try {
                        int pm_id = jsonObject.getInt("id");
                        intent1.putExtra("pm_id", pm_id);
                    } catch (JSONException e) {
                        // 没有id时忽略
                    }
                    intent1.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
                    // 1 keeps DialogActivity silent because the user tapped the notification.
                    intent1.putExtra("isToBackground", 1);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 启动新的activity
                    context.startActivity(intent1);
                } else if (type == 3) {
                    Intent intent1 = new Intent(context, UdeskChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
                Intent intent3 = new Intent("czy.ACTION_MSG_COUNT").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.sendBroadcast(intent3);
                Intent intent2 = new Intent("czy.ACTION_TONGZHI").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.sendBroadcast(intent2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(logTag, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(logTag, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(logTag, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    @SuppressLint("NewApi")
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i(logTag, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(logTag, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 判断app是否在后台
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested. The app counts as background only when that task belongs
        // to another package. An empty list counts as foreground.
        List<ActivityManager.RunningTaskInfo> mRunningProcesses = activityManager.getRunningTasks(1);
        if (!mRunningProcesses.isEmpty() && !mRunningProcesses.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
            return true;
        }
        return false;
    }
}
