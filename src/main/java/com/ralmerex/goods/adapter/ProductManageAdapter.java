/*
 * Builds rows for a product management list, each with edit, delete, shelve and warehouse buttons
 * that forward to a ProductActionListener after checks. The listener is the Fragment or Context
 * passed to the constructor, cast at construction time. Admin type and store area are read from
 * UserSession once, when the adapter is built. Click handlers are attached once per inflated row
 * and read the Product from the clicked button's tag. Every action refuses a reserved product with
 * a toast. Delete, shelve and warehouse ask for confirmation in a ConfirmDialog before calling the
 * listener.
 */
package com.ralmerex.goods.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.home.GoodsShareActivity;
import com.ralmerex.model.Product;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UserSession;
import com.example.online.R;

import java.util.List;

public class ProductManageAdapter extends BaseAdapter {

	private Context context;
	private List<Product> products;
	private ProductActionListener listener;
	private int goodsAdminType;
	private int storeArea;

	/**
	 * The fragment must implement ProductActionListener or the cast throws. Session values are
	 * read only here, so later session changes do not reach this adapter.
	 */
	public ProductManageAdapter(Context context, Fragment fragment) {
		this.context = context;
		this.listener = (ProductActionListener) fragment;
		goodsAdminType = UserSession.getInt("goods_admin_type", -1);
		storeArea = UserSession.getInt("store_area", 0);
		AppUtils.logDebug("type>>>" + goodsAdminType);
		AppUtils.logDebug("store_area>>>" + storeArea);
	}
	
	/**
	 * Same setup, but the Context itself serves as the listener, and nothing is logged.
	 */
	public ProductManageAdapter(Context context) {
		this.context = context;
		this.listener = (ProductActionListener) context;
		goodsAdminType = UserSession.getInt("goods_admin_type", -1);
		storeArea = UserSession.getInt("store_area", 0);
	}

	public interface ProductActionListener {
		void onEdit(Product model);

		void onDelete(Product model);

		void onShelve(Product model);

		void onWarehouse(Product model);
	}

	/**
	 * Keeps the list by reference and notifies the view so it rebinds.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return 5;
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
		ProductManageHolder holder;
		if (convertView == null) {
			holder = new ProductManageHolder();
			convertView = AppUtils.inflateLayout(R.layout.item_goods_managerment);
			holder.pic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.status = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.barcode = (TextView) convertView
					.findViewById(R.id.tvBarcode);
			holder.goodsSn = (TextView) convertView
					.findViewById(R.id.tvGoodsSn);
			holder.price = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.stockValue = (TextView) convertView
					.findViewById(R.id.tvStockValue);
			holder.speValue = (TextView) convertView
					.findViewById(R.id.tvSpeValue);

			holder.editLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlEdit);
			holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
			holder.editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edit refuses reserved products; otherwise it forwards straight to the
					// listener with no confirmation dialog.
					Product product = (Product) v.getTag();
					if (product.isIs_reserved()) {
						AppUtils.toast("商品处在待定中，不能编辑");
						return;
					}
					listener.onEdit(product);
				}
			});

			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btnDel);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete is blocked outright when the context's class is exactly
					// GoodsShareActivity. Because the comparison uses equals on the class,
					// subclasses are not matched, and the check runs before the tag is read.
					if (context.getClass().equals(GoodsShareActivity.class)) {
						AppUtils.toast("在售商品不能删除");
						return;
					}
					// The product is final so that the dialog's positive-button callback can
					// capture it.
					final Product product = (Product) v.getTag();
					if (product.isIs_reserved()) {
						AppUtils.toast("商品处在待定中，不能删除");
						return;
					}
					new ConfirmDialog(context).builder().setMessage("确定删除该商品？")
							.setPositiveButton(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									listener.onDelete(product);
								}
							}).show();
				}
			});

			holder.shelvesButton = (Button) convertView
					.findViewById(R.id.btnShelves);
			holder.shelvesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Product product = (Product) v.getTag();
					if (product.isIs_reserved()) {
						AppUtils.toast("商品处在待定中，不能上架出售");
						return;
					}
					// Shelving also requires stock above zero; zero or negative stock is refused
					// before any confirmation is shown.
					if (product.getStore_num() <= 0) {
						AppUtils.toast("商品库存不足，不能上架出售");
						return;
					}
					new ConfirmDialog(context).builder()
							.setMessage("确定将该商品上架出售？")
							.setPositiveButton(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									listener.onShelve(product);
								}
							}).show();
				}
			});
			holder.warehouseButton = (Button) convertView
					.findViewById(R.id.btnWarehouse);
			holder.warehouseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Product product = (Product) v.getTag();
					// Only the warehouse handler tolerates a missing tag, returning silently
					// without a toast.
					if (product == null) {
						return;
					}
					if (product.isIs_reserved()) {
						AppUtils.toast("商品处在待定中，不能放入仓库");
						return;
					}
					new ConfirmDialog(context).builder().setMessage("确定把该商品放入仓库？")
							.setPositiveButton(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									listener.onWarehouse(product);
								}
							}).show();
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ProductManageHolder) convertView.getTag();
		}
		return convertView;
	}

	class ProductManageHolder {
		ImageView pic;
		TextView name;
		Button editButton;
		RelativeLayout editLayout;
		TextView price;
		TextView stockValue;
		TextView status;
		TextView barcode;
		TextView speValue;
		TextView goodsSn;
		Button deleteButton;
		Button shelvesButton;
		Button warehouseButton;
	}
}
