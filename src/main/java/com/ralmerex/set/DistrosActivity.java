/*
 * Fills the shared store-list screen with this list's title, endpoint and parser, and binds each
 * row. The name shows the real name with the user name in full-width brackets, the info shows
 * mobile and creation time, and the money view is not touched.
 */
package com.ralmerex.set;

import android.widget.TextView;

import com.ralmerex.model.Distro;
import com.ralmerex.store.StoreListActivity;
import com.ralmerex.util.ResponseParser;

import java.util.List;

/**
 * 分销客户: the shop's distribution customers (ShopFragment's and SetFragment's distributor rows).
 */
public class DistrosActivity extends StoreListActivity<Distro> {

    @Override
    protected String getTitleText() {
        return "分销客户";
    }

    @Override
    protected String getListUrl() {
        return "http://api.shop.example/api/Distro/GetList";
    }

    @Override
    protected List<Distro> parse(String json) {
        return ResponseParser.parseDistros(json);
    }

    @Override
    protected void bindRow(Distro item, TextView name, TextView info, TextView money) {
        // A real name A with user name b reads A（b）.
        name.setText(item.getRealname() + "（" + item.getUser_name() + "）");
        info.setText(item.getMobile() + "  " + item.getCreate_time());
    }
}
