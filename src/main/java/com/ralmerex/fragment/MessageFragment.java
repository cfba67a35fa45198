/*
 * Shows an unread-count badge for each of the notice, order, goods and service message kinds, and
 * opens the matching screen when a row is tapped. The counts are read from UserSession by
 * showCounts. That method runs on first load, on every page selection in the host and on each
 * czy.ACTION_TONGZHI or czy.ACTION_MSG_COUNT broadcast. The receiver is registered on the host
 * activity once it exists and is removed in onDestroy.
 */
package com.ralmerex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.online.LazyLoadFragment;
import com.example.online.MainActivity;
import com.example.online.R;
import com.ralmerex.home.ArticleListActivity;
import com.ralmerex.home.MessageCenterActivity;
import com.ralmerex.home.MessageListActivity;
import com.ralmerex.home.ServiceCenterActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UserSession;

/**
 * 消息: the message kinds with their unread counts (kept in UserSession by MainActivity and the
 * push receiver, redrawn on czy.ACTION_TONGZHI and czy.ACTION_MSG_COUNT); each kind opens its
 * list, the service row the service centre.
 */
public class MessageFragment extends LazyLoadFragment implements MainActivity.OnPageSelectedListener,
		View.OnClickListener {

	/**
	 * Badge views stay null until createSuccessView inflates the layout; showCounts tests
	 * notifyBadge for that.
	 */
	private TextView notifyBadge;
	private TextView orderBadge;
	private TextView goodsBadge;
	private TextView serviceBadge;

	/**
	 * The broadcast carries no data; it only triggers a fresh read of the stored counts.
	 */
	private BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCounts();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_TONGZHI");
		filter.addAction("czy.ACTION_MSG_COUNT");
		// The receiver is registered on the activity rather than the fragment, so the activity
		// must exist, as it does by onActivityCreated.
		getActivity().registerReceiver(countReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Setting the receiver to null afterwards means a repeated onDestroy skips a second
		// unregister of the same receiver.
		if (countReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(countReceiver);
			countReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.fragment_main_message);
		notifyBadge = (TextView) view.findViewById(R.id.tvNotifyNum);
		orderBadge = (TextView) view.findViewById(R.id.tvOrderNum);
		goodsBadge = (TextView) view.findViewById(R.id.tvGoodsNum);
		serviceBadge = (TextView) view.findViewById(R.id.tvServiceNum);
		view.findViewById(R.id.rlNotify).setOnClickListener(this);
		view.findViewById(R.id.rlOrderMsg).setOnClickListener(this);
		view.findViewById(R.id.rlGoodsMsg).setOnClickListener(this);
		view.findViewById(R.id.rlServiceMsg).setOnClickListener(this);
		view.findViewById(R.id.rlArticle).setOnClickListener(this);
		view.findViewById(R.id.rlMessageCenter).setOnClickListener(this);
		return view;
	}

	@Override
	protected void loadData() {
		// The page shows at once because the counts come from local session storage, not from a
		// request.
		showContent();
		showCounts();
	}

	@Override
	public void onPageSelected(int position) {
		showCounts();
	}

	/**
	 * 显示各类未读消息数量
	 */
	private void showCounts() {
		// A broadcast or page selection can arrive before the lazy view is built; the counts are
		// skipped until then.
		if (notifyBadge == null) {
			return;
		}
		showBadge(notifyBadge, UserSession.getInt("notifyCount", 0));
		showBadge(orderBadge, UserSession.getInt("orderCount", 0));
		showBadge(goodsBadge, UserSession.getInt("goodsCount", 0));
		// The service count is stored under "serviceNum", not under a "...Count" name like the
		// other three.
		showBadge(serviceBadge, UserSession.getInt("serviceNum", 0));
	}

	private void showBadge(TextView badge, int count) {
		if (count > 0) {
			// A count above 99 becomes "…"; for example 7 shows "7" and 150 shows "…". Zero or a
			// negative value hides the badge.
			badge.setText(count > 99 ? "…" : count + "");
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlNotify:
				// Type numbers passed to the list screen: notices are 2, orders 0 and goods 1.
				openMessages(2, "通知消息");
				break;
			case R.id.rlOrderMsg:
				openMessages(0, "订单消息");
				break;
			case R.id.rlGoodsMsg:
				openMessages(1, "商品消息");
				break;
			case R.id.rlServiceMsg:
				startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
				break;
			case R.id.rlArticle:
				startActivity(new Intent(getActivity(), ArticleListActivity.class));
				break;
			case R.id.rlMessageCenter:
				startActivity(new Intent(getActivity(), MessageCenterActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * 打开某类消息列表：0 订单，1 商品，2 通知（推送的类型）
	 */
	private void openMessages(int messageType, String title) {
		// MessageListActivity receives the type and its title as extras "messageType" and "title".
		Intent intent = new Intent(getActivity(), MessageListActivity.class);
		intent.putExtra("messageType", messageType);
		intent.putExtra("title", title);
		startActivity(intent);
	}
}
