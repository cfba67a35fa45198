/*
 * A reduced variant of the order list that binds the same row layout but uses only the return
 * button. The inspect, confirm, after-sales and repair buttons are hidden when a row is inflated
 * and get no click handlers. The return button passes its tagged order to the hosting context's
 * OrderActionListener. The status line comes from oitem_state, and the secondary line from
 * refund_state first, then check_state, with no session-type rules.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader3;
import com.ralmerex.model.OrderListModel;
import com.example.online.R;

import java.util.List;

public class SimpleOrderListAdapter extends BaseAdapter {

	private List<OrderListModel> orders;

	/**
	 * Cast from the constructor's context, which must implement this class's own
	 * OrderActionListener, a separate type from OrderListAdapter's; otherwise the cast throws
	 * ClassCastException.
	 */
	private OrderActionListener listener;
	private ImageLoader3 imageLoader;
	
	public SimpleOrderListAdapter(Context context) {
		this.listener = (OrderActionListener) context;
		imageLoader = new ImageLoader3();
	}
	
	public void setOrders(List<OrderListModel> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		OrderListModel order = orders.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			view = AppUtils.inflateLayout(R.layout.order_item);
			holder.picture = (ImageView) view.findViewById(R.id.ivPic);
			holder.goodsName = (TextView) view.findViewById(R.id.tvGoodsName);
			holder.state = (TextView) view.findViewById(R.id.tvState);
			holder.afterState=(TextView)view.findViewById(R.id.tvAfterState);
			holder.productSn = (TextView) view.findViewById(R.id.tvProductSn);
			holder.orderSn = (TextView) view.findViewById(R.id.tvOrderSn);
			holder.price = (TextView) view.findViewById(R.id.tvPrice);
			holder.number = (TextView) view.findViewById(R.id.tvNumber);
			holder.stateLayout = (RelativeLayout) view.findViewById(R.id.rlState);
			holder.checkGoods = (TextView) view.findViewById(R.id.tvCheckGoods);
			// Hidden once at inflation and never shown again by getView, so recycled rows keep
			// these buttons hidden.
			holder.checkGoods.setVisibility(View.GONE);
			holder.confirm = (TextView) view.findViewById(R.id.tvConfirm);
			holder.confirm.setVisibility(View.GONE);
			holder.custService = (TextView) view.findViewById(R.id.tvCustService);
			holder.custService.setVisibility(View.GONE);
			holder.completeRepair = (TextView) view.findViewById(R.id.tvCompleteRepair);
			holder.completeRepair.setVisibility(View.GONE);
			holder.returnButton = (TextView) view.findViewById(R.id.tvReturn);
			// Reads the order from the tag at click time, so a recycled row reports the order
			// currently bound to it.
			holder.returnButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderListModel order = (OrderListModel) v.getTag();
					listener.onReturn(order);
				}
			});
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebound on every call so a click matches the row's current position.
		holder.returnButton.setTag(order);
		holder.goodsName.setText(""+order.getGoods_name());
		holder.orderSn.setText(""+order.getOrder_sn());
		holder.productSn.setText("编码："+order.getProduct_sn());
		// Only state 2 can show the button row, and only when refund_state is 2; every other state
		// hides it.
		switch (order.getOitem_state()) {
		case 0:
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("待付款");
			holder.afterState.setText("");
			break;
		case 1:
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("待发货");
			break;
		case 2:
			// Example: oitem_state 2 with refund_state 2 shows the row and return button;
			// refund_state 3 hides both.
			if (order.getRefund_state() == 2) {
				holder.stateLayout.setVisibility(View.VISIBLE);
				holder.returnButton.setVisibility(View.VISIBLE);
			} else {
				holder.stateLayout.setVisibility(View.GONE);
				holder.returnButton.setVisibility(View.GONE);
			}
			holder.state.setText("待收货");
			break;
		case 3:
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("货到付款已签收");
			break;
		case 4:
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("交易成功");
			break;
		default:
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("交易关闭");
			break;
		}
		// Refund states 1 to 8 take priority over inspection. For example, refund_state 0 with
		// check_state 4 falls through to the inspection-failed label.
		if(order.getRefund_state()==1){
			//退款审核中
			holder.afterState.setText("退款审核中");
		}else if(order.getRefund_state()==2){
			//等待买家确认退货
			holder.afterState.setText("等待买家退货");
		}else if(order.getRefund_state()==3){
			//等待平台确认收货
			holder.afterState.setText("等待平台确认收货");
		}else if(order.getRefund_state()==4){
			//退款中
			holder.afterState.setText("退款中");
		}else if(order.getRefund_state()==5){
			//平台同意退款
			holder.afterState.setText("平台同意退款");
		}else if(order.getRefund_state()==6){
			//退款成功
			holder.afterState.setText("退款成功");
		}else if(order.getRefund_state()==7){
			//退款失败
			holder.afterState.setText("退款被拒绝");
		}else if(order.getRefund_state()==8){
			//退款关闭
			holder.afterState.setText("退款关闭");
		}else{
			if(order.getCheck_state()==1){//状态说明-已验货
				holder.afterState.setText("验货通过");
			}else if(order.getCheck_state()==2){
				holder.afterState.setText("返修中");
			}else if(order.getCheck_state()==3){
				holder.afterState.setText("返修完成");
			}else if(order.getCheck_state()==4){
				holder.afterState.setText("验货不通过");
			}else{
				// Clears the label for any other check_state so a recycled row does not keep stale
				// text.
				holder.afterState.setText("");
			}
		}
		holder.price.setText("￥" + AppUtils.formatPrice(order.getCprice()));
		holder.number.setText("X" + order.getNums());
		// A fresh ImageLoader3 is created for each bind to display the URL into the picture; a
		// null or empty URL shows the placeholder drawable instead.
		ImageLoader3 loader = new ImageLoader3();
		if (!TextUtils.isEmpty(order.getImg_default())) {
			loader.displayImage(holder.picture, order.getImg_default());
		} else {
			holder.picture.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		return view;
	}
	
	class ViewHolder {
		ImageView picture;
		TextView goodsName;
		TextView state;
		TextView afterState;
		TextView productSn;
		TextView orderSn;
		TextView price;
		TextView number;
		RelativeLayout stateLayout;
		TextView checkGoods;
		TextView confirm;
		TextView custService;
		TextView completeRepair;
		TextView returnButton;
	}
	
	/**
	 * Declares the same five callbacks as OrderListAdapter's interface, but this adapter only ever
	 * calls onReturn.
	 */
	public interface OrderActionListener {
		public void onCheckGoods(OrderListModel order);
		public void onConfirm(OrderListModel order);
		public void onCustService(OrderListModel order);
		public void onCompleteRepair(OrderListModel order);
		public void onReturn(OrderListModel order);
	}
}
