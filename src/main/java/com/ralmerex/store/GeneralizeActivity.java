/*
 * Shows a QR code for the current user's shop link and lets the user share that link to social
 * platforms or save the QR image. initData reads the shop name and an optional logo URL from the
 * launching intent. initQrCode then draws a code with the bundled share icon in the middle. When a
 * logo URL was given, a background thread downloads it and posts message 1 to the handler, which
 * redraws the code around the logo on the main thread. The share button opens a share board whose
 * click callback builds one ShareAction per tapped platform, with results reported through
 * shareListener.
 */
package com.ralmerex.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmerex.util.DisplayUtil;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.QrCodeGenerator;
import com.ralmerex.myview.ShareDialog;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class GeneralizeActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Created in initQrCode and reused by the handler and every save path, so initQrCode must run
     * before any of them.
     */
    private QrCodeGenerator qrCodeHelper;
    private ImageView qrImageView;
    /**
     * The bitmap on screen and the one that gets saved; the handler replaces it once the logo
     * version is drawn.
     */
    private Bitmap qrBitmap;
    /**
     * Written by the download thread and read by the handler only after message 1 arrives; stays
     * null when no logo URL was given or the load returned nothing.
     */
    private Bitmap logoBitmap;
    private Button shareBoardButton;
    private Button saveImageButton;
    private String shopName;
    private String logoUrl;

    /**
     * Receives the outcome of each ShareAction started from the share board and only reports
     * success, failure or cancel as a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            AppUtils.toast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            AppUtils.toast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            AppUtils.toast("分享取消");
        }
    };

    /**
     * Runs with the platform the user tapped. The shared image is the logo URL when the intent
     * carried one, otherwise the bundled share icon decoded from resources.
     */
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image = null;
            if (logoUrl != null) {
                image = new UMImage(GeneralizeActivity.this, logoUrl);
            } else {
                image = new UMImage(GeneralizeActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
            }

            // WEIXIN_CIRCLE shares get the shop name as title and again at the start of the text.
            // WEIXIN shares get the name only as title and the fixed slogan alone as text.
            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                new ShareAction(GeneralizeActivity.this).setPlatform(share_media).setCallback(shareListener)
                        .withTitle(shopName)
                        .withText(shopName + "\n快来关注我的微商城吧")
                        .withTargetUrl("http://wx.mall.example/?mid=" + UserSession.getUserId() + "&isshare=1")
                        .withMedia(image)
                        .share();
            } else if (share_media == SHARE_MEDIA.WEIXIN) {

                new ShareAction(GeneralizeActivity.this).setPlatform(share_media).setCallback(shareListener)
                        .withTitle(shopName)
                        .withText("快来关注我的微商城吧")
                        .withTargetUrl("http://wx.mall.example/?mid=" + UserSession.getUserId() + "&isshare=1")
                        .withMedia(image)
                        .share();

            } else {
                // Every other platform gets no title, so the shop name is carried in the text
                // instead.
                new ShareAction(GeneralizeActivity.this).setPlatform(share_media).setCallback(shareListener)
                        .withText(shopName + "\n快来关注我的微商城吧")
                        .withTargetUrl("http://wx.mall.example/?mid=" + UserSession.getUserId() + "&isshare=1")
                        .withMedia(image)
                        .share();
            }
        }
    };

    /**
     * Created as a field on the main thread, so handleMessage runs there and may touch
     * qrImageView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 means the logo download ended. The null check covers a failed load, in
            // which case the icon version stays on screen.
            if (msg.what == 1) {
                try {
                    // Rebuild the QR code with the downloaded shop logo
                    if (logoBitmap != null) {
                        // Encodes the same link as initQrCode, so only the centre image changes.
                        qrBitmap = qrCodeHelper.createQrCodeWithLogo("http://wx.mall.example/?mid=" + UserSession.getUserId() + "&isshare=1", logoBitmap);
                        qrImageView.setImageBitmap(qrBitmap);
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_generalize);
    }

    @Override
    protected void initData() {
        // backButton and titleView come from the base activity.
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("店铺推广");

        qrImageView = (ImageView) findViewById(R.id.ivQRcode);
        // Square view half the screen width on each side, e.g. a 1080 px wide screen gives 540 x
        // 540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        DisplayUtil displayUtil = new DisplayUtil(this);
        params.width = displayUtil.getScreenWidth() / 2;
        params.height = displayUtil.getScreenWidth() / 2;
        qrImageView.setLayoutParams(params);

        shareBoardButton = (Button) findViewById(R.id.btnShare);
        saveImageButton = (Button) findViewById(R.id.btnSaveImg);

        // A missing or empty shop_name falls back to a default, so the share title and text always
        // have a value.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("shop_name"))) {
            shopName = getIntent().getStringExtra("shop_name");
        }else {
            shopName="店铺分享";
        }
        // logoUrl stays null unless the extra is non-empty; both the share board and initQrCode
        // test it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("logo"))) {
            logoUrl = getIntent().getStringExtra("logo");
        }

        // Must come after qrImageView is bound, because initQrCode sets its image.
        initQrCode();
    }

    @Override
    protected void onInitFinished() {
        shareBoardButton.setOnClickListener(this);
        saveImageButton.setOnClickListener(this);
    }

    protected void initQrCode() {
        qrCodeHelper = new QrCodeGenerator();
        try {
            // First draws the code around the bundled icon. If encoding throws WriterException, it
            // falls back to a plain code from generate.
            qrBitmap = qrCodeHelper.createQrCodeWithLogo("http://wx.mall.example/?mid=" + UserSession.getUserId() + "&isshare=1", BitmapFactory.decodeResource(this.getResources(), R.drawable.share_icon));
        } catch (WriterException e) {
            qrBitmap = qrCodeHelper.generate("http://wx.mall.example/?mid=" + UserSession.getUserId() + "&isshare=1", 10);
        }
        qrImageView.setImageBitmap(qrBitmap);

        if (!TextUtils.isEmpty(logoUrl)) {

            // loadImageSync blocks, so it runs off the main thread. The result goes back through a
            // message because views may only be changed on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    logoBitmap = imageLoader.loadImageSync(logoUrl);

                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share SDK so it can report the share outcome to shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void openShareBoard() {
        // Sets the SDK's static Config.dialog from ShareDialog.create each time before the board
        // opens.
        Config.dialog = ShareDialog.create(this);

        // The five platforms the board lists, in display order.
        SHARE_MEDIA[] mShareBoards = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
        };

        new ShareAction(this).setDisplayList(mShareBoards)
                .setShareboardclickCallback(shareBoardListener)
                .open();

    }

    @Override
    protected void onDestroy() {
        // Recycling frees the pixel memory. Nulling afterwards keeps a recycled bitmap from being
        // drawn or saved.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }

        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
            logoBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btnShare:
                openShareBoard();
                break;
            case R.id.btnSaveImg:

                // From API 23 (M) writing storage needs a runtime grant. If it is missing, a
                // request with code 1 is made and saving resumes in onRequestPermissionsResult.
                // Below 23, or when already granted, the image is saved at once.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        AppUtils.logDebug(">>>>33333");
                        if (qrBitmap != null) {
                            qrCodeHelper.saveImage(this, qrBitmap);
                        } else {
                            AppUtils.toast("图片异常，保存失败！");
                        }
                    }
                } else {
                    AppUtils.logDebug(">>>>33333");
                    if (qrBitmap != null) {
                        qrCodeHelper.saveImage(this, qrBitmap);
                    } else {
                        AppUtils.toast("图片异常，保存失败！");
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, e.g. a cancelled request, is handled the same as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (qrBitmap != null) {
                        qrCodeHelper.saveImage(this, qrBitmap);
                    } else {
                        AppUtils.toast("图片异常，保存失败！");
                    }
                } else {
                    AppUtils.toast("二维码保存失败，请在下次一次操作中允许该权限！");
                }
                break;
        }
    }
}
