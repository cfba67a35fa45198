/*
 * Backs an expandable list of discount suits in which each group row shows the suit's number and
 * suit price, and each suit's children are its goods followed by one extra order row.
 * getChildrenCount adds that extra row, getChild returns null at its position, and getChildView
 * turns that null into the order layout. Group taps are passed to the listener, which is the
 * context cast in the constructor. getGroupCount reports zero until setData supplies a list.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.DiscountSuit;
import com.ralmerex.model.ProductModel;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;

import java.util.List;

/**
 * The discount suits: a group per suit (its price), its goods as children and, after them, one
 * "order" child that buys the suit. Tapping a group header asks the host to open it.
 */
public class DiscountSuitAdapter extends BaseExpandableListAdapter {

	public interface OnSuitExpandListener {
		void expandGroup(int groupPosition);
	}

	private Context context;
	private List<DiscountSuit> suits;
	private OnSuitExpandListener listener;

	/**
	 * The context must implement OnSuitExpandListener.
	 */
	public DiscountSuitAdapter(Context context) {
		this.context = context;
		// The cast happens at construction, so a context that does not implement
		// OnSuitExpandListener throws ClassCastException here rather than on the first tap.
		this.listener = (OnSuitExpandListener) context;
	}

	public void setData(List<DiscountSuit> suits) {
		// The list is held by reference, not copied; the host calls notifyDataSetChanged after
		// setting or changing it.
		this.suits = suits;
	}

	@Override
	public int getGroupCount() {
		return suits == null ? 0 : suits.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ProductModel> goods = suits.get(groupPosition).getGoodsList();
		// The count is one more than the number of goods because the last child is the order row.
		// A suit with 3 goods has 4 children (0–2 goods, 3 the order row); a suit with no goods
		// list still has 1.
		return (goods == null ? 0 : goods.size()) + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return suits.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ProductModel> goods = suits.get(groupPosition).getGoodsList();
		// Null marks the order row, where childPosition equals the goods count; getChildView
		// relies on it to choose the layout.
		return goods != null && childPosition < goods.size() ? goods.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only unique within one group, since the group position is left out.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_suit_group, null);
		}
		DiscountSuit suit = suits.get(groupPosition);
		((TextView) convertView.findViewById(R.id.tvSuitName)).setText("优惠套装" + (groupPosition + 1));
		((TextView) convertView.findViewById(R.id.tvSuitPrice)).setText("套装价：￥" + AppUtils.formatPrice(suit.getTzPrice()));
		// A new listener is set on every bind, so a recycled header reports the position it now
		// shows, not the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter does not expand the group itself; the host decides what expandGroup
				// does.
				listener.expandGroup(groupPosition);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ProductModel goods = (ProductModel) getChild(groupPosition, childPosition);
		if (goods == null) {
			// The order row is a freshly inflated layout with nothing bound to it.
			return LayoutInflater.from(context).inflate(R.layout.item_suit_order, null);
		}
		// convertView is ignored here, so every goods bind inflates a new view.
		View view = LayoutInflater.from(context).inflate(R.layout.order_goods_item, null);
		ImageView pic = (ImageView) view.findViewById(R.id.ivPic);
		if (!TextUtils.isEmpty(goods.getImg_default())) {
			ImageLoader2.loadImage(context, goods.getImg_default(), pic);
		} else {
			// A goods item without an image gets the placeholder picture.
			pic.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		((TextView) view.findViewById(R.id.tvGoodsName)).setText(goods.getGoods_name());
		((TextView) view.findViewById(R.id.tvPrice)).setText("￥" + AppUtils.formatPrice(goods.getSaleprice()));
		((TextView) view.findViewById(R.id.tvNumber)).setText("X" + goods.getActivityNums());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
