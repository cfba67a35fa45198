/*
 * Lists products as rows that show an image, name, barcode, code, price, stock, spec and a status
 * badge, with edit, delete, put-on-sale and warehouse buttons. Each button's click handler is
 * created once per inflated row and reads the current Product from the button's tag, which getView
 * resets on every bind. Reserved products are refused with a toast. Delete, put-on-sale and
 * warehouse first ask for confirmation through ConfirmDialog before calling the
 * ProductActionListener. Which buttons show depends on goods_admin_type and store_area, read from
 * UserSession once in the constructor. For regional warehouses it also depends on whether the
 * product's store id is in the comma-separated allow_store list.
 */
package com.ralmerex.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.util.UserSession;
import com.ralmerex.home.GoodsShareActivity;
import com.ralmerex.model.Product;
import com.ralmerex.myview.ConfirmDialog;
import com.example.online.R;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
	private Context context;
	private List<Product> products;
	private ProductActionListener actionListener;
	/**
	 * Read once at construction; -1 when the key is missing. The values -1 to -4 choose the button
	 * set near the end of getView.
	 */
	private int goodsAdminType;
	/** 是否是区域仓库，1为区域仓库 */
	private int storeArea;

	public ProductAdapter(Context context) {
		this.context = context;
		// The Activity form: throws ClassCastException if the context does not implement
		// ProductActionListener.
		actionListener = (ProductActionListener) context;
		goodsAdminType = UserSession.getInt("goods_admin_type", -1);
		storeArea = UserSession.getInt("store_area", 0);
	}

	public ProductAdapter(Context context, Fragment fragment) {
		this.context = context;
		// The Fragment form: callbacks go to the fragment, while the context is still used for
		// dialogs, resources and the activity-class check on delete.
		actionListener = (ProductActionListener) fragment;
		goodsAdminType = UserSession.getInt("goods_admin_type", -1);
		storeArea = UserSession.getInt("store_area", 0);
		AppUtils.logDebug("type>>>" + goodsAdminType);
		AppUtils.logDebug("store_area>>>" + storeArea);
	}

	public void setProducts(List<Product> products) {
		this.products = products;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no product list set, the list is empty rather than failing.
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Product product = products.get(position);
		View v;
		if (convertView == null) {
			holder = new ViewHolder();
			v = AppUtils.inflateLayout(R.layout.goods_share_item);
			holder.image = (ImageView) v.findViewById(R.id.ivPic);
			holder.nameText = (TextView) v.findViewById(R.id.tvName);
			holder.statusText = (TextView) v.findViewById(R.id.tvStatus);
			holder.barcodeText = (TextView) v.findViewById(R.id.tvBarcode);
			holder.goodsSnText = (TextView) v.findViewById(R.id.tvGoodsSn);

			holder.priceText = (TextView) v.findViewById(R.id.tvPrice);
			holder.stockText = (TextView) v.findViewById(R.id.tvStockValue);
			holder.specText = (TextView) v.findViewById(R.id.tvSpeValue);

			holder.editLayout = (RelativeLayout) v.findViewById(R.id.rlEdit);
			holder.editButton = (Button) v.findViewById(R.id.btnEdit);
			// Edit has no confirmation dialog; it goes straight to onEdit unless the product is
			// reserved.
			holder.editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Product p = (Product) v.getTag();
					if (p.isIs_reserved()) {
						AppUtils.toast("商品处在待定中，不能编辑");
						return;
					}
					actionListener.onEdit(p);
				}
			});
			holder.deleteButton = (Button) v.findViewById(R.id.btnDel);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The check uses exact class equality, so only GoodsShareActivity itself
					// blocks delete, not its subclasses.
					if(context.getClass().equals(GoodsShareActivity.class)) {//商品分享页面没有删除功能
						AppUtils.toast("在售商品不能删除");
						return;
					}
					final Product p = (Product) v.getTag();
					if (p.isIs_reserved()) {
						AppUtils.toast("商品处在待定中，不能删除");
						return;
					}
					new ConfirmDialog(context).builder().setMessage("确定删除该商品？")
							.setPositiveButton(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							actionListener.onDelete(p);
						}
					}).show();
				}

			});
			holder.shelvesButton = (Button) v.findViewById(R.id.btnShelves);
			holder.shelvesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Product p = (Product) v.getTag();
					if (p.isIs_reserved()) {
						AppUtils.toast("商品处在待定中，不能上架出售");
						return;
					}
					// Zero or negative stock blocks putting the product on sale before any dialog
					// is shown.
					if (p.getStore_num() <= 0) {
						AppUtils.toast("商品库存不足，不能上架出售");
						return;
					}
					new ConfirmDialog(context).builder().setMessage("确定将该商品上架出售？")
							.setPositiveButton(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							actionListener.onShelves(p);
						}
					}).show();
				}
			});
			holder.warehouseButton = (Button) v.findViewById(R.id.btnWarehouse);
			holder.warehouseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Product p = (Product) v.getTag();
					if (p.isIs_reserved()) {
						AppUtils.toast("商品处在待定中，不能放入仓库");
						return;
					}
					new ConfirmDialog(context).builder().setMessage("确定把该商品放入仓库？")
							.setPositiveButton(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							actionListener.onWarehouse(p);
						}
					}).show();
				}

			});
			v.setTag(holder);

		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}

		// The tags are reset on every bind because the click handlers belong to the recycled row,
		// not to one product.
		holder.editButton.setTag(product);
		holder.deleteButton.setTag(product);
		holder.shelvesButton.setTag(product);
		holder.warehouseButton.setTag(product);

		/* 商品名 */
		holder.nameText.setText(product.getGoods_name() + "");
		/* 商品条形码 */
		if (!TextUtils.isEmpty(products.get(position).getBarcode())) {
			holder.barcodeText.setText("条形码："
					+ products.get(position).getBarcode());
		} else {
			holder.barcodeText.setText("条形码：");
		}
		/* 商品编码 */
		if (!TextUtils.isEmpty(products.get(position).getGoods_sn())) {
			holder.goodsSnText.setText("编码："
					+ products.get(position).getGoods_sn());
		} else {
			holder.goodsSnText.setText("编码：");
		}
		// Each case sets visibility itself because rows are reused; for example, a sold row reused
		// for a cstate 3 item that is not reserved must hide the badge.
		switch (product.getCstate()) {
		case 2:// 审核中
			holder.statusText.setVisibility(View.VISIBLE);
			holder.statusText.setText("审核中");
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.txt_dfh));
			holder.statusText.setBackground(context.getResources().getDrawable(
					R.drawable.bg_status_dfh));
			break;
		// State 3 shows a badge only when the product is reserved; otherwise no badge is shown.
		case 3:
			if (product.isIs_reserved()) {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("待定");
				holder.statusText.setTextColor(context.getResources().getColor(
						R.color.txt_red));
				holder.statusText.setBackground(context.getResources()
						.getDrawable(R.drawable.bg_red_frame));
			} else {
				holder.statusText.setVisibility(View.GONE);
			}

			break;

		case 4: // 已售
			holder.statusText.setVisibility(View.VISIBLE);
			holder.statusText.setText("已售");
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.txt_xian_gray));
			holder.statusText.setBackground(context.getResources().getDrawable(
					R.drawable.bg_status_daid));
			break;
		default:
			holder.statusText.setVisibility(View.GONE);
			break;
		}
		// The price is formatted by AppUtils.formatPrice and prefixed with the yuan sign.
		holder.priceText.setText("￥"
				+ AppUtils.formatPrice(product.getCprice()));
		holder.stockText.setText("" + product.getStore_num());
		if (!TextUtils.isEmpty(product.getShow_spec())) {
			holder.specText.setText(product.getShow_spec() + "");
		} else {
			holder.specText.setText("默认");// 默认
		}
		// Falls back to a bundled drawable when there is no default image URL.
		if (!TextUtils.isEmpty(product.getImg_default())) {
			ImageLoader2.loadImage(context, product.getImg_default(), holder.image);
		} else {
			holder.image.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		/** 区域仓库只能操作自己门店的商品 */
		if (storeArea == 1) {
			// Hidden first and shown only on a match; for example, allow_store "3,7" with store_id
			// 7 matches "7", but "3, 7" would give " 7" and not match.
			holder.editLayout.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(UserSession.getString("allow_store"))) {
				String[] stores = UserSession.getString("allow_store")
						.split(",");
				for (int i = 0; i < stores.length; i++) {
					if (stores[i].equals("" + product.getStore_id())) {
						holder.editLayout.setVisibility(View.VISIBLE);
						holder.shelvesButton.setVisibility(View.VISIBLE);
						holder.warehouseButton.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		} else {
			holder.editLayout.setVisibility(View.VISIBLE);
		}

		// Runs after the store check, so it overrides it: -4 hides the whole action layout even
		// for a matching store, and -1 hides put-on-sale even if the store check just showed it.
		if (goodsAdminType == -1) {
			holder.deleteButton.setVisibility(View.GONE);
			holder.shelvesButton.setVisibility(View.GONE);
			holder.warehouseButton.setVisibility(View.VISIBLE);
		} else if (goodsAdminType == -2) {
			holder.shelvesButton.setVisibility(View.VISIBLE);
			holder.warehouseButton.setVisibility(View.GONE);
		} else if (goodsAdminType == -3) {
			holder.shelvesButton.setVisibility(View.VISIBLE);
			holder.warehouseButton.setVisibility(View.VISIBLE);
		} else if (goodsAdminType == -4) {
			holder.editLayout.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Each callback runs only after the reserved check, plus confirmation for delete, put-on-sale
	 * and warehouse.
	 */
	public interface ProductActionListener {
		void onEdit(Product product);

		void onDelete(Product product);

		void onShelves(Product product);

		void onWarehouse(Product product);
	}

	class ViewHolder {
		/** 商品图片 */
		ImageView image;
		/** 商品名称 */
		TextView nameText;
		/**
		 * 状态，已售（cstate=4）、审核中（cstate=2）、 待定（cstate=3,产品属性is_reserved=1） 或不显示（其他）
		 */
		TextView statusText;
		/** 条形码 */
		TextView barcodeText;
		/** 商品编码 */
		TextView goodsSnText;

		/** 价格 */
		TextView priceText;
		/** 库存 */
		TextView stockText;
		/** 规格值 */
		TextView specText;

		/** 操作布局 */
		RelativeLayout editLayout;
		/** 编辑商品 */
		Button editButton;
		/** 删除商品 */
		Button deleteButton;
		/** 上架商品 */
		Button shelvesButton;
		/** 放入仓库 */
		Button warehouseButton;
	}

}
