/*
 * Binds order line items to rows showing a picture, name, price, quantity, product code and one
 * status label. getView picks the label: a refund_state from 1 to 8 comes first. Otherwise it uses
 * an inspection label from check_state, with a pending-inspection case for session type -4.
 * setOrders only stores the list and does not notify observers, so the caller triggers the redraw.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UserSession;
import com.ralmerex.model.OrderInfo;
import com.example.online.R;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {

	private List<OrderInfo> orders;
	private Context context;
	public OrderGoodsAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setOrders(List<OrderInfo> orders) {
		this.orders = orders;
	}
	
	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside the list; getItem and getView both
	 * go through here.
	 */
	public OrderInfo getOrder(int position) {
		return orders.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		OrderInfo order = getOrder(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the layout params on the item layout's root are
			// not applied to the row.
			view = LayoutInflater.from(context).inflate(R.layout.order_goods_item, null);
			holder.picture = (ImageView) view.findViewById(R.id.ivPic);
			holder.goodsName = (TextView) view.findViewById(R.id.tvGoodsName);
			holder.state = (TextView) view.findViewById(R.id.tvState);
			// The status view is made visible only when a row is first inflated; recycled rows
			// keep that setting.
			holder.state.setVisibility(View.VISIBLE);
			holder.price = (TextView) view.findViewById(R.id.tvPrice);
			holder.number = (TextView) view.findViewById(R.id.tvNumber);
			holder.productSn = (TextView) view.findViewById(R.id.tvProductSn);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// A null or empty image URL shows a fixed placeholder drawable instead of loading. Glide
		// is given the application context, so the load is not tied to an activity's lifecycle.
		if (!TextUtils.isEmpty(orders.get(position).getImg_default())) {
			Glide.with(context.getApplicationContext()).load(orders.get(position).getImg_default()).into(holder.picture);
		} else {
			holder.picture.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		holder.goodsName.setText(orders.get(position).getGoods_name());
		holder.price.setText("￥"+AppUtils.formatPrice(orders.get(position).getCprice()));
		holder.number.setText("X"+orders.get(position).getNums());
		holder.productSn.setText("编码："+orders.get(position).getProduct_sn());
		
		// Refund states 1 through 8 each map to a fixed label and win over inspection state. For
		// example, refund_state 6 with check_state 1 shows the refund-success label, not the
		// inspection-passed one.
		if(order.getRefund_state()==1){
			holder.state.setText("退款审核中");
		}else if(order.getRefund_state()==2){
			holder.state.setText("等待买家退货");
		}else if(order.getRefund_state()==3){
			holder.state.setText("等待平台确认收货");
		}else if(order.getRefund_state()==4){
			holder.state.setText("退款中");
		}else if(order.getRefund_state()==5){
			holder.state.setText("平台同意退款");
		}else if(order.getRefund_state()==6){
			holder.state.setText("退款成功");
		}else if(order.getRefund_state()==7){
			holder.state.setText("退款被拒绝");
		}else if(order.getRefund_state()==8){
			holder.state.setText("退款关闭");
		}else{
			// The pending-inspection label needs all four conditions: check_state 0 or 3, session
			// type -4 (-1 is passed as the default), oitem_state 1 and is_checking 1. Without
			// them, check_state 3 falls through to the repair-completed label below.
			if((order.getCheck_state()==0||order.getCheck_state()==3)&&UserSession.getInt("type", -1)==-4&&order.getOitem_state()==1&&order.getIs_checking()==1){
				holder.state.setText("待验货");
			}else{
				if(order.getCheck_state()==1){//状态说明-已验货
					holder.state.setText("验货通过");
				}else if(order.getCheck_state()==2){
					holder.state.setText("返修中");
				}else if(order.getCheck_state()==3){
					holder.state.setText("返修完成");
				}else if(order.getCheck_state()==4){
					holder.state.setText("验货不通过");
				}else{
					// Any other check_state clears the text, so a recycled row does not keep an
					// earlier label.
					holder.state.setText("");
				}
			}
		}
		
		return view;
	}
	
	class ViewHolder {
		ImageView picture;
		TextView goodsName;
		TextView state;
		TextView price;
		TextView number;
		TextView productSn;
	}
}
