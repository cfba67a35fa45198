package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.model.Product;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the goods management tests share: the way from the shop tab, and the goods a list shows. */
final class GoodsTestSupport {

	private GoodsTestSupport() {
	}

	/** Taps a row of MainActivity's shop tab and returns the intent it starts. */
	static Intent tapShopRow(int rowId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnStore).performClick();
		TestSupport.waitFor("the shop tab", () -> main.findViewById(rowId) != null && main.findViewById(rowId).isShown());
		main.findViewById(rowId).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Starts the screen an intent names, checking it is the expected one. */
	static <T extends Activity> T start(Intent intent, Class<T> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen the activity started last. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return start(shadowOf(from).getNextStartedActivity(), screen);
	}

	/** The goods the activity's goods list (content_view) shows. */
	static List<Product> shown(Activity screen) {
		return shown(screen.getWindow().getDecorView());
	}

	static List<Product> shown(View root) {
		List<Product> products = new ArrayList<>();
		ListView list = (ListView) root.findViewById(R.id.content_view);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Product) {
				products.add((Product) adapter.getItem(i));
			}
		}
		return products;
	}

	static List<String> names(Activity screen) {
		return names(screen.getWindow().getDecorView());
	}

	static List<String> names(View root) {
		List<String> names = new ArrayList<>();
		for (Product product : shown(root)) {
			names.add(product.getGoods_name());
		}
		return names;
	}

	/** Taps the row of the goods of that name and returns the price the goods detail it opens shows. */
	static String detailPrice(Activity screen, String goodsName) {
		((ListView) screen.findViewById(R.id.content_view)).performItemClick(null, names(screen).indexOf(goodsName), 0);
		GoodsInfoActivity info = next(screen, GoodsInfoActivity.class);
		TestSupport.waitFor("the goods detail", () -> info.findViewById(R.id.tvPrice) != null);
		return ((TextView) info.findViewById(R.id.tvPrice)).getText().toString();
	}

	static void tapRowButton(Activity screen, String goodsName, int buttonId, boolean confirm) {
		tapRowButton(screen.getWindow().getDecorView(), goodsName, buttonId, confirm);
	}

	/** Taps a button of the row that shows the goods of that name, and confirms its dialog. */
	static void tapRowButton(View root, String goodsName, int buttonId, boolean confirm) {
		ListView list = (ListView) root.findViewById(R.id.content_view);
		List<Product> products = shown(root);
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).getGoods_name().equals(goodsName)) {
				View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
				row.findViewById(buttonId).performClick();
				if (confirm) {
					ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPos).performClick();
				}
				return;
			}
		}
		throw new AssertionError(goodsName + " is not shown");
	}
}
