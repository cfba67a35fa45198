/*
 * About screen: shows the installed version, a QR code for the download page, an update row and a
 * share button. The base class hooks initViews, initData and onInitFinished set the layout, fill
 * the views and attach the click listeners. Tapping the update row runs UpdateChecker.checkUpdate;
 * on confirmation onUpdateConfirmed starts DownloadUpdateService with the URL. From API 23 it
 * first asks for the storage write permission, and onRequestPermissionsResult resumes with
 * pendingUrl. Sharing goes through the UMeng share board with the QR bitmap as the image, and
 * activity results are forwarded to UMShareAPI.
 */
package com.ralmerex.set;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DisplayUtil;
import com.ralmerex.util.QrCodeGenerator;
import com.ralmerex.util.UpdateChecker;
import com.ralmerex.myview.ShareDialog;
import com.ralmerex.service.DownloadUpdateService;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.ShareBoardlistener;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener,UpdateChecker.UpdateListener {
    private RelativeLayout updateLayout;
    private RelativeLayout helpLayout;
    private TextView versionView;
    private String versionName;
    private UpdateChecker updateChecker;
    private QrCodeGenerator qrCodeGenerator;
    private Bitmap qrCodeBitmap;
    /**
     * The same address is encoded into the QR code and sent as the share link.
     */
    private final String shareUrl = "http://www.demo.example/Home/Appdload";
    private String shareTitle = "示例应用客户端下载";
    private String shareText ="示例应用APP，全国最专业的红木交易平台";
    private ImageView qrCodeView;


    @Override
    protected void initViews() {
        setContentView(R.layout.aty_about);
    }

    @Override
    protected void initData() {
        // The checker also supplies the local version name shown in the header.
        updateChecker = new UpdateChecker(context);
        versionName = updateChecker.getLocalVersionName();

        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        titleView.setText("关于我们");

        qrCodeView = (ImageView) findViewById(R.id.ivQRcode);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Square image two fifths of the screen width: a 1080-pixel-wide screen gives 1080 * 2 / 5
        // = 432 pixels each side.
        layoutParams.width = new DisplayUtil(this).getScreenWidth()*2/5;
        layoutParams.height = layoutParams.width;
        qrCodeView.setLayoutParams(layoutParams);

        updateLayout = (RelativeLayout) findViewById(R.id.rlUpdate);
        helpLayout = (RelativeLayout) findViewById(R.id.rlUsedHelp);
        versionView = (TextView) findViewById(R.id.tvVersion);
        // With an empty version name the layout's default text stays.
        if (!TextUtils.isEmpty(versionName)){
            versionView.setText("当前版本"+versionName);
        }

        // Must come after qrCodeView is looked up, since loadQrCode sets its bitmap.
        loadQrCode();
    }

    @Override
    protected void onInitFinished() {
        updateLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
    }

    protected void loadQrCode(){
        qrCodeGenerator = new QrCodeGenerator();
        // The bitmap is kept in a field so the share listener can attach it and onDestroy can
        // recycle it.
        qrCodeBitmap = qrCodeGenerator.generate(shareUrl,0);
        qrCodeView.setImageBitmap(qrCodeBitmap);
    }

    @Override
    protected void onDestroy() {
        // The isRecycled check avoids recycling twice, and the field is nulled so the share code
        // falls back to the icon.
        if (qrCodeBitmap!=null&&!qrCodeBitmap.isRecycled()){
            qrCodeBitmap.recycle();
            qrCodeBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rlUpdate:
                // The checker's outcome arrives through the UpdateListener methods below, such as
                // onUpdateConfirmed or onNoUpdate.
                updateChecker.checkUpdate();
                break;
            case R.id.ibShare://分享
                showShareBoard();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share library can read the platform's result and call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**打开分享面板*/
    private void showShareBoard() {
        // Config.dialog is static library state, replaced each time the board opens.
        Config.dialog = ShareDialog.create(this);
        // The board lists exactly these four platforms in this order.
        SHARE_MEDIA shareMedia[] = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        new ShareAction(this).setDisplayList(shareMedia).setShareboardclickCallback(shareBoardListener).open();
    }

    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(com.umeng.socialize.shareboard.SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // The generated QR code is preferred as the image; the share_icon drawable is decoded
            // only when it is null.
            UMImage umImage = null;
            if (qrCodeBitmap!=null){
                umImage = new UMImage(AboutActivity.this,qrCodeBitmap);
            }else {
                umImage = new UMImage(AboutActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
            }
            // Both WEIXIN branches send a title; other platforms get only text, link and image.
            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                new ShareAction(AboutActivity.this).setPlatform(share_media).setCallback(shareListener)
                        .withTitle(shareTitle)
                        .withText(shareText)
                        .withTargetUrl(shareUrl)
                        .withMedia(umImage)
                        .share();
            }else if (share_media==SHARE_MEDIA.WEIXIN){
                new ShareAction(AboutActivity.this).setPlatform(share_media).setCallback(shareListener)
                        .withTitle(shareTitle)
                        .withText(shareText)
                        .withTargetUrl(shareUrl)
                        .withMedia(umImage)
                        .share();
            }else{
                new ShareAction(AboutActivity.this).setPlatform(share_media).setCallback(shareListener)
                        .withText(shareText)
                        .withTargetUrl(shareUrl)
                        .withMedia(umImage)
                        .share();
            }
        }
    };

    //分享监听器
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            AppUtils.toast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            AppUtils.toast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            AppUtils.toast("分享取消");
        }
    };

    /**
     * Holds the URL across the permission dialog so onRequestPermissionsResult can start the
     * download.
     */
    private String pendingUrl;
    @Override
    public void onUpdateConfirmed(String updateUrl, int updateType) {
        pendingUrl = updateUrl;
        // Runtime permission checks apply only from API 23 (M); older versions start the service
        // directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否具有权限
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //请求权限，可以添加多个权限，并在回调中处理
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }else {
                // The service reads the "url" extra in onStartCommand.
                AppUtils.logDebug(">>>启动服务");
                Intent service = new Intent(AboutActivity.this, DownloadUpdateService.class);
                service.putExtra("url", updateUrl);
                AboutActivity.this.startService(service);
            }
        }else {
            AppUtils.logDebug(">>>启动服务");
            Intent service = new Intent(AboutActivity.this, DownloadUpdateService.class);
            service.putExtra("url", updateUrl);
            AboutActivity.this.startService(service);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the requestPermissions call above; an empty result array
            // counts as a denial.
            case 1:
                if(grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    AppUtils.logDebug(">>>启动服务");
                    Intent service = new Intent(AboutActivity.this, DownloadUpdateService.class);
                    service.putExtra("url", pendingUrl);
                    AboutActivity.this.startService(service);
                } else {
                    // On denial nothing starts; the user has to confirm the update again to be
                    // asked once more.
                    AppUtils.toast("更新失败，请在下次一次操作中允许该权限！");
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onNoUpdate() {
        AppUtils.toast("当前版本已经是最新版本");
    }

    /**
     * Cancelling the update dialog needs no action on this screen.
     */
    @Override
    public void onUpdateCanceled() {

    }
}
