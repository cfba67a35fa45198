// Stand-in for the umeng social SDK's ShareAction. open() shows the share board as a plain list of
// the platforms to pick from; share() reaches no platform (no platform app or account is here) and
// tells its listener, on the main thread, that the share failed.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	/** The share board: a tap on a platform goes to the board listener. */
	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < displayList.length; i++) {
			names[i] = label(displayList[i]);
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (boardListener != null) {
					boardListener.onclick(new SnsPlatform(), displayList[which]);
				}
			}
		}).show();
	}

	public void share() {
		final SHARE_MEDIA target = platform;
		final UMShareListener callback = listener;
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(target, new IllegalStateException("no share platform on this device: " + target));
			}
		});
	}

	private static String label(SHARE_MEDIA media) {
		switch (media) {
			case WEIXIN:
				return "微信";
			case WEIXIN_CIRCLE:
				return "微信朋友圈";
			case SINA:
				return "新浪微博";
			case QQ:
				return "QQ";
			default:
				return "QQ空间";
		}
	}
}
