/*
 * Shows group-buy products with a name, a struck-through original price, a bold sale price, the
 * required group size and an action button. The host sets a GroupBuyListener through setListener.
 * Each row's button gets one click handler at inflation. Because getView stores the current
 * Product on the button's tag at every bind, the handler reports whichever product the recycled
 * row now shows. A product with stock of zero or below gets a disabled sold-out button.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.example.online.R;

import java.util.List;

public class GroupBuyAdapter extends BaseAdapter {

	private Context context;
	private List<Product> products;
	private GroupBuyListener listener;

	public interface GroupBuyListener {
		void onGroupBuy(Product model);
	}

	public GroupBuyAdapter(Context context) {
		this.context = context;
	}

	public void setListener(GroupBuyListener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the list but does not notify the view; the caller must trigger the redraw.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupBuyHolder holder;
		final Product item = (Product) getItem(position);
		if (convertView == null) {
			holder = new GroupBuyHolder();
			convertView = AppUtils.inflateLayout(R.layout.item_pintuan);
			holder.pic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.pintuanNum = (TextView) convertView
					.findViewById(R.id.tvPintuanNum);
			holder.oldPrice = (TextView) convertView
					.findViewById(R.id.tvOldPrice);
			// Strike-through and the bold typeface are set once at inflation, because they belong
			// to the reused TextViews and persist across later binds.
			holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.oldPrice.getPaint().setAntiAlias(true);
			holder.price = (TextView) convertView.findViewById(R.id.tvPrice);
			Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
			holder.price.setTypeface(typeface);
			holder.button = (Button) convertView.findViewById(R.id.btnPintuan);
			// The handler reads the product from the button's tag, not from the item captured at
			// inflation, which would go stale once the row is recycled. The listener must be set
			// before the first click, since the handler calls it without a null check.
			final GroupBuyHolder clickHolder = holder;
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Product product = (Product) clickHolder.button.getTag();
					listener.onGroupBuy(product);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (GroupBuyHolder) convertView.getTag();
		}
		// The tag is refreshed on every bind so that a tap always reaches the product currently
		// displayed in this row.
		holder.button.setTag(item);
		if (!TextUtils.isEmpty(item.getGoods_name())) {
			holder.name.setText("" + item.getGoods_name());
		} else {
			holder.name.setText("");
		}
		holder.oldPrice.setText("￥"
				+ AppUtils.formatPrice(item.getOldSalePrice()));
		// The group size follows a slash. For example, need_num 3 shows "/3" followed by the group
		// suffix.
		holder.pintuanNum.setText("/" + item.getNeed_num() + "人团");
		holder.price
				.setText("￥" + AppUtils.formatPrice(item.getSaleprice()));
		// Stock of zero or less counts as sold out: the button is disabled, gets the gray
		// background and shows the sold-out text.
		if (item.getStore_num() <= 0) {
			holder.button.setEnabled(false);
			holder.button.setText("已售罄");
			holder.button.setBackgroundResource(R.drawable.bg_xiangray);
		} else {
			// a recycled row may come from a sold-out item
			holder.button.setEnabled(true);
			holder.button.setSelected(true);
			holder.button.setText("立即拼团");
			holder.button.setBackgroundResource(R.drawable.bg_login);
		}
		if (!TextUtils.isEmpty(item.getImg_default())) {
			ImageLoader2.loadImage(
					context,
					item.getImg_default(),
					holder.pic);
		} else {
			holder.pic.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		return convertView;
	}

	class GroupBuyHolder {
		ImageView pic;
		TextView name;
		TextView pintuanNum;
		TextView oldPrice;
		TextView price;
		Button button;
	}
}
