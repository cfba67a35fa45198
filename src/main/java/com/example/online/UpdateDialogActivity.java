/*
 * Offers to install an APK whose path arrives in the "file_path" extra, using a dialog that the
 * back key cannot dismiss. Cancel closes the dialog and the activity. Confirm starts an
 * ACTION_VIEW intent on the file with the APK MIME type, then closes both.
 */
package com.example.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;

import java.io.File;

public class UpdateDialogActivity extends Activity {

    private String apkPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; installApk builds its file URI from this path.
        apkPath = getIntent().getStringExtra("file_path");
        AppUtils.logDebug("file_path>>>" + apkPath);
        showUpdateDialog();
    }

    private void installApk() {
        // 获取当前安装包的apk文件
        File file = new File(apkPath);
        // 跳转到新版本安装界面
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void showUpdateDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout dlgContent = (LinearLayout) inflater.inflate(R.layout.version_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window is changed; its content is then replaced by the
        // inflated layout.
        dialog.show();
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        // 获取屏幕宽度：
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Two thirds of the display width: a 1080 px wide display gives 720.
        lp.width = d.getWidth() * 2 / 3;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(dlgContent);
        // 提示内容
        TextView tvContent = (TextView) dlgContent.findViewById(R.id.tvContent);
        tvContent.setText("已在Wifi条件下，为您下载了安装包");
        // 取消按钮
        Button cancel = (Button) dlgContent.findViewById(R.id.btnCanl);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        Button confirm = (Button) dlgContent.findViewById(R.id.btnOk);
        confirm.setText("立即更新");
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The installer is started before the dialog and activity close.
                installApk();
                dialog.dismiss();
                finish();
            }
        });
    }

}
