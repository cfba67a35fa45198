/*
 * Shows a full-screen pager of the pictures that were selected on the grid screen, with a checkbox
 * on each page to drop or restore it. Each checkbox change broadcasts the whole galleries list and
 * the new count back to the grid screen. OK gathers the paths still selected, asks for storage
 * permission when needed, broadcasts "ok" and runs ImageDownloader; onShareDone finishes the
 * screen. A double tap on the current image switches it between minimum and maximum zoom.
 */
package com.ralmerex.goods;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.bumptech.glide.Glide;
import com.ralmerex.goods.adapter.PictureViewAdapter;
import com.ralmerex.home.CustomGallery;
import com.ralmerex.myview.MyImageView;
import com.ralmerex.myview.PicGallery;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageDownloader;
import com.ralmerex.util.ImageLoader3;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPictureViewActivity extends BaseFragmentActivity implements
		View.OnClickListener, ImageDownloader.DownloadListener2 {

	private PictureViewAdapter pagerAdapter;
	private PicGallery picGallery;
	private ImageLoader3 imageLoader;
	private Button okButton;
	private CheckBox checkBox;
	private ArrayList<CustomGallery> galleries;
	/**
	 * Holds the same CustomGallery objects as galleries, so flag changes made through it show up
	 * in the list that is broadcast back.
	 */
	private ArrayList<CustomGallery> checkedGalleries;
	/**
	 * A counter moved up or down by the checkbox, not recounted from the flags.
	 */
	private int checkedCount;
	/**
	 * Paths of the pictures selected at launch, in checkedGalleries order, so a pager position is
	 * also an index into checkedGalleries.
	 */
	private String[] selectedPics = null;
	private int source;
	/**
	 * Updated by the pager listener; the checkbox handler uses it to pick which item to flip.
	 */
	private int currentIndex;
	private String description;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_select_picture_view);
		Bundle bundle = getIntent().getExtras();
		galleries = bundle.getParcelableArrayList("galleries");
		source = bundle.getInt("source");
		description = getIntent().getExtras().getString("description");
		checkedGalleries = new ArrayList<CustomGallery>();
		if (galleries != null) {
			for (int i = 0; i < galleries.size(); i++) {
				if (galleries.get(i).isSelected()) {
					checkedGalleries.add(galleries.get(i));
				}
			}
		}
		// When nothing arrives selected, selectedPics stays null and checkedCount stays 0.
		if (checkedGalleries.size() > 0) {
			checkedCount = checkedGalleries.size();
			selectedPics = new String[checkedGalleries.size()];
			for (int i = 0; i < checkedGalleries.size(); i++) {
				selectedPics[i] = checkedGalleries.get(i).getPath();
			}
		}
	}

	@Override
	protected void initData() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		checkBox.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		// The label shows selected over total, for example 3 selected of 5 gives "3/5".
		okButton.setText("确认" + checkedGalleries.size() + "/" + galleries.size());
		
		picGallery = (PicGallery) findViewById(R.id.pic_gallery);
		picGallery.setVerticalFadingEdgeEnabled(false);
		picGallery.setHorizontalFadingEdgeEnabled(false);
		picGallery.setDetector(new GestureDetector(this, new ZoomGestureListener()));
		imageLoader = new ImageLoader3();

		pagerAdapter = new PictureViewAdapter(context);
		// These paths are in the same order as checkedGalleries, which lets onItemSelected look up
		// a flag by pager position.
		pagerAdapter.setPaths(selectedPics);
		picGallery.setAdapter(pagerAdapter);
		picGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				currentIndex = position;
				// Restores the checkbox to the stored flag of each page as the user swipes.
				checkBox.setChecked(checkedGalleries.get(position).isSelected());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The "ok" broadcast goes out before the download so the grid screen can end
				// itself or post its share record.
				sendBroadcast(new Intent("czy.ACTION_SELECT_PIC").putExtra(
						"ok", true));
				ImageDownloader runnable = new ImageDownloader(this);
				runnable.setDescription(description);
				runnable.setListener(this);
				runnable.download(selectedPics, source);
			} else {
				AppUtils.toast("该功能需要读写（存储）权限，请在手机设置中先允许该权限！");
			}
		}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the loader and clears Glide's memory cache so the large preview bitmaps are not
		// held after the screen closes.
		if (imageLoader!=null) {
			imageLoader.release();
			imageLoader = null;
		}
		Glide.get(this).clearMemory();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.checkBox:
			// Flipping the shared object and moving the counter keep both in step. For example, 3
			// selected minus one untick gives 2, and the label becomes "2/5".
			checkedGalleries.get(currentIndex).setSelected(checkBox.isChecked());
			if (checkBox.isChecked()) {
				checkedCount++;
			} else {
				checkedCount--;
			}
			AppUtils.logDebug("total>>>" + checkBox.isChecked());
			AppUtils.logDebug("total>>>" + checkedCount);
			okButton.setText("确认" + checkedCount + "/" + galleries.size());
			// The grid screen's receiver replaces its list with this one and uses "total" as its
			// selected count.
			Intent intent = new Intent("czy.ACTION_SELECT_PIC");
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("galleries", galleries);
			bundle.putInt("total", checkedCount);
			intent.putExtras(bundle);
			sendBroadcast(intent);
			break;
		case R.id.btnOk:
			// Rebuilt from the current flags, because the pager still shows items the user has
			// unticked.
			List<CustomGallery> list = new ArrayList<CustomGallery>();
			if (checkedGalleries!=null) {
				for (int i = 0; i < checkedGalleries.size(); i++) {
					if (checkedGalleries.get(i).isSelected()) {
						list.add(checkedGalleries.get(i));
					}
				}
			}
			if (list.size() <= 0) {
				AppUtils.toast("请先选择图片~");
				return;
			}
			selectedPics = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				selectedPics[i] = list.get(i).getPath();
			}
			// From API 23 on, the broadcast and the download wait for the permission result
			// handled in onRequestPermissionsResult.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && 
					checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
					PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
			}else{
				sendBroadcast(new Intent("czy.ACTION_SELECT_PIC").putExtra(
						"ok", true));
				ImageDownloader runnable = new ImageDownloader(this);
				runnable.setDescription(description);
				runnable.setListener(this);
				runnable.download(selectedPics, source);
			}
			break;
		default:
			break;
		}
	}

	// 双击缩放
	private class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View v = picGallery.getSelectedView();
			if (v instanceof MyImageView) {
				MyImageView myImageView = (MyImageView) v;
				// Any scale above the minimum counts as zoomed in, so a double tap goes back to
				// the minimum; only at the minimum does it zoom to the maximum.
				if (myImageView.getScale() > myImageView.getMiniZoom()) {
					myImageView.zoomTo(myImageView.getMiniZoom()); // 还原
				} else {
					myImageView.zoomTo(myImageView.getMaxZoom()); // 放大
				}
			}
			// Returning true consumes the double tap so the gallery does not act on it too.
			return true;
		}

		// 消费单击确认事件
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

	}

	@Override
	public void onShareDone() {
		// Called by ImageDownloader when it completes; the grid screen was already told through
		// the "ok" broadcast.
		finish();
	}
}
