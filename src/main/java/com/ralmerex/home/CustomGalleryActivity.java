/*
 * Lists the device's images from MediaStore, newest first, in a grid where the user toggles picks
 * up to a limit, and returns the chosen paths. limit is total minus the pictures already held.
 * selectedCount is kept in step by the adapter through onSelectedCountChanged, and the item click
 * handler compares the two to refuse new picks once full. onRetry rebuilds the list from the media
 * store each time it runs.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralmerex.goods.adapter.GalleryAdapter;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseActivity2;
import com.example.online.R;

import java.util.ArrayList;

/**
 * Picks several of the device's pictures: the screen for czy.ACTION_MULTIPLE_PICK
 * (EditGoodsActivity's picture grid). Extras: total, the most pictures a product may have, and
 * size, how many it has already. Returns RESULT_OK with all_path, the paths of the chosen files.
 */
public class CustomGalleryActivity extends BaseActivity2 implements GalleryAdapter.GallerySelectListener {

	private GalleryAdapter galleryAdapter;
	private ArrayList<CustomGallery> galleries = new ArrayList<CustomGallery>();
	private int total;
	private int limit;
	private int selectedCount;

	@Override
	protected void initViews() {
		titleView.setText("选择图片");
		backButton.setVisibility(View.VISIBLE);
		total = getIntent().getIntExtra("total", 9);
		// With the defaults 9 and 0 the limit is 9; total 9 and size 7 leave 2 more picks.
		limit = total - getIntent().getIntExtra("size", 0);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("完成");
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no adapter yet or a null answer from it, the screen stays open with a
				// prompt.
				String[] paths = galleryAdapter == null ? null : galleryAdapter.getSelectedPaths();
				if (paths == null) {
					AppUtils.toast("请先选择图片~");
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra("all_path", paths));
				finish();
			}
		});
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_custom_gallery);
		GridView gridView = (GridView) view.findViewById(R.id.gridGallery);
		galleryAdapter = new GalleryAdapter(this, galleries);
		// Each new adapter starts from zero selections.
		galleryAdapter.setSelectedCount(0);
		gridView.setAdapter(galleryAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Deselecting is always allowed; only selecting an unselected picture is blocked
				// once selectedCount reaches limit. The toast names total, not the remaining
				// limit.
				if (!galleries.get(position).isSelected() && selectedCount >= limit) {
					AppUtils.toast("你最多只能添加" + total + "张图片！");
					return;
				}
				galleryAdapter.toggleSelection(v, position);
			}
		});
		return view;
	}

	@Override
	protected void onRetry() {
		// Clearing first keeps a repeated onRetry from listing every image twice.
		galleries.clear();
		// Only the file path column is read, sorted by date added, newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomGallery gallery = new CustomGallery();
				gallery.setPath(cursor.getString(0));
				galleries.add(gallery);
			}
			// The cursor is closed once every row has been copied into galleries.
			cursor.close();
		}
		if (galleries.isEmpty()) {
			showEmptyPage();
		} else {
			showSuccessPage();
		}
	}

	@Override
	public void onSelectedCountChanged(int selectedCount) {
		this.selectedCount = selectedCount;
		// For example, 2 picks with a limit of 9 shows 完成(2/9).
		saveButton.setText("完成(" + selectedCount + "/" + limit + ")");
	}
}
