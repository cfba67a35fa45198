/*
 * Loads one repair record by the repair_id extra, shows its order and product details, and submits
 * the repair-completion form with a fee and a note. createLoader fetches the record through
 * FinalHttp.getSync and maps the layoutMode set in its callbacks to a load state. handleClick then
 * fills the views from repair, so it depends on that load having set it. submitRepair posts the
 * form with the item and order ids of the loaded record. On a Success reply it broadcasts three
 * order-list actions and closes.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.model.Repair;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadPageView.LoadState;
import com.ralmerex.myview.LoadingDialog;
import com.example.online.BaseActivity;
import com.example.online.R;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * 订单返修确认完成
 */
public class CompleteRepairActivity extends BaseActivity implements View.OnClickListener{

	private TextView ordersnText,createTimeText,repairBnText,productSnText,productNameText,beginTimeText;
	private EditText advanceRepairEdit,introEdit;       //返修费用，返修说明
	private Button submitButton;     //提交
	private Repair repair;
	private int repairId;   //返修Id
	
	@Override
	protected void initViews() {
		titleView.setText("订单返修");
	}

	@Override
	protected View createSuccessView() {
		View rootView=AppUtils.inflateLayout(R.layout.aty_complete_repair);
		handleClick(rootView);
		return rootView;
	}

	@Override
	protected void handleClick(View rootView) {
		ordersnText=(TextView) rootView.findViewById(R.id.tvOrdersn);
		createTimeText=(TextView) rootView.findViewById(R.id.tvOrdercreatetime);
		repairBnText=(TextView) rootView.findViewById(R.id.tvRepairbn);
		productSnText=(TextView) rootView.findViewById(R.id.tvProductsn);
		productNameText=(TextView) rootView.findViewById(R.id.tvProductName);
		beginTimeText=(TextView) rootView.findViewById(R.id.tvBegintime);
		submitButton=(Button) rootView.findViewById(R.id.btnSubmit);
		advanceRepairEdit=(EditText) rootView.findViewById(R.id.etAdvanceRepair);
		introEdit=(EditText) rootView.findViewById(R.id.etIntro);
		submitButton.setOnClickListener(this);
		//初始化数据
		ordersnText.setText(repair.getOrdersn());
		createTimeText.setText(repair.getOrdercreatetime());
		repairBnText.setText(repair.getRepair_bn());
		productSnText.setText(repair.getProduct_sn());
		productNameText.setText(repair.getProduct_name());
		beginTimeText.setText(repair.getBegin_time());
	}

	@Override
	protected LoadState createLoader() {
		//初始化，获取传过来参数	
		repairId=getIntent().getIntExtra("repair_id", 0);
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return LoadState.ERROR;
		}
		//请求从网络获取
		requestRepairDetail();
		// layoutMode is read as soon as requestRepairDetail returns, so this depends on the
		// callbacks having already run. 5 maps to SUCCESS, 4 to EMPTY, and 3 or any other value to
		// ERROR.
		if (layoutMode==5) {
			return LoadState.SUCCESS;
		}else if (layoutMode==4) {
			return LoadState.EMPTY;
		}else {
			return LoadState.ERROR;
		}
	}
	
	/**
	 * 获取返修详情
	 */
	private void requestRepairDetail(  ){
		final AjaxParams params=new AjaxParams();
		params.put("id",  repairId+"");
		AppUtils.logDebug(">>>"+params.toString());
		new FinalHttp().getSync("https://api.shop.example/api/Repairs/GetEntity", UserSession.getToken(), params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(int errorNo, Object strMsg) {
				// A 401 while loading starts TokenManager.refreshTokenAsync, whereas a 401 on
				// submit calls refreshTokenLogout.
				if (errorNo == 401) {
					TokenManager.refreshTokenAsync(context);
				}
				layoutMode=3;
				super.onFailure(errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(Object t) {
				// Starts at 5 and drops to 4 when the body is null or fromJson cannot map it to a
				// Repair, so createLoader returns EMPTY rather than SUCCESS with no record.
				layoutMode=5;
				if (t != null) {
					AppUtils.logDebug("返回结果："+t.toString());
					repair=ResponseParser.fromJson(t, Repair.class);
					if (repair==null) {
						layoutMode=4;
						AppUtils.toast("数据不存在！");
					}
				}else {
					layoutMode=4;
					AppUtils.toast("数据不存在！");
				}
				
				super.onSuccess(t);
			}
		});
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			submitRepair();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 提交订单返修
	 */
	private void submitRepair( ){
		// Only the fee is required; an empty note is sent as an empty string.
		if (TextUtils.isEmpty(advanceRepairEdit.getText().toString())) {
			AppUtils.toast("请输入返修费用");
			return;
		}

		final AjaxParams params=new AjaxParams();
		params.put("repair_id",  repairId+"");
		params.put("intro", introEdit.getText().toString()+"");
		params.put("advance_repair", advanceRepairEdit.getText().toString()+"");
		// item_id and order_id come from the record loaded by requestRepairDetail, so this needs
		// repair to be non-null.
		params.put("item_id", repair.getItem_id()+"");
		params.put("order_id",  repair.getOrder_id()+"");
		AppUtils.logDebug(">>>"+params.toString());
		FinalHttp fh = new FinalHttp();
		
		fh.post("https://api.shop.example/api/Repairs/RepairsComplete", UserSession.getToken(), params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				// The loading dialog opened here is dismissed in both onFailure and onSuccess.
				LoadingDialog.show(context);
				super.onStart();
			}

			@Override
			public void onFailure(int errorNo, Object strMsg) {
				LoadingDialog.dismiss();
				if (errorNo == 401) {
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.abnormal_network);
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				LoadingDialog.dismiss();
				if (t != null) {
					AppUtils.logDebug("返回结果："+t.toString());
					ResultMessage resultMessage=ResponseParser.fromJson(t, ResultMessage.class);
					if (resultMessage==null) {
						AppUtils.toast("数据异常，无法完成返修");
						super.onSuccess(t);
						return;
					}
					// Only a Success type broadcasts the three order-list refresh actions and
					// finishes. The server's content text is toasted in every parsed case, success
					// included.
					if (resultMessage.getType().equals("Success")) {
						//发变通知
						Intent intent0= new Intent("czy.ACTION_ORDER_ALL");
						sendBroadcast(intent0);
						Intent intent= new Intent("czy.ACTION_ORDER_SEARCH");
						sendBroadcast(intent);
						Intent intent1= new Intent("czy.ACTION_DELIVER_WAIT");
						sendBroadcast(intent1);
						finish();
					} 
					AppUtils.toast(""+resultMessage.getContent());
				}else {
					AppUtils.toast("数据异常，无法完成返修");
				}
				super.onSuccess(t);
			}
		});
	}
}
