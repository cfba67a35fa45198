/*
 * Shows a full-screen gallery of the picture URLs passed in as "pics", starting at "position",
 * with a row of dots marking the current picture. initViews reads the extras first, because
 * initData sizes the dots and fills the adapter from them. A tap closes the screen with a
 * slide-out, a double tap toggles zoom on the current image, and a long press offers to save the
 * picture. On Android 6.0 and later the long press first asks for storage read permission if it
 * has not been granted. The long-pressed URL is kept in selectedPicPath so the permission callback
 * can still open the save dialog once the user answers.
 */
package com.ralmerex.goods;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralmerex.goods.adapter.PictureViewAdapter;
import com.ralmerex.myview.MyImageView;
import com.ralmerex.myview.PicGallery;
import com.ralmerex.myview.PictureSaveDialog;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class PictureViewActivity extends BaseFragmentActivity {

    private PicGallery gallery;
    /**
     * Index of the picture whose dot is highlighted. It starts from the "position" extra and
     * follows the gallery's selection.
     */
    private int currentIndex;
    private LinearLayout dotsLayout;
    /**
     * Number of dots to inflate, equal to the number of picture URLs.
     */
    private int dotCount;
    public static final int NO_VALUE = -1;
    public static final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Holds the long-pressed URL across the asynchronous permission request.
     */
    private String selectedPicPath;
    private String[] pictureUrls = null;
    private PictureViewAdapter adapter;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_picture);
        Intent intent = getIntent();
        currentIndex = intent.getIntExtra("position", 0);
        pictureUrls = getIntent().getStringArrayExtra("pics");
        if (pictureUrls != null) {
            dotCount = pictureUrls.length;
            for (int i = 0; i < pictureUrls.length; i++) {
                AppUtils.logDebug(">>>>" + pictureUrls[i]);
            }
        }
    }

    @Override
    protected void initData() {
        dotsLayout = (LinearLayout) findViewById(R.id.vb);
        // 隐藏导航
        if (pictureUrls.length == 1) {
            dotsLayout.setVisibility(View.GONE);
        }
        // 填充导航
        addDots(dotsLayout, R.layout.item_ad_bottom, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
        gallery = (PicGallery) findViewById(R.id.pic_gallery);
        // Disable vertical fading and Horizontal fading.
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        // PicGallery passes touches to this detector, which handles the double-tap zoom.
        gallery.setDetector(new GestureDetector(this, new ZoomGestureListener()));
        adapter = new PictureViewAdapter(this);
        adapter.setPictures(pictureUrls);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                finish();
                overridePendingTransition(0, R.anim.base_slide_right_out);
            }
        });
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Stored before the permission check so onRequestPermissionsResult can use it
                // later.
                selectedPicPath = pictureUrls[position];
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissions(permissions, REQUEST_STORAGE_PERMISSION);
                } else {
                    AppUtils.logDebug(">>>>33333");
                    PictureSaveDialog.show(context, selectedPicPath);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int paramInt, long arg3) {
                // Resets the previous dot, then highlights the new one. Because currentIndex
                // starts at the initial position, the first callback may reset and re-highlight
                // the same dot.
                dotsLayout.getChildAt(currentIndex).findViewById(R.id.ad_item_v)
                        .setBackgroundResource(R.drawable.dot_normal);
                dotsLayout.getChildAt(paramInt).findViewById(R.id.ad_item_v)
                        .setBackgroundResource(R.drawable.dot_focused);
                currentIndex = paramInt;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Moves the gallery to the starting picture passed in the intent.
        gallery.setSelection(currentIndex);
    }

    /**
     * 填充导航点
     *
     * @param parent        布局容器
     * @param dotLayout     导航点布局
     * @param dotID         导航点图片ID
     * @param selected      选中时导航点背景
     * @param defaultRes    默认导航点背景
     */
    private void addDots(LinearLayout parent, int dotLayout, int dotID, int selected, int defaultRes) {
        if (parent == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // 显示的导航数量
        int dotCount = this.dotCount;
        for (int i = 0; i < dotCount; i++) {
            View view = inflater.inflate(dotLayout, null);
            parent.addView(view);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // An empty grantResults means the request was interrupted. Only a grant of the first
            // permission opens the save dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PictureSaveDialog.show(context, selectedPicPath);
            } else {
                AppUtils.toast("该功能需要读写（存储）权限，请在下次一次操作中允许该权限！");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The Class ZoomGestureListener.
     */
    private class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Marks single taps as handled by the detector.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap toggles zoom: an image scaled above its minimum goes back to the minimum,
            // otherwise it zooms to its maximum. A selected view that is not a MyImageView is
            // ignored.
            View zoomView = gallery.getSelectedView();
            if (zoomView instanceof MyImageView) {
                MyImageView imageview = (MyImageView) zoomView;
                if (imageview.getScale() > imageview.getMiniZoom()) {
                    imageview.zoomTo(imageview.getMiniZoom());
                } else {
                    imageview.zoomTo(imageview.getMaxZoom());
                }
            }
            return true;
        }
    }
}
