/*
 * Shows a checkable list of products and removes the checked ones from that list in memory, with
 * no server call. The loader reports success at once, so the base fragment builds the screen
 * through createSuccessView, which wires the delete button, a select-all box and the adapter.
 * selectedGoods is the one selection state shared by the row checkboxes, the select-all box and
 * the delete handler. Rows take their checked state from it on every bind, so changing it and
 * calling notifyDataSetChanged is how the screen is redrawn.
 */
package com.ralmerex.home.goods;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.Product;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.example.online.LoadPageFragment;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品删除
 */
public class GoodsEditFragment extends LoadPageFragment implements
		View.OnClickListener {

	private TextView deleteButton;
	private CheckBox selectAllBox;
	private ListView listView;
	private List<Product> goodsList;
	private GoodsEditAdapter goodsAdapter;
	/**
	 * Products checked for deletion. Row checkbox listeners and select-all fill it; the delete
	 * click and getView read it to restore each row's checkbox.
	 */
	private List<Product> selectedGoods = new ArrayList<Product>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		showLoading();
	}

	private void prepareData() {

	}

	@Override
	protected View createSuccessView() {
		View rootView = AppUtils.inflateLayout(R.layout.fragment_goods_scpt);

		deleteButton = (TextView) rootView.findViewById(R.id.tvDel);
		deleteButton.setOnClickListener(this);

		selectAllBox = (CheckBox) rootView.findViewById(R.id.cbAll);
		selectAllBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						onSelectAllChanged(buttonView.isChecked());

					}
				});

		listView = (ListView) rootView.findViewById(R.id.lvScpt);
		goodsAdapter = new GoodsEditAdapter();
		listView.setAdapter(goodsAdapter);

		return rootView;
	}

	@Override
	protected LoadPageView.LoadState createLoader() {
		// prepareData has an empty body, so the loader reports SUCCESS without fetching anything
		// and goodsList keeps whatever it already held.
		prepareData();
		return LoadPageView.LoadState.SUCCESS;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDel:
			// 当前页面对应的要删除的数据
			for (int i = 0; i < selectedGoods.size(); i++) {
				for (int j = 0; j < goodsList.size(); j++) {
					// Matching uses Product.equals through List.contains and remove, and each
					// remove call drops only the first equal entry.
					if (goodsList.contains(selectedGoods.get(i))) {
						goodsList.remove(selectedGoods.get(i));
					}
				}
			}
			// 更新adapter
			goodsAdapter.notifyDataSetChanged();
			break;
		}
	}

	public void onSelectAllChanged(boolean isChecked) {
		// This updates the selection and redraws rows; the checkbox states come from the adapter's binding.
		selectedGoods.clear();
		// A null goodsList leaves the selection empty even when the box is checked.
		if (isChecked && goodsList != null) {
			selectedGoods.addAll(goodsList);
		}
		goodsAdapter.notifyDataSetChanged();
	}

	/**
	 * goods编辑的adapter
	 */
	class GoodsEditAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives an empty list view instead of an exception, and getItem follows
			// the same rule.
			return goodsList == null ? 0 : goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList == null ? null : goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取Product对象
			final Product item = (Product) getItem(position);
			GoodsViewHolder holder;
			// The listener is attached only when a row view is first created. Recycled rows keep
			// it, so it reads the product from the checkbox tag rather than capturing item.
			if (null == convertView) {
				convertView = AppUtils.inflateLayout(R.layout.goods_edit_item);
				holder = new GoodsViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tvGoodsName);
				holder.deleteCheck = (CheckBox) convertView
						.findViewById(R.id.cbDel);
				final GoodsViewHolder captured = holder;

				holder.deleteCheck
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								Product select = (Product) captured.deleteCheck
										.getTag();
								if (isChecked) {
									if (!selectedGoods.contains(select)) {
										selectedGoods.add(select);
									}
								} else {
									selectedGoods.remove(select);
								}
							}
						});

				convertView.setTag(holder);
				// 给holder的属性设置获得的Product对象 方便设置
				holder.deleteCheck.setTag(item);

			} else {
				holder = (GoodsViewHolder) convertView.getTag();
				// The tag must be updated on reuse and before setChecked below, because setChecked
				// can fire the listener, which adds or removes whatever product the tag holds.
				holder.deleteCheck.setTag(item);
			}

			// 设置相应的值
			holder.deleteCheck.setChecked(selectedGoods.contains(item));
			holder.nameView.setText(item.getGoods_name());
			return convertView;
		}

		private class GoodsViewHolder {
			private TextView nameView;
			private CheckBox deleteCheck;
		}

	}

}
