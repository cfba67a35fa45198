/*
 * Exercises the product editor and the add-product screen against the server's Store tables. It
 * covers editing a listed product, keeping a park product's warehouse and stored pictures, adding
 * a product with a gallery picture, the checks made before saving, and a duplicate barcode the
 * server refuses. Pictures feeds the gallery a single file created in setUp. The private helpers
 * drive the picture grid, the category picker, the text fields and the attribute rows that appear
 * once a category is set. Results are read from Store records and from the latest toast.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.model.Product;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class EditGoodsTest {

	/** The device's pictures, as MediaStore would list them. */
	public static class Pictures extends ContentProvider {
		/**
		 * Path returned by every query. setUp points it at the current test's file before any
		 * screen can query the provider.
		 */
		static String path;

		/**
		 * Ignores the uri, projection, selection and order, and always returns one row holding
		 * path in the _data column. Any query therefore sees exactly one picture.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		/**
		 * Returning true marks the provider as created.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The other operations do nothing: there is no type, inserts return null, and deletes and
		 * updates change zero rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A fresh temporary file per test. Its name becomes the last part of the uploaded image URL
	 * checked after an add.
	 */
	private File picture;

	@Before
	public void setUp() throws IOException {
		TestSupport.resetServer();
		TestSupport.login();
		// createTempFile gives each test a distinct name, so upload URLs from different tests
		// cannot collide.
		picture = File.createTempFile("goods", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
		}
		// Points the provider at this test's file before any screen runs a query.
		Pictures.path = picture.getPath();
	}

	@Test
	public void anEditedProductIsSavedAndTheListReloads() {
		GoodsAdminActivity admin = Robolectric.buildActivity(GoodsAdminActivity.class).setup().get();
		admin.findViewById(R.id.tvGoodsShare).performClick();
		GoodsShareActivity share = GoodsTestSupport.next(admin, GoodsShareActivity.class);
		TestSupport.waitFor("the goods", () -> !GoodsTestSupport.shown(share).isEmpty());
		GoodsTestSupport.tapRowButton(share, "纯棉T恤", R.id.btnEdit, false);
		EditGoodsActivity edit = GoodsTestSupport.next(share, EditGoodsActivity.class);
		// The form is complete only once the product's two attribute rows have loaded; their
		// values are read next.
		TestSupport.waitFor("the attributes", () -> attrRows(edit).getChildCount() == 2);
		assertEquals("纯棉T恤", text(edit, R.id.etGoodsName));
		assertEquals("纯棉", ((TextView) attrRows(edit).getChildAt(1).findViewById(R.id.etValue)).getText().toString());

		((EditText) edit.findViewById(R.id.etPrice)).setText(".");
		saveExpecting(edit, "请输入正确的数字");
		((EditText) edit.findViewById(R.id.etPrice)).setText("69");
		edit.findViewById(R.id.btnAdd).performClick();
		TestSupport.waitFor("the save", edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> saved = Store.find("Goods", "goods_id", 1);
		assertEquals(69.0, Store.number(saved.get("cprice")), 0);
		// cstate 2 is the on-sale state; shelving sets it too, while taking goods off sale sets 1.
		assertEquals(2L, saved.get("cstate"));
		assertEquals("纯棉", ((List<Map<String, Object>>) saved.get("attrs")).get(1).get("input_value"));
		// The share list reloads by itself after the save and must show price 69.0 for goods 1.
		TestSupport.waitFor("the reloaded list", () -> GoodsTestSupport.shown(share).stream().anyMatch(p -> p.getGoods_id() == 1 && p.getCprice() == 69.0));
	}

	@Test
	public void aParkProductKeepsItsWarehouseAndPlace() {
		// With allow_park set to True, the editor shows the warehouse and storage-place fields.
		UserSession.putString("allow_park", "True");
		// Gives goods 7 one stored picture, so the save can be checked to keep it rather than drop
		// it.
		Store.find("Goods", "goods_id", 7).put("images", Arrays.asList(Store.record("gimage_id", 9, "small_pic", "http://imgcdn.mall.example/upload/g7.jpg", "img_name", "g7.jpg")));
		EditGoodsActivity edit = Robolectric.buildActivity(EditGoodsActivity.class, new Intent().putExtra("goods_id", 7)).setup().get();
		// The warehouse name appears only after the warehouse list loads, so this wait also covers
		// that load.
		TestSupport.waitFor("the warehouses", () -> "一号园区仓".equals(text(edit, R.id.tvWarehouse)));
		assertEquals("A-01", text(edit, R.id.etStorePlace));
		edit.findViewById(R.id.rlWarehouse).performClick();
		AdapterView<?> stores = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Picks the second warehouse in the dialog, which the save records as store_id 2.
		stores.performItemClick(null, 1, 1);
		TestSupport.waitFor("the attributes", () -> attrRows(edit).getChildCount() == 2);
		// Fills the second attribute row, since an empty required attribute stops the save.
		setAttr(edit, 1, "10");
		edit.findViewById(R.id.btnAdd).performClick();
		TestSupport.waitFor("the save", edit::isFinishing);
		Map<String, Object> saved = Store.find("Goods", "goods_id", 7);
		assertEquals(2.0, Store.number(saved.get("store_id")), 0);
		// The storage place was never edited, so it must be saved unchanged.
		assertEquals("A-01", saved.get("StorePlace"));
		assertEquals("g7.jpg", ((List<Map<String, Object>>) saved.get("images")).get(0).get("img_name"));
	}

	@Test
	public void anAddedProductIsUploadedWithItsPicture() {
		// Registers Pictures under the media authority, so MediaStore queries made by the gallery
		// reach it.
		Robolectric.setupContentProvider(Pictures.class, "media");
		AddGoodsActivity add = GoodsTestSupport.start(GoodsTestSupport.tapShopRow(R.id.llGoodsAdd), AddGoodsActivity.class);
		pickPicture(add);
		chooseCategory(add, 21, 2, "厨具");
		fill(add, "玻璃杯", "6901234567100", "12.5", "30", "0.4");
		setAttr(add, 1, "8");
		add.findViewById(R.id.btnAdd).performClick();
		TestSupport.waitFor("the save", add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> saved = Store.find("Goods", "goods_name", "玻璃杯");
		assertEquals(2L, saved.get("cstate"));
		assertEquals("厨具", saved.get("cate_name"));
		Map<String, Object> image = ((List<Map<String, Object>>) saved.get("images")).get(0);
		// The image URL ends with the temporary file's name, which shows the picture itself was
		// uploaded.
		assertEquals("http://imgcdn.mall.example/upload/" + picture.getName(), image.get("small_pic"));
		assertEquals("8", ((List<Map<String, Object>>) saved.get("attrs")).get(1).get("input_value"));

		GoodsAdminActivity admin = Robolectric.buildActivity(GoodsAdminActivity.class).setup().get();
		admin.findViewById(R.id.tvGoodsShare).performClick();
		GoodsShareActivity share = GoodsTestSupport.next(admin, GoodsShareActivity.class);
		TestSupport.waitFor("the added goods on sale", () -> GoodsTestSupport.names(share).contains("玻璃杯"));
		// Detail prices are shown with two decimals and a currency sign, so 12.5 appears as
		// ￥12.50. The seeded T-shirt still shows its own price.
		assertEquals("￥12.50", GoodsTestSupport.detailPrice(share, "玻璃杯"));
		assertEquals("￥59.00", GoodsTestSupport.detailPrice(share, "纯棉T恤"));
	}

	@Test
	public void theChecksBeforeSavingStopAnIncompleteProduct() {
		// With is_mustcode set to 1, the barcode field is disabled and the barcode can only come
		// from the scanner.
		UserSession.putString("is_mustcode", "1");
		// Keeps the seeded count, so the last line can show that no product was added.
		int seeded = Store.table("Goods").size();
		AddGoodsActivity add = GoodsTestSupport.start(GoodsTestSupport.tapShopRow(R.id.llGoodsAdd), AddGoodsActivity.class);
		assertFalse(add.findViewById(R.id.etCode).isEnabled());
		// Each step supplies the field the previous toast asked for. This proves the checks run in
		// this order: picture, name, barcode, price, stock, positive stock, weight, then the
		// attribute.
		saveExpecting(add, "请添加至少一张图片");
		shadowOf(add).receiveResult(tapPictureCell(add), Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] {picture.getPath()}));
		saveExpecting(add, "请输入商品名称");
		((EditText) add.findViewById(R.id.etGoodsName)).setText("玻璃杯");
		saveExpecting(add, "商品条形码不能为空");
		add.findViewById(R.id.ivSys).performClick();
		// The scanner answers with result code 1 and a barcode extra, which the screen copies into
		// the disabled field.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 1, new Intent().putExtra("barcode", "6901234567100"));
		assertEquals("6901234567100", text(add, R.id.etCode));
		saveExpecting(add, "请输入商品价格");
		((EditText) add.findViewById(R.id.etPrice)).setText("12.5");
		saveExpecting(add, "请输入商品库存");
		((EditText) add.findViewById(R.id.etStore)).setText("0");
		// Zero stock is refused for goods that are put on sale.
		saveExpecting(add, "上架商品的库存量必须大于0");
		((EditText) add.findViewById(R.id.etStore)).setText("30");
		saveExpecting(add, "请输入商品重量");
		((EditText) add.findViewById(R.id.etWeight)).setText("0.4");
		chooseCategory(add, 21, 2, "厨具");
		// Once a category is chosen, its empty first attribute row is what stops the save.
		saveExpecting(add, "口径(厘米)不允许为空");
		assertEquals(seeded, Store.table("Goods").size());
	}

	@Test
	public void verifyGoodsRefusesABarcodeTheSellerAlreadyUses() {
		int seeded = Store.table("Goods").size();
		AddGoodsActivity add = GoodsTestSupport.start(GoodsTestSupport.tapShopRow(R.id.llGoodsAdd), AddGoodsActivity.class);
		shadowOf(add).receiveResult(tapPictureCell(add), Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] {picture.getPath()}));
		// 6901234567001 is a barcode this seller already uses in the seeded goods.
		fill(add, "玻璃杯", "6901234567001", "12.5", "30", "0.4");
		add.findViewById(R.id.btnEdit).performClick();
		// btnEdit is refused while no category is chosen, before any barcode check.
		TestSupport.waitFor("the refusal", () -> "请选择商品分类".equals(ShadowToast.getTextOfLatestToast()));
		chooseCategory(add, 21, 2, "厨具");
		setAttr(add, 1, "8");
		add.findViewById(R.id.btnEdit).performClick();
		TestSupport.waitFor("the refusal", () -> "该条形码已存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the screen stays open and the Goods table keeps its size.
		assertFalse(add.isFinishing());
		assertEquals(seeded, Store.table("Goods").size());
		// Files stays empty, so the picture is not uploaded when the barcode is refused.
		assertTrue(Store.table("Files").isEmpty());
	}

	/** Picks the device's picture through the screen that answers czy.ACTION_MULTIPLE_PICK. */
	private static void pickPicture(Activity screen) {
		Intent pick = tapPictureCell(screen);
		// The picker request carries a total extra of 9.
		assertEquals(9, pick.getIntExtra("total", 0));
		// The pick intent names no class, so the package manager resolves it. The gallery is then
		// built from a copy that carries the resolved class name.
		CustomGalleryActivity gallery = GoodsTestSupport.start(new Intent(pick).setClassName(screen,
				screen.getPackageManager().resolveActivity(pick, 0).activityInfo.name), CustomGalleryActivity.class);
		AdapterView<?> pictures = (AdapterView<?>) gallery.findViewById(R.id.gridGallery);
		// Selects the first picture, the one Pictures returns, and then saves the selection.
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		gallery.findViewById(R.id.btnSave).performClick();
		// Passes the gallery's result code and intent back to the screen, as if the gallery had
		// finished.
		shadowOf(screen).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
	}

	/** Taps the picture grid's first cell, which asks for pictures; returns that request. */
	private static Intent tapPictureCell(Activity screen) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gridGallery);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The tap starts the picker, so the screen's next started intent is that request.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Answers the category picker's request as CategoryActivity does. */
	private static void chooseCategory(Activity screen, int cateId, int parentId, String name) {
		screen.findViewById(R.id.rlCategory).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		// Answers with RESULT_OK and the cate_id, parentcateid and cate_name extras, so the picker
		// screen never has to be opened.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("cate_id", cateId).putExtra("parentcateid", parentId).putExtra("cate_name", name));
		// The attribute rows for the chosen category load asynchronously. Waiting for at least one
		// row keeps setAttr from indexing an empty layout.
		TestSupport.waitFor("the attributes", () -> attrRows(screen).getChildCount() > 0);
	}

	/**
	 * Sets name, barcode, price, stock and weight as raw text, exactly as typed; parsing is left
	 * to the screen's checks.
	 */
	private static void fill(Activity screen, String name, String barcode, String price, String stock, String weight) {
		((EditText) screen.findViewById(R.id.etGoodsName)).setText(name);
		((EditText) screen.findViewById(R.id.etCode)).setText(barcode);
		((EditText) screen.findViewById(R.id.etPrice)).setText(price);
		((EditText) screen.findViewById(R.id.etStore)).setText(stock);
		((EditText) screen.findViewById(R.id.etWeight)).setText(weight);
	}

	/**
	 * row is a zero-based child index of the attribute layout; row 1 is the second attribute.
	 */
	private static void setAttr(Activity screen, int row, String value) {
		((EditText) attrRows(screen).getChildAt(row).findViewById(R.id.etValue)).setText(value);
	}

	/**
	 * The toast is asserted straight after the click, so this suits only checks the screen makes
	 * before sending any request.
	 */
	private static void saveExpecting(Activity screen, String toast) {
		screen.findViewById(R.id.btnAdd).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The attribute rows are the children of the llCategory layout.
	 */
	private static LinearLayout attrRows(Activity screen) {
		return (LinearLayout) screen.findViewById(R.id.llCategory);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
