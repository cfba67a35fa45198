/*
 * Hosts the seller's invite code list in a fragment and opens InviteCodeEditActivity from the add
 * button. The fragment is added only on first creation. The list fragment listens for
 * czy.ACTION_InviteCode while it lives and reloads on it. createLoader fetches the codes and turns
 * the outcome into a load state through pageIndex. createSuccessView builds the list, whose rows
 * open the edit screen for one code.
 */
package com.ralmerex.set;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.InviteCode;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.set.adapter.InviteCodeAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.LoadPageFragment;
import com.example.online.R;

import java.util.List;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * 邀请码管理: the seller's invite codes with their rebates. The title bar's add button creates a
 * code and a row opens it (rebate, QR code) in InviteCodeEditActivity; a row's copy puts the code
 * on the clipboard. The list loads again on InviteCodeEditActivity's czy.ACTION_InviteCode.
 */
public class InviteCodeAdminActivity extends BaseFragmentActivity {

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_invite_code_admin);
	}

	@Override
	protected void initData() {
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("邀请码管理");
		Button addButton = (Button) findViewById(R.id.ibAdd);
		addButton.setText("生成");
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, InviteCodeEditActivity.class));
			}
		});
		// Only on first creation: after a recreation the fragment manager restores the existing
		// fragment, and replacing it would drop the restored one for a fresh list.
		if (savedState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new InviteCodeListFragment())
					.commit();
		}
	}

	/**
	 * The code list, loaded from Invitecode/GetList.
	 */
	public static class InviteCodeListFragment extends LoadPageFragment implements InviteCodeAdapter.OnCopyListener {

		private List<InviteCode> inviteCodes;
		private InviteCodeAdapter adapter;

		/**
		 * The receiver reloads the page whenever the edit screen reports a change.
		 */
		private BroadcastReceiver inviteCodeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshPage();
			}
		};

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Registered on the activity and removed in onDestroy. The two calls must stay paired,
			// because unregistering a receiver that was never registered throws.
			getActivity().registerReceiver(inviteCodeReceiver, new IntentFilter("czy.ACTION_InviteCode"));
			showLoading();
		}

		@Override
		public void onDestroy() {
			getActivity().unregisterReceiver(inviteCodeReceiver);
			super.onDestroy();
		}

		@Override
		protected LoadPageView.LoadState createLoader() {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return LoadPageView.LoadState.ERROR;
			}
			// pageIndex carries the outcome. It stays 3 if the request fails or never calls back,
			// becomes 4 for no codes and 5 for codes. It is read right after getSync returns.
			pageIndex = 3;
			AjaxParams params = new AjaxParams();
			params.put("user_id", UserSession.getUserId());
			new FinalHttp().getSync("http://api.sample-shop.example/api/Invitecode/GetList", UserSession.getToken(),
					params, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							// A null body, or a parse that gives null or an empty list, ends as 4,
							// the empty page.
							inviteCodes = t == null ? null : ResponseParser.parseInviteCodes(t.toString());
							pageIndex = inviteCodes != null && inviteCodes.size() > 0 ? 5 : 4;
						}

						@Override
						public void onFailure(int errorNo, Object strMsg) {
							if (errorNo == 401) {
								// A 401 starts a token refresh but leaves pageIndex at 3, so this
								// load shows the error page.
								TokenManager.refreshTokenAsync(getActivity());
							}
						}
					});
			if (pageIndex == 5) {
				// On a reload the existing adapter gets the new codes through AppUtils.post. On
				// the first load there is no adapter yet, and createSuccessView passes the codes
				// in.
				if (adapter != null) {
					AppUtils.post(new Runnable() {
						@Override
						public void run() {
							adapter.setInviteCodes(inviteCodes);
						}
					});
				}
				return LoadPageView.LoadState.SUCCESS;
			}
			return pageIndex == 4 ? LoadPageView.LoadState.EMPTY : LoadPageView.LoadState.ERROR;
		}

		@Override
		protected View createSuccessView() {
			View view = AppUtils.inflateLayout(R.layout.fragment_invite_codes);
			ListView listView = (ListView) view.findViewById(R.id.lvInviteCode);
			adapter = new InviteCodeAdapter(this);
			// The adapter starts with the codes the first createLoader stored.
			adapter.setInviteCodes(inviteCodes);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					InviteCode code = (InviteCode) adapter.getItem(position);
					Intent intent = new Intent(getActivity(), InviteCodeEditActivity.class);
					// A row opens the edit screen with its id and code; the add button opens the
					// same screen with neither extra.
					intent.putExtra("invite_id", code.getInvite_id());
					intent.putExtra("invite_code", code.getInvite_code());
					startActivity(intent);
				}
			});
			return view;
		}

		@Override
		protected View createEmptyView() {
			View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
			((TextView) view.findViewById(R.id.tvEmpty)).setText("暂无邀请码，点击右上角生成~");
			return view;
		}

		@Override
		public void onCopy(InviteCode code) {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip is labelled invite_code, and its text is the code itself.
			clipboard.setPrimaryClip(ClipData.newPlainText("invite_code", code.getInvite_code()));
			AppUtils.toast("邀请码已复制");
		}
	}
}
