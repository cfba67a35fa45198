/*
 * Shows a paged list of designers in a RecyclerView and lets the user phone one after confirming.
 * DesignerLoader fetches pages and reports back through LoadCallback. loadType tells that callback
 * whether the result is the first page, which replaces the data or shows the empty or error page,
 * or a load-more page, which is appended or marks the end or a failure. The adapter's load-more
 * listener advances pageIndex and requests the next page, while onRetry requests the current page.
 * On API 23+ calling needs the CALL_PHONE runtime permission, so the number is kept in a field for
 * the permission callback.
 */
package com.ralmerex.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.home.adapter.DesignerAdapter;
import com.ralmerex.model.Designer;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DesignerLoader;
import com.example.online.BaseActivity2;
import com.example.online.R;

import java.util.List;

/**
 * 设计师列表
 */
public class DesignerActivity extends BaseActivity2
        implements DesignerAdapter.OnPhoneClickListener {
    private DesignerLoader loader;
    private DesignerAdapter adapter;
    private View emptyView;
    /**
     * One-based page index: load-more increments it, and a failed load-more decrements it again.
     */
    private int pageIndex = 1;
    /**
     * A page shorter than this marks the end; for example, 9 items out of 15 calls loadMoreEnd.
     */
    private int pageSize = 15;
    /**
     * Nothing here sets loadType back to 0 once it becomes this value, so every later callback
     * takes the load-more branch.
     */
    private final int loadMoreType = -2;
    // 0 表示首次加载
    private int loadType;


    @Override
    protected void initViews() {
        titleView.setText("设计师");
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.designer_dialog);
        handleClick(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter starts with no data; the first-page callback fills it.
        adapter = new DesignerAdapter(context, null, true);
        emptyView = LayoutInflater.from(context).inflate(R.layout.loadpage_empty,
                (ViewGroup) recyclerView.getParent(), false);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setFailedView(R.layout.load_failed_layout);
        adapter.setEndView(R.layout.load_end_layout);
        loader = new DesignerLoader(context);
        loader.setLoadCallback(new DesignerLoader.LoadCallback() {
            @Override
            public void onDataLoaded(List<Designer> list) {
                // The success page is shown first for every result, and an empty first page then
                // switches to the empty page.
                showSuccessPage();
                if (loadType == 0) {
                    if (list == null || list.size() == 0) {
                        showEmptyPage();
                    } else {
                        adapter.setData(list);
                        if (list.size() < pageSize) {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    if (list == null || list.size() == 0) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.appendData(list);
                        if (list.size() < pageSize) {
                            adapter.loadMoreEnd();
                        }
                    }
                }
            }

            @Override
            public void onLoadFailed() {
                // A failed first page shows the error page. A failed load-more keeps the list and
                // lets the adapter show its failed footer.
                if (loadType == 0) {
                    showErrorPage();
                } else {
                    // Rolls back the page so the next try asks for it again; for example, a failed
                    // request for page 3 returns pageIndex to 2.
                    pageIndex--;
                    adapter.loadMoreFailed();
                }
            }
        });
        adapter.setOnLoadMoreListener(new DesignerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean b) {
                // Set before the page advances, so the callback for this request takes the append
                // branch.
                loadType = loadMoreType;
                pageIndex++;
                loader.load(pageIndex, pageSize);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载设计师列表
     */
    @Override
    protected void onRetry() {
        // Offline shows the error page without calling the loader; otherwise the current pageIndex
        // is loaded.
        hideLoadPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
            return;
        }
        loader.load(pageIndex, pageSize);
    }

    @Override
    public void onPhoneClick(String phone) {
        if (TextUtils.isEmpty(phone)) {
            AppUtils.toast("电话获取异常，无法拨号");
            return;
        }
        // Stored so onRequestPermissionsResult can dial it once permission is granted.
        this.phone = phone;
        callPhone(phone);
    }

    private String phone;

    /**
     * 拨打电话
     */
    private void callPhone(final String phone) {
        new ConfirmDialog(context).builder()
                .setTitle("温馨提示")
                .setMessage("是否拨打该联系人电话" + phone)
                .setPositiveText("拨打")
                .setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On API 23+ without the permission, this asks for it with request code 3
                        // and does not dial. The dialing then happens in
                        // onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            String[] perms = {Manifest.permission.CALL_PHONE};
                            requestPermissions(perms, 3);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 matches the request made in callPhone. A grant dials the stored number, and an
        // empty or denied result shows a toast.
        if(requestCode == 3){
            if(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // The permission is checked again before ACTION_CALL, which needs it on API 23+.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = {Manifest.permission.CALL_PHONE};
                    requestPermissions(perms, 3);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }else {
                AppUtils.toastRes(R.string.not_call_phone);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
