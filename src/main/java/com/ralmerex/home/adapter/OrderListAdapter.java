/*
 * Renders the order list with a status line, a refund or inspection line, and a row of action
 * buttons. Which buttons show depends on the order's fields and the session user type. Each click
 * reads the OrderListModel stored in the button's tag during getView and passes it to the
 * OrderActionListener, which is the hosting Context or Fragment. Button visibility is decided in
 * three passes that overwrite each other in order: the oitem_state switch, then the session-type
 * check, then the type -4 shipping override. Reordering them changes which buttons appear.
 */
package com.ralmerex.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.util.UserSession;
import com.ralmerex.model.OrderListModel;
import com.example.online.R;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private List<OrderListModel> orders;

	/**
	 * Set by casting the constructor argument, so the Activity or Fragment must implement
	 * OrderActionListener or construction throws ClassCastException.
	 */
	private OrderActionListener listener;
	
	public OrderListAdapter(Context context) {
		this.listener = (OrderActionListener) context;
	}
	
	public OrderListAdapter(Fragment fragment) {
		this.listener = (OrderActionListener) fragment;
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
	
	@SuppressLint("NewApi")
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
			holder.typeName=(TextView) view.findViewById(R.id.tvTypeName);
			holder.afterState=(TextView)view.findViewById(R.id.tvAfterState);
			holder.productSn = (TextView) view.findViewById(R.id.tvProductSn);
			holder.orderSn = (TextView) view.findViewById(R.id.tvOrderSn);
			holder.price = (TextView) view.findViewById(R.id.tvPrice);
			holder.number = (TextView) view.findViewById(R.id.tvNumber);
			holder.stateLayout = (RelativeLayout) view.findViewById(R.id.rlState);
			holder.checkGoods = (TextView) view.findViewById(R.id.tvCheckGoods);
			holder.confirm = (TextView) view.findViewById(R.id.tvConfirm);
			holder.custService = (TextView) view.findViewById(R.id.tvCustService);
			holder.completeRepair = (TextView) view.findViewById(R.id.tvCompleteRepair);
			holder.returnButton = (TextView) view.findViewById(R.id.tvReturn);
			// Listeners are attached only when a row is first inflated, and they read the order
			// from the tag at click time. A recycled row therefore reports the order currently
			// bound to it.
			holder.checkGoods.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderListModel order = (OrderListModel) v.getTag();
					listener.onCheckGoods(order);
				}
			});
			holder.confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderListModel order = (OrderListModel) v.getTag();
					listener.onConfirm(order);
				}
			});
			holder.completeRepair.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderListModel order = (OrderListModel) v.getTag();
					listener.onCompleteRepair(order);
				}
			});
			holder.returnButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderListModel order = (OrderListModel) v.getTag();
					listener.onReturn(order);
				}
			});
			holder.custService.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderListModel order = (OrderListModel) v.getTag();
					listener.onCustService(order);
				}
			});
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags are refreshed on every bind; without this, clicks on a recycled row would send the
		// order that row showed earlier.
		holder.checkGoods.setTag(order);
		holder.confirm.setTag(order);
		holder.custService.setTag(order);
		holder.completeRepair.setTag(order);
		holder.returnButton.setTag(order);
		// Concatenating with an empty string turns the value, including a null, into text before
		// setText.
		holder.goodsName.setText(""+order.getGoods_name());
		holder.orderSn.setText(""+order.getOrder_sn());
		holder.productSn.setText("编码："+order.getProduct_sn());
		// The activity type name is wrapped in full-width parentheses; a null or empty name leaves
		// the field blank.
		if(!TextUtils.isEmpty(order.getActivity_typename())){
			holder.typeName.setText("（"+order.getActivity_typename()+"）");
		}else{
			holder.typeName.setText("");
		}
		// oitem_state 0 to 4 map to fixed status labels. Any other value, including negatives,
		// shows the transaction-closed label with the button row hidden.
		switch (order.getOitem_state()) {
		case 0:
			holder.stateLayout.setVisibility(View.GONE);
			holder.state.setText("待付款");
			holder.afterState.setText("");
			break;
		case 1:
			if (order.getIs_promote() == 0) {
				holder.stateLayout.setVisibility(View.VISIBLE);
				holder.confirm.setVisibility(View.GONE);
				// The inspect button shows only when is_checking is 1, is_sm is 0 and check_state
				// is 0 or 3. For example, check_state 2 hides it.
				if(order.getIs_checking()==1&&order.getIs_sm()==0&&(order.getCheck_state()==0||order.getCheck_state()==3)){
					holder.checkGoods.setVisibility(View.VISIBLE);
				}else{
					holder.checkGoods.setVisibility(View.GONE);
				}
				holder.custService.setVisibility(View.VISIBLE);
			} else {
				holder.stateLayout.setVisibility(View.GONE);
			}
			holder.state.setText("待发货");
			break;
		case 2:
			holder.stateLayout.setVisibility(View.VISIBLE);
			holder.confirm.setVisibility(View.VISIBLE);
			holder.checkGoods.setVisibility(View.GONE);
			// In state 2 the confirm-receipt button always shows; the after-sales button shows
			// only when is_sm is 1.
			if (order.getIs_sm() == 1) {
				holder.custService.setVisibility(View.VISIBLE);
			} else {
				holder.custService.setVisibility(View.GONE);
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
		// Any session type other than -1 hides the button row, overriding the switch. For type -1,
		// the return button shows only when refund_state is 2.
		if(UserSession.getInt("type", -1)!=-1){
			holder.stateLayout.setVisibility(View.GONE);
		}else{
			if(order.getRefund_state()==2){
				holder.returnButton.setVisibility(View.VISIBLE);
			}else{
				holder.returnButton.setVisibility(View.GONE);
			}
		}
		// Type -4 with oitem_state 1 shows the row again after the previous step hid it. It
		// relabels custService as the ship-confirm action, hides inspect and confirm, and shows
		// complete-repair only while check_state is 2. Example: type -4, oitem_state 1,
		// check_state 2 leaves custService and completeRepair visible.
		if(UserSession.getInt("type", -1)==-4&&order.getOitem_state()==1){
			holder.stateLayout.setVisibility(View.VISIBLE);
			holder.custService.setText("确认发货");
			holder.checkGoods.setVisibility(View.GONE);
			holder.confirm.setVisibility(View.GONE);
			holder.custService.setVisibility(View.VISIBLE);
			if(order.getCheck_state()==2){
				holder.completeRepair.setVisibility(View.VISIBLE);
			}else{
				holder.completeRepair.setVisibility(View.GONE);
			}
		}else{
			// In every other case complete-repair is hidden, so a recycled row does not keep it.
			holder.completeRepair.setVisibility(View.GONE);
		}
		// The secondary line uses the same priority as the goods adapter: refund states 1 to 8
		// first, then pending inspection for type -4, then check_state labels. Unmatched values
		// clear the text. This runs after the switch, so it replaces the empty text set for unpaid
		// orders whenever a refund state applies.
		if(order.getRefund_state()==1){
			holder.afterState.setText("退款审核中");
		}else if(order.getRefund_state()==2){
			holder.afterState.setText("等待买家退货");
		}else if(order.getRefund_state()==3){
			holder.afterState.setText("等待平台确认收货");
		}else if(order.getRefund_state()==4){
			holder.afterState.setText("退款中");
		}else if(order.getRefund_state()==5){
			holder.afterState.setText("平台同意退款");
		}else if(order.getRefund_state()==6){
			holder.afterState.setText("退款成功");
		}else if(order.getRefund_state()==7){
			holder.afterState.setText("退款被拒绝");
		}else if(order.getRefund_state()==8){
			holder.afterState.setText("退款关闭");
		}else{
			if((order.getCheck_state()==0||order.getCheck_state()==3)&&UserSession.getInt("type", -1)==-4&&order.getOitem_state()==1&&order.getIs_checking()==1){
				holder.afterState.setText("待验货");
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
					holder.afterState.setText("");
				}
			}
		}
		holder.price.setText("￥" + AppUtils.formatPrice(order.getCprice()));
		holder.number.setText("X" + order.getNums());
		// An empty or null URL shows the placeholder drawable; otherwise ImageLoader2 loads it
		// using the context from AppUtils.
		if (!TextUtils.isEmpty(order.getImg_default())) {
			ImageLoader2.loadImage(AppUtils.getContext(), order.getImg_default(), holder.picture);
		} else {
			holder.picture.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		return view;
	}
	
	class ViewHolder {
		ImageView picture;
		TextView goodsName;
		TextView state;
		TextView typeName;
		//退款状态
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
		
		TextView spareView;
	}
	
	/**
	 * Each callback receives the order bound to the clicked row at click time.
	 */
	public interface OrderActionListener {
		public void onCheckGoods(OrderListModel order);
		public void onConfirm(OrderListModel order);
		public void onCustService(OrderListModel order);
		public void onCompleteRepair(OrderListModel order);
		public void onReturn(OrderListModel order);
	}
}
