/*
 * Runs the screen that edits an existing product: onRetry reads the goods id from the launching
 * intent, loadGoodsDetail fetches the product, and ensureLoadPage fills the form and starts the
 * attribute request and, when parking is allowed, the warehouse request. Category, image and
 * barcode screens return through onActivityResult; a category change rebuilds the attribute rows,
 * and picked images join the shared images and newImages lists. Attribute rows, the attrs list and
 * attrSubmits share one index, so row i always edits attrSubmits entry i. The firstLoad flag
 * separates the first attribute build, which copies values from the loaded product, from later
 * rebuilds, which use defaults. Saving first posts a verify request; only if that succeeds are new
 * images uploaded through UploadTask or the payload saved directly.
 */
package com.ralmerex.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ralmerex.adapter.CommonDialog;
import com.ralmerex.goods.adapter.TypeSelectAdapter;
import com.ralmerex.home.adapter.ChoiceImageAdapter;
import com.ralmerex.model.Attr;
import com.ralmerex.model.AttrSumbit;
import com.ralmerex.model.AttrValue;
import com.ralmerex.model.GoodsAttrs;
import com.ralmerex.model.Image;
import com.ralmerex.model.PricePackages;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Store;
import com.ralmerex.myview.ActionSheetDialog;
import com.ralmerex.myview.DragGridView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UploadTask;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.zxing.MipcaActivityCapture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the image delete callback so that removing a picture in the drag grid reaches
 * onDelete, which keeps images and newImages in step.
 */
public class EditGoodsActivity extends BaseActivity2 implements View.OnClickListener, ChoiceImageAdapter.ImageDeleteListener {
    private RelativeLayout categoryLayout;
    private LinearLayout bottomLayout;
    private String cateName;
    /**
     * Absolute file paths returned by the multiple-image picker for the last pick.
     */
    private String[] selectedPaths;
    /**
     * Request codes for the category screen and the image picker; the barcode scanner uses the
     * literal 99 in both onClick and onActivityResult.
     */
    public static final int REQUEST_CATEGORY = 3;
    public static final int REQUEST_PICK_IMAGE = 5;
    private TextView categoryText;
    /**
     * Current category and its parent, passed to CategoryActivity so it can start from the current
     * choice; cateId is also sent as cate_id on submit.
     */
    private int cateId;
    private int parentCateId;
    private LinearLayout categoryContainer;
    private DragGridView imageGrid;
    private ChoiceImageAdapter imageAdapter;
    /**
     * Attribute definitions of the current category, replaced on each attribute response; index i
     * here matches attrSubmits index i and the tag on row i.
     */
    private List<Attr> attrs;
    /**
     * Index of the attribute row last tapped, read later by that row's value dialog to know which
     * entry to update.
     */
    private int selectedAttrIndex;

    /**
     * Every attribute row added to categoryContainer, kept so a category change can remove the old
     * rows before new ones are added.
     */
    private List<View> attrViews = new ArrayList<View>();
    private RelativeLayout unitLayout;
    private TextView unitText;
    private List<PricePackages> pricePackages;
    private EditText barcodeEdit;
    private EditText priceEdit;
    private EditText stockEdit;
    private EditText weightEdit;
    private EditText nameEdit;
    private EditText introEdit;
    /**
     * Null until loadGoodsDetail parses a response; ensureLoadPage, loadStores, buildAttrViews and
     * submitGoods all dereference it, so they must only run after the product has loaded.
     */
    protected Product product;
    /**
     * All images in display and submit order: first the product's existing images, then those
     * picked in this session.
     */
    private List<Image> images = new ArrayList<>();
    /**
     * Only the images picked in this session, which have to be uploaded as files; each entry is
     * also in images.
     */
    private List<Image> newImages = new ArrayList<>();
    private int goodsId;
    private Button editButton;
    private Button saleButton;
    /**
     * Payload built by submitGoods, kept so the verify callback can pass the same data on to the
     * upload or save step.
     */
    private JSONObject submitJson;
    /**
     * True until buildAttrViews finishes once; while true, attribute rows take their values from
     * the product and the store radio listener does not scroll.
     */
    private boolean firstLoad = true;
    /**
     * Baseline height difference recorded on the first layout pass; later passes compare against
     * it to detect the soft keyboard.
     */
    private boolean firstLayout = true;
    private CommonDialog commonDialog;
    /**
     * Session flag read from is_mustcode; when it is "1" or empty, the barcode can only be filled
     * by scanning and must not be empty on submit.
     */
    private String mustCode;
    /**
     * Starts as the chosen category name after a category change, and each list attribute's
     * default value is appended to it during the rebuild.
     */
    private String categoryPath;
    private int keyboardHeight;

    protected RelativeLayout storeLayout;
    private RadioGroup storeTypeGroup;
    private RadioButton ownStoreRadio;
    private RadioButton thirdPartyRadio;
    private RelativeLayout warehouseLayout;
    private LinearLayout storePlaceLayout;
    private TextView warehouseText;
    private EditText storePlaceEdit;
    /**
     * Warehouse id sent as store_id when storeArea is 1; set from the loaded store list or from
     * the warehouse picker.
     */
    private int storeId;
    private List<Store> stores;
    /**
     * 0 when ownStoreRadio is checked and 1 otherwise; at 1 the warehouse and place fields are
     * shown and sent.
     */
    private int storeArea;
    private ScrollView scrollView;
    private List<AttrSumbit> attrSubmits = new ArrayList<>();
    private ImageView scanButton;
    /**
     * Both are 9: maxImages is passed to the adapter and the picker, and imageLimit is the count
     * at which the add tile refuses a new pick.
     */
    private int maxImages = 9;
    private final int imageLimit = 9;


    /**
     * Supplies no empty-state view to the base activity.
     */
    @Override
    protected View createEmptyView() {
        return null;
    }

    /**
     * Finds and wires every form view in the inflated layout; createSuccessView calls it before
     * any data arrives, so all fields exist by the time ensureLoadPage fills them.
     */
    @Override
    protected void handleClick(View view) {
        scrollView = (ScrollView) view.findViewById(cn.udesk.R.id.scrollView);
        bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);
        // Treats a rise in the gap between the root view height and the content height as the soft
        // keyboard opening. For example, if the first pass gives 200 and a later pass gives 900,
        // the bottom buttons are hidden; when it returns to 200 they are shown again.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                AppUtils.logDebug("heightDiff>>>" + heightDiff);
                //第一次加载，记录初始高度差
                if (firstLayout) {
                    keyboardHeight = heightDiff;
                    firstLayout = false;
                } else if (heightDiff > keyboardHeight) { //键盘弹出
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        categoryContainer = (LinearLayout) view.findViewById(R.id.llCategory);
        imageGrid = (DragGridView) view.findViewById(R.id.gridGallery);
        imageGrid.setDeleteListener(this);
        imageGrid.setFastScrollEnabled(true);
        imageAdapter = new ChoiceImageAdapter(EditGoodsActivity.this);
        imageAdapter.setTotal(maxImages);
        imageGrid.setAdapter(imageAdapter);
        categoryText = (TextView) view.findViewById(R.id.tvCategory);
        categoryLayout = (RelativeLayout) view.findViewById(R.id.rlCategory);
        barcodeEdit = (EditText) view.findViewById(R.id.etCode);
        // Shows a numeric keyboard for the barcode while the field's content type is left as it
        // is.
        barcodeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // When the flag is "1" or missing, the field is disabled and only a scan result can fill
        // it; any other value leaves manual entry on.
        mustCode = UserSession.getString("is_mustcode");
        //非空，且为1 为必填
        if (!TextUtils.isEmpty(mustCode) && mustCode.equals("1")) {
            //不能手动输入
            barcodeEdit.setEnabled(false);
            barcodeEdit.setHint("请扫描条形码");
        }
        if (TextUtils.isEmpty(mustCode)) {
            //不能手动输入
            barcodeEdit.setEnabled(false);
            barcodeEdit.setHint("请扫描条形码");
        }
        scanButton = (ImageView) view.findViewById(R.id.ivSys);
        // The scan icon opens the scanner with request code 99; its result is written into
        // barcodeEdit.
        scanButton.setOnClickListener(this);
        priceEdit = (EditText) view.findViewById(R.id.etPrice);
        nameEdit = (EditText) view.findViewById(R.id.etGoodsName);
        introEdit = (EditText) view.findViewById(R.id.etIntro);
        stockEdit = (EditText) view.findViewById(R.id.etStore);
        unitLayout = (RelativeLayout) view.findViewById(R.id.rlUnit);
        unitLayout.setOnClickListener(this);
        unitText = (TextView) view.findViewById(R.id.tvUnit);
        weightEdit = (EditText) view.findViewById(R.id.etWeight);
        imageGrid.setOnItemClickListener(imageClickListener);
        editButton = (Button) view.findViewById(R.id.btnEdit);
        editButton.setOnClickListener(this);
        saleButton = (Button) view.findViewById(R.id.btnAdd);
        // btnAdd submits with state 2, which requires stock above zero, and btnEdit submits with
        // state 1.
        saleButton.setVisibility(View.VISIBLE);
        saleButton.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        storeLayout = (RelativeLayout) view.findViewById(R.id.rlStore);
        warehouseLayout = (RelativeLayout) view.findViewById(R.id.rlWarehouse);
        warehouseLayout.setOnClickListener(this);
        warehouseText = (TextView) view.findViewById(R.id.tvWarehouse);
        storePlaceLayout = (LinearLayout) view.findViewById(R.id.llStoreWz);
        storePlaceEdit = (EditText) view.findViewById(R.id.etStorePlace);
        storeTypeGroup = (RadioGroup) view.findViewById(R.id.rg_main);
        ownStoreRadio = (RadioButton) view.findViewById(R.id.rbWw);
        thirdPartyRadio = (RadioButton) view.findViewById(R.id.rbYq);
        // Keeps storeArea and the visibility of the warehouse and place fields in step with the
        // radio choice. ensureLoadPage checks a radio before the first attribute build, so that
        // programmatic check runs while firstLoad is still true and does not scroll.
        storeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                AppUtils.logDebug("isPrepay>>>>" + checkedId);
                if (checkedId == ownStoreRadio.getId()) {
                    storeArea = 0;
                    warehouseLayout.setVisibility(View.GONE);
                    storePlaceLayout.setVisibility(View.GONE);
                } else {
                    storeArea = 1;
                    warehouseLayout.setVisibility(View.VISIBLE);
                    storePlaceLayout.setVisibility(View.VISIBLE);
                    if (!firstLoad) {
                        //滚动到底部，显示仓库选项
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Fills the form from the loaded product; it runs only from the detail response after parsing
     * succeeded.
     */
    private void ensureLoadPage() {
        AppUtils.logDebug("Store_id>>" + product.getStore_id());
        if (product.getImages() != null) {
            for (int i = 0; i < product.getImages().size(); i++) {
                AppUtils.logDebug(">>>" + product.getImages().get(i).getSmall_pic());
            }
            // images now refers to the product's list, so picks and deletes change that list and
            // the adapter shows it.
            images = product.getImages();
            imageAdapter.setImages(images);
        }
        // For a reserved product, barcode, price, stock and weight can no longer take focus by
        // touch, so they cannot be edited.
        if (product.isIs_reserved()) {
            barcodeEdit.setFocusableInTouchMode(false);  //不能编辑条形码
            priceEdit.setFocusableInTouchMode(false);  //不能编辑原价
            stockEdit.setFocusableInTouchMode(false); //不能编辑库存
            weightEdit.setFocusableInTouchMode(false); //不能编辑重量
        }
        nameEdit.setText(product.getGoods_name() + "");
        if (!TextUtils.isEmpty(product.getIntro())) {
            introEdit.setText(product.getIntro() + "");
        }
        barcodeEdit.setText(product.getBarcode());
        priceEdit.setText(AppUtils.formatPrice(product.getCprice()) + "");
        stockEdit.setText(product.getStore_num() + "");
        unitText.setText(product.getUnit() + "");
        weightEdit.setText(product.getWeight() + "");
        categoryText.setText(product.getCate_name() + "");
        cateId = product.getCate_id();
        parentCateId = product.getPcate_id();
        // Attributes arrive asynchronously; because firstLoad is still true, buildAttrViews will
        // fill the rows from the product's saved attributes.
        loadAttrs(cateId);
        // Parking options exist only when the session value is exactly "True"; otherwise the store
        // section is hidden and submitGoods sends no store fields.
        if ("True".equals(UserSession.getString("allow_park"))) {
            if (product.getStore_area() == 0) {
                ownStoreRadio.setChecked(true);
                storeArea = 0;
            } else {
                thirdPartyRadio.setChecked(true);
                storeArea = 1;
            }
            // Loads warehouses after the radio is set, so the response can choose the product's
            // warehouse or default to the first one.
            loadStores();
            // The storage place text is restored only for store area 1, the only case in which it
            // is shown and sent.
            if (!TextUtils.isEmpty(product.getStorePlace()) && product.getStore_area() == 1) {
                storePlaceEdit.setText(product.getStorePlace());
            }
        } else {
            storeLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner returns result code 1 rather than RESULT_OK; an empty barcode leaves the
        // field unchanged.
        if (resultCode == 1 && requestCode == 99) {
            String barcode = data.getStringExtra("barcode");
            if (!TextUtils.isEmpty(barcode)) {
                barcodeEdit.setText(barcode);
            }
        }
        // A new category replaces the ids, resets categoryPath and reloads attributes; since
        // firstLoad is false by now, the rebuild drops the old rows and uses defaults instead of
        // the product's values.
        if (requestCode == REQUEST_CATEGORY && resultCode == RESULT_OK) {
            cateId = data.getIntExtra("cate_id", 0);
            parentCateId = data.getIntExtra("parentcateid", 0);
            cateName = data.getStringExtra("cate_name");
            categoryPath = cateName;
            if (!TextUtils.isEmpty(cateName)) {
                categoryText.setText(cateName);
            }
            loadAttrs(cateId);
        }
        // Each picked file is measured and either compressed into a new JPEG or added as it is; an
        // IOException skips only that path. The adapter is refreshed once after all paths are
        // handled.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            selectedPaths = data.getStringArrayExtra("all_path");
            for (int i = 0; i < selectedPaths.length; i++) {
                AppUtils.logDebug(">>>" + selectedPaths[i]);
                //如果图片本身超过9M，进行压缩
                try {
                    InputStream ris = new FileInputStream(new File(selectedPaths[i]));
                    AppUtils.logDebug(">>>" + ris.available());
                    //ris.available() 单位是byte
                    long imgSize = ris.available(); //单位byte
                    ris.close();
                    // Integer division in megabytes of 1000 * 1000 bytes: 9,900,000 bytes gives 9
                    // and is kept as it is, while 10,200,000 bytes gives 10 and is compressed.
                    boolean larger9M = (imgSize / (1000 * 1000)) > 9;
                    if (larger9M) {
                        addLocalImage(selectedPaths[i], i);
                    } else {
                        //加到list中。 在添加或编辑商品时新加入的图片就不再压缩
                        Image image = new Image();
                        image.setSmall_pic(selectedPaths[i]);
                        image.setImg_name((new File(selectedPaths[i]).getName()));
                        newImages.add(image);
                        images.add(image);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            imageAdapter.setImages(images);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    //添加图片
    public void addLocalImage(String path, int i) {

        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (!sdCardExist) {
            Toast.makeText(EditGoodsActivity.this, "抱歉，內存卡不能用！", Toast.LENGTH_LONG).show();
            return;
        }
        File f = new File(Environment.getExternalStorageDirectory() + "/czy/myimg/");
        if (!f.exists()) {
            f.mkdirs();
        }
        try {
            compressAndSaveImage(path, i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into a buffer sized by available() and returns it as Base64 with no
     * line breaks.
     */
    public static String encodeImageToBase64(String path) {
        byte[] data = null;
        try {
            InputStream in = new FileInputStream(path);
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    //等比例缩放到指定宽度
    public Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        origin.recycle();
        return newBM;
    }

    // 根据路径获得图片并压缩，保存到本地
    public void compressAndSaveImage(String imagePath, int position) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; //打开选项标签，这样就可以查看到BitMap的大小和类型
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(imagePath, opts);
        opts.inJustDecodeBounds = false; //使用完选项卡后需要关闭选项卡
        int w = opts.outWidth;
        AppUtils.logDebug("w>>>>" + w);
        boolean largeWidth = w > 1024;
        if (largeWidth) {
            // Only logged: for width 3000, 3000 / 1024 is about 2.93, its base 2 log is about
            // 1.55, and rounding up gives 2, so 4 is printed; the decode below does not use it.
            AppUtils.logDebug("size>>>>" + (int) Math.pow(2.0, Math.ceil(Math.log(w / 1024.0F) / Math.log(2.0))));
        }
        // opts has no sample size set, so this decodes at full resolution before any scaling.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
        if (bitmap == null || bitmap.isRecycled()) {
            AppUtils.logDebug("1>>>>图片添加失败");
            return;
        }
        if (largeWidth) {//宽度大于1024的，按1024宽度进行压缩
            bitmap = scaleBitmap(bitmap, 1024);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap == null || bitmap.isRecycled()) {
            AppUtils.logDebug("2>>>>图片添加失败");
            return;
        }
        /*读取图片质量为100(不压缩)的数据流*/
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  //Bitmap 转Byte
        try {
            //以当前时间命名
            Long current = (new Date()).getTime();
            String filepath = Environment.getExternalStorageDirectory() + "/czy/myimg/" + current + ".jpg"; //获取外部存储目录，即 SDCard
            FileOutputStream out = new FileOutputStream(filepath);
            baos.writeTo(out);  //字节码保存为图片
            out.close();
            //保存图片
            Image image = new Image();
            image.setSmall_pic(filepath);
            image.setImg_name(current + ".jpg");
            images.add(image);
            newImages.add(image);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled on every path after the compress step, including a failed
            // file write.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            try {
                baos.flush();  //刷新输出流baos
                baos.close();  //将输出流 baos关闭，释放内存占用
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The sample size is the integer width divided by 200, so a 1000 pixel wide image gives 5;
     * RGB_565 uses 2 bytes per pixel instead of 4. Any exception yields null.
     */
    public Bitmap loadThumbnail(String filepath) {
        try {
            int thumbnailWidth = 200;
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, boundsOptions);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = boundsOptions.outWidth / thumbnailWidth;
            options.inPurgeable = true;
            InputStream is = new FileInputStream(filepath);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取商品信息
    private void loadGoodsDetail(int goods_id) {
        String sup = TextUtils.isEmpty(UserSession.getUserId()) ? "?user_id=0" : ("?user_id=" + UserSession.getUserId());
        String params = sup + "&goods_id=" + goods_id;
        StringRequest request = new StringRequest("http://api.shop.example/api/Goods/GetEntity" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoading();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    product = ResponseParser.fromJson(response, Product.class);
                    if (product != null) {
                        ensureLoadPage();
                    } else {
                        showSuccessPage();
                        AppUtils.toast("查询不到该商品！");
                        finish();
                    }
                } else {
                    showSuccessPage();
                    AppUtils.toast("查询不到该商品！");
                    finish();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorPage();
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                finish();
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }


    /**
     * Fetches the attribute definitions for a category with ctype fixed at 0. Without network it
     * returns early, so any existing attribute rows stay as they are; on success buildAttrViews
     * rebuilds them.
     */
    private void loadAttrs(int cateId) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        String params = "?cate_id=" + cateId + "&ctype=0";
        StringRequest request = new StringRequest("http://api.shop.example/api/Goods/GetAttr" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    attrs = ResponseParser.parseAttrs(response);
                    if (attrs != null) {
                        AppUtils.logDebug("返回：" + attrs.size());
                        buildAttrViews();
                    } else {
                        AppUtils.toast("没有获取到属性");
                    }
                } else {
                    AppUtils.toast("没有获取到属性");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorPage();
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Picks the warehouse to display: the first store when the product has store_id 0, otherwise
     * the store with the same id. If no id matches, storeId and the label are left unchanged.
     */
    protected void loadStores() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        StringRequest request = new StringRequest("http://api.shop.example/api/Store/GetList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    stores = ResponseParser.parseStores(response);
                    if (stores != null && stores.size() > 0) {
                        AppUtils.logDebug("" + stores.size());
                        for (int i = 0; i < stores.size(); i++) {
                            // This test gives the same answer on every pass, so when it is true
                            // the loop ends on its first pass with the first store selected.
                            if (product.getStore_id() == 0) {
                                storeId = stores.get(0).getStore_id();
                                warehouseText.setText(stores.get(0).getStore_name());
                                break;
                            }
                            if (product.getStore_id() == stores.get(i).getStore_id()) {
                                storeId = stores.get(i).getStore_id();
                                warehouseText.setText(stores.get(i).getStore_name());
                                break;
                            }
                        }
                    } else {
                        AppUtils.toast("没有获取到仓库列表");
                    }
                } else {
                    AppUtils.toast("没有获取到仓库列表");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorPage();
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Lets a 401 from the verify request start the token refresh/logout only once during the life
     * of this activity.
     */
    private boolean tokenRetryAllowed = true;

    //保存商品
    private void submitGoods(int state) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        if (images == null || images.size() == 0) {
            AppUtils.toast("请添加至少一张图片");
            return;
        }
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            AppUtils.toast("请输入商品名称");
            return;
        }
        // The barcode is required when the flag is "1" and also when it is missing, the same cases
        // in which manual entry is disabled.
        if (!TextUtils.isEmpty(mustCode) && mustCode.equals("1")) {
            if (TextUtils.isEmpty(barcodeEdit.getText().toString())) {
                AppUtils.toast("商品条形码不能为空");
                return;
            }
        }
        if (TextUtils.isEmpty(mustCode) && TextUtils.isEmpty(barcodeEdit.getText().toString())) {
            AppUtils.toast("商品条形码不能为空");
            return;
        }
        if (TextUtils.isEmpty(priceEdit.getText().toString())) {
            AppUtils.toast("请输入商品价格");
            return;
        }
        if (TextUtils.isEmpty(stockEdit.getText().toString())) {
            AppUtils.toast("请输入商品库存");
            return;
        }
        if (state == 2 && Integer.parseInt(stockEdit.getText().toString()) <= 0) {
            AppUtils.toast("上架商品的库存量必须大于0");
            return;
        }
        if (TextUtils.isEmpty(weightEdit.getText().toString())) {
            AppUtils.toast("请输入商品重量");
            return;
        }
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < newImages.size(); i++) {
            files.add(new File(newImages.get(i).getSmall_pic()));
        }
        //属性
        JSONArray attrArray = new JSONArray();
        try {
            for (int i = 0; i < attrSubmits.size(); i++) {
                JSONObject attrJson = new JSONObject();
                attrJson.put("attr_id", attrSubmits.get(i).getAttr_id());
                attrJson.put("attr_name", attrSubmits.get(i).getAttr_name());
                attrJson.put("attrval_id", attrSubmits.get(i).getAttrval_id());
                if (TextUtils.isEmpty(attrSubmits.get(i).getInput_value())) {
                    AppUtils.toast(attrSubmits.get(i).getAttr_name() + "不允许为空");
                    return;
                }
                attrJson.put("input_value", attrSubmits.get(i).getInput_value());
                attrArray.put(attrJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //图片
        JSONArray imgArray = new JSONArray();
        try {
            for (int i = 0; i < images.size(); i++) {
                JSONObject imgJson = new JSONObject();
                imgJson.put("gimage_id", images.get(i).getGimage_id());
                if (i < 5) {
                    imgJson.put("ctype", 0); //轮播图
                } else {
                    imgJson.put("ctype", 1); //详情
                }
                imgJson.put("picbyte", "");
                imgJson.put("file_type", images.get(i).getImg_name() + "");
                imgArray.put(imgJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unparsable user id, price, stock or weight text raises NumberFormatException here, which
        // shows a toast and returns before any request is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", Integer.parseInt(UserSession.getUserId()));
            json.put("goods_id", product.getGoods_id());
            json.put("goods_name", nameEdit.getText().toString() + "");
            json.put("intro", introEdit.getText().toString() + "");
            json.put("barcode", barcodeEdit.getText().toString() + "");
            json.put("cprice", Double.parseDouble(priceEdit.getText().toString()));
            json.put("store_num", Integer.parseInt(stockEdit.getText().toString()));
            json.put("unit", unitText.getText().toString() + "");
            json.put("weight", Double.parseDouble(weightEdit.getText().toString()));
            json.put("cstate", state);
            json.put("cate_id", cateId);
            json.put("images", imgArray);
            json.put("attrs", attrArray);
            // Store fields follow the same session flag as ensureLoadPage; store_id and
            // store_place are sent only for store area 1.
            if ("True".equals(UserSession.getString("allow_park"))) {
                json.put("store_area", storeArea);
                if (storeArea == 1) {
                    json.put("store_id", storeId);
                    json.put("store_place", storePlaceEdit.getText().toString());
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            AppUtils.toast("请输入正确的数字");
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.logDebug("" + json.toString());
        submitJson = json;
        LoadingDialog.show("正在提交,请稍后~", context);
        //清空图片大小值
        UserSession.putInt("imgSize", 0);
        // The verify endpoint must accept the payload before anything is uploaded or saved. On
        // success the loading dialog stays open; saveGoods closes it on the direct path.
        JsonObjectRequest jsonRequest = new JsonObjectRequest("http://api.shop.example/api/Goods/VerifyGoods", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.logDebug(response.toString());
                final ResultMessage resultMessage = ResponseParser.fromJson(response, ResultMessage.class);
                if (resultMessage.getType().equals("Success")) {
                    //有新图片时逐张上传，否则直接保存
                    if (newImages.size() > 0) {
                        for (int i = 0; i < newImages.size(); i++) {
                            ArrayList<File> files = new ArrayList<>();
                            files.add(new File(newImages.get(i).getSmall_pic()));
                            uploadImages(submitJson, files, newImages.size());
                        }
                    } else {
                        saveGoods();
                    }
                } else {
                    LoadingDialog.dismiss();
                    AppUtils.toast(resultMessage.getContent());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    AppUtils.logDebug(">>>>" + error.networkResponse.statusCode);
                    if (error.networkResponse.statusCode == 401) {
                        if(tokenRetryAllowed) {
                            tokenRetryAllowed = false;
                            TokenManager.refreshTokenLogout(context);
                        }
                    }
                    AppUtils.toastRes(R.string.abnormal_network);
                } else {
                    AppUtils.toast("数据异常，商品添加失败");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        // Timeout of 15 seconds, one retry, and a backoff multiplier of 1.0, so the retry also
        // waits up to 15 seconds.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        MyApplication.getAppInstance().addToRequestQueue(jsonRequest);
    }


    /**
     * Hands the upload endpoint, the save endpoint, the payload, the files and the total count to
     * UploadTask and starts it.
     */
    private void uploadImages(JSONObject json, ArrayList<File> files, int size) {
        String url = "http://api.shop.example/api/Goods/PostFile";
        new UploadTask(context, url, "http://api.shop.example/api/Goods/NewSave", json, files, size).execute();
    }


    //直接保存商品信息
    private void saveGoods() {
        JsonObjectRequest jsonRequest = new JsonObjectRequest("http://api.shop.example/api/Goods/NewSave", submitJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.logDebug(response.toString());
                LoadingDialog.dismiss();
                ResultMessage resultMessage = ResponseParser.fromJson(response, ResultMessage.class);
                if (resultMessage.getType().equals("Success")) {
                    ((Activity) context).finish();
                    sendBroadcast(new Intent("czy.ACTION_GOODS_EDIT"));
                    sendBroadcast(new Intent("czy.ACTION_GOODS_SEARCH"));
                    sendBroadcast(new Intent("czy.ACTION_GOODS_AFF"));
                }
                AppUtils.toast(resultMessage.getContent());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    AppUtils.logDebug(">>>>" + error.networkResponse.statusCode);
                    if (error.networkResponse.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                    }
                    AppUtils.toastRes(R.string.abnormal_network);
                } else {
                    AppUtils.toast("数据异常，商品添加失败");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        MyApplication.getAppInstance().addToRequestQueue(jsonRequest, "EditGoods");
    }

    /**
     * Only position 0 opens the picker. Once the count reaches imageLimit a toast is shown
     * instead; otherwise the picker receives the limit and the current count.
     */
    private AdapterView.OnItemClickListener imageClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                if (images.size() >= imageLimit) {
                    AppUtils.toast("你最多只能添加" + maxImages + "张图片！");
                    return;
                }
                Intent it = new Intent("czy.ACTION_MULTIPLE_PICK").putExtra("total", maxImages).putExtra("size", images.size());
                startActivityForResult(it, REQUEST_PICK_IMAGE);
            }
        }
    };

    /**
     * Routes taps on the category, unit, warehouse, both submit buttons and scan views; other ids
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCategory:
                Intent categoryIt = new Intent(EditGoodsActivity.this, CategoryActivity.class);
                categoryIt.putExtra("parentcateid", parentCateId);
                categoryIt.putExtra("cate_id", cateId);
                startActivityForResult(categoryIt, REQUEST_CATEGORY);
                break;
            case R.id.rlUnit:
                // Shows a fixed list of nine units in an action sheet; picking one writes it into
                // unitText, which submitGoods sends as unit.
                final View priceView = AppUtils.inflateLayout(R.layout.price_packages);
                final NoScrollListView listView = (NoScrollListView) priceView.findViewById(R.id.listView);
                final TypeSelectAdapter typeSelectAdapter = new TypeSelectAdapter(EditGoodsActivity.this);
                listView.setAdapter(typeSelectAdapter);
                final String[] units = {"件", "个", "套", "张", "条", "对", "串", "平米", "米"};
                typeSelectAdapter.setItems(units);
                final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(EditGoodsActivity.this).builder().setTitle("请选择操作").setCancelable(true).setCanceledOnTouchOutside(true).setContentView(priceView, units.length);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        actionSheetDialog.dismiss();
                        unitText.setText(units[position]);
                    }
                });
                actionSheetDialog.show();
                break;
            case R.id.rlWarehouse:
                // The warehouse picker opens only after stores have loaded; name index i matches
                // stores index i, so the tapped position gives both the label and storeId.
                if (stores != null && stores.size() != 0) {
                    final View warehouseView = AppUtils.inflateLayout(R.layout.price_packages);
                    NoScrollListView listView3 = (NoScrollListView) warehouseView.findViewById(R.id.listView);
                    TypeSelectAdapter typeSelectAdapter3 = new TypeSelectAdapter(EditGoodsActivity.this);
                    listView3.setAdapter(typeSelectAdapter3);
                    String[] units4 = new String[stores.size()];
                    for (int i = 0; i < stores.size(); i++) {
                        units4[i] = stores.get(i).getStore_name();
                    }
                    typeSelectAdapter3.setItems(units4);
                    final ActionSheetDialog actionSheetDialog3 = new ActionSheetDialog(EditGoodsActivity.this).builder().setTitle("请选择操作").setCancelable(true).setCanceledOnTouchOutside(true).setContentView(warehouseView, units4.length);
                    listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            actionSheetDialog3.dismiss();
                            warehouseText.setText(stores.get(position).getStore_name());
                            storeId = stores.get(position).getStore_id();
                        }
                    });
                    actionSheetDialog3.show();
                }
                break;
            case R.id.btnAdd:
                submitGoods(2);
                break;
            case R.id.btnEdit:
                submitGoods(1);
                break;
            case R.id.ivSys:
                Intent it = new Intent(EditGoodsActivity.this, MipcaActivityCapture.class);
                startActivityForResult(it, 99);
                break;
        }

    }

    /**
     * Builds one row per attribute in attrs and a matching AttrSumbit in the same index. Free-text
     * rows are used when input_type is 0 or there are no values; otherwise a list row starts with
     * the first value. Only the first build copies the product's saved values by attr_id.
     */
    private void buildAttrViews() {
        //非首次加载时，先清除已有的属性视图
        if (!firstLoad) {
            attrSubmits.clear();
            for (int i = 0; i < attrViews.size(); i++) {
                categoryContainer.removeView(attrViews.get(i));
            }
        }
        // product.getAttrs() is dereferenced here and in the prefill loops, so it must not be
        // null.
        for (int k = 0; k < product.getAttrs().size(); k++) {
            AppUtils.logDebug(">>>" + product.getAttrs().get(k).getAttr_name());
        }
        for (int i = 0; i < attrs.size(); i++) {
            AppUtils.logDebug(">>>" + attrs.get(i).getAttr_name());
            AttrSumbit attrSumbit = new AttrSumbit();
            attrSumbit.setAttr_id(attrs.get(i).getAttr_id());
            attrSumbit.setAttr_name(attrs.get(i).getAttr_name());
            View attrItemView;

            if (attrs.get(i).getInput_type() == 0 || !(attrs.get(i).getAttrValues().size() > 0)) {
                attrItemView = AppUtils.inflateLayout(R.layout.attrs_item_3);
                final EditText editText = (EditText) attrItemView.findViewById(R.id.etValue);
                // Attributes whose name contains the centimetre unit get a decimal number
                // keyboard.
                if (attrs.get(i).getAttr_name().contains("厘米")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                editText.setTag(i);
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedAttrIndex = (Integer) v.getTag();
                    }
                });
                // The watcher for row i writes typed text into attrSubmits[i]. When setText fills
                // a saved value during the build, the entry is not yet in the list, so the
                // watcher's size guard skips it and the value is copied directly instead.
                editText.addTextChangedListener(new AttrTextWatcher(i));
                editText.setHint("请输入" + attrs.get(i).getAttr_name());
                editText.setTag(i);
                // Free-text attributes are sent with value id "0" and an empty value unless the
                // product had a saved one.
                attrSumbit.setAttrval_id("0");
                attrSumbit.setInput_value("");
                if (firstLoad) {
                    for (int k = 0; k < product.getAttrs().size(); k++) {
                        if (product.getAttrs().get(k).getAttr_id() == attrs.get(i).getAttr_id()) {
                            attrSumbit.setAttrval_id(product.getAttrs().get(k).getAttrval_id() + "");
                            attrSumbit.setInput_value(product.getAttrs().get(k).getInput_value());
                            editText.setText(product.getAttrs().get(k).getInput_value());
                            break;
                        }
                    }
                }
            } else {
                attrItemView = AppUtils.inflateLayout(R.layout.attrs_item_2);
                final TextView valueText = (TextView) attrItemView.findViewById(R.id.tvAttrValues);
                // Only rebuilds extend categoryPath: category "Shoes" with one list attribute
                // defaulting to "Red" becomes "Shoes*Red".
                if (!firstLoad) {
                    categoryPath += ("*" + attrs.get(i).getAttrValues().get(0).getAttr_value());
                }
                attrSumbit.setAttrval_id(attrs.get(i).getAttrValues().get(0).getAttrval_id() + "");
                attrSumbit.setInput_value(attrs.get(i).getAttrValues().get(0).getAttr_value());
                valueText.setText(attrs.get(i).getAttrValues().get(0).getAttr_value());
                if (firstLoad) {
                    for (int k = 0; k < product.getAttrs().size(); k++) {
                        if (product.getAttrs().get(k).getAttr_id() == attrs.get(i).getAttr_id()) {
                            attrSumbit.setAttrval_id(product.getAttrs().get(k).getAttrval_id() + "");
                            attrSumbit.setInput_value(product.getAttrs().get(k).getInput_value());
                            valueText.setText(product.getAttrs().get(k).getInput_value());
                            break;
                        }
                    }
                }
                RelativeLayout valueLayout = (RelativeLayout) attrItemView.findViewById(R.id.rlAttrs);
                valueLayout.setTag(i);
                valueLayout.setOnClickListener(new View.OnClickListener() {
                    // Lists all values of the tapped attribute; choosing one stores its id and
                    // text in attrSubmits at selectedAttrIndex and updates the row label.
                    @Override
                    public void onClick(View v) {
                        selectedAttrIndex = (Integer) v.getTag();
                        final View view = AppUtils.inflateLayout(R.layout.price_packages);
                        final NoScrollListView listView4 = (NoScrollListView) view.findViewById(R.id.listView);
                        TypeSelectAdapter typeSelectAdapter4 = new TypeSelectAdapter(EditGoodsActivity.this);
                        listView4.setAdapter(typeSelectAdapter4);
                        String[] units4 = new String[attrs.get(selectedAttrIndex).getAttrValues().size()];
                        for (int k = 0; k < attrs.get(selectedAttrIndex).getAttrValues().size(); k++) {
                            units4[k] = attrs.get(selectedAttrIndex).getAttrValues().get(k).getAttr_value();
                        }
                        typeSelectAdapter4.setItems(units4);
                        final ActionSheetDialog actionSheetDialog4 = new ActionSheetDialog(EditGoodsActivity.this).builder().setTitle("请选择操作").setCancelable(true).setCanceledOnTouchOutside(true).setContentView(view, attrs.get(selectedAttrIndex).getAttrValues().size());
                        listView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                attrSubmits.get(selectedAttrIndex).setAttrval_id(attrs.get(selectedAttrIndex).getAttrValues().get(position).getAttrval_id() + "");
                                attrSubmits.get(selectedAttrIndex).setInput_value(attrs.get(selectedAttrIndex).getAttrValues().get(position).getAttr_value());
                                valueText.setText(attrs.get(selectedAttrIndex).getAttrValues().get(position).getAttr_value());
                                actionSheetDialog4.dismiss();
                            }
                        });
                        actionSheetDialog4.show();
                    }
                });
            }
            ((TextView) attrItemView.findViewById(R.id.tvName)).setText(attrs.get(i).getAttr_name());
            attrViews.add(attrItemView);
            categoryContainer.addView(attrItemView);
            // Adding the entry last keeps attrSubmits index i equal to the row tag i used by the
            // watcher and the list dialog.
            attrSubmits.add(attrSumbit);
        }
        // From here on, radio changes scroll and category changes rebuild with defaults.
        firstLoad = false;
    }

    /**
     * Removing the image from newImages as well keeps a deleted local pick from being uploaded on
     * submit.
     */
    @Override
    public void onDelete(Image image) {
        images.remove(image);
        if (newImages.contains(image)) {
            newImages.remove(image);
        }
        AppUtils.logDebug("size>>>" + newImages.size());
    }

    @Override
    protected void initViews() {
        titleView.setText("商品编辑");
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the edit layout and wires it through handleClick before returning it to the base
     * activity.
     */
    @Override
    protected View createSuccessView() {
        View contentView = AppUtils.inflateLayout(R.layout.add_edit_commodity);
        handleClick(contentView);
        return contentView;
    }

    /**
     * Requires network and otherwise shows the error page; the goods id comes from the launching
     * intent, defaulting to 0.
     */
    @Override
    protected void onRetry() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
            return;
        }
        goodsId = getIntent().getIntExtra("goods_id", 0);
        loadGoodsDetail(goodsId);
    }

    /**
     * Clears Glide's memory cache, cancels requests tagged "EditGoods" (only the save request
     * carries that tag) and removes imgSize from the session.
     */
    @Override
    protected void onDestroy() {
        Glide.get(context).clearMemory();
        MyApplication.getAppInstance().cancelRequests("EditGoods");
        UserSession.remove("imgSize");
        super.onDestroy();
    }

    /**
     * Binds one attribute row index to its text field so each edit updates the matching
     * attrSubmits entry.
     */
    class AttrTextWatcher implements TextWatcher {
        private int position;

        public AttrTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skips the write while the entry for this row has not been added yet, which is the
            // case during the build that creates the row.
            if (attrSubmits.size() > position) {
                attrSubmits.get(position).setInput_value(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
