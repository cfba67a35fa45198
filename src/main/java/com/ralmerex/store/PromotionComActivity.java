/*
 * Fills the generic store list with commission records: StoreListActivity loads GetCommissions for
 * the signed-in user, parse turns the JSON into Commission objects, and bindRow shows each one.
 */
package com.ralmerex.store;

import android.widget.TextView;

import com.ralmerex.model.Commission;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;

import java.util.List;

/**
 * 推广佣金: the commission records of the shop's promotion (MyPromotionActivity's commission row).
 */
public class PromotionComActivity extends StoreListActivity<Commission> {

    @Override
    protected String getTitleText() {
        return "推广佣金";
    }

    @Override
    protected String getListUrl() {
        return "http://api.shop.example/api/Promotion/GetCommissions";
    }

    @Override
    protected List<Commission> parse(String json) {
        return ResponseParser.parseCommissions(json);
    }

    @Override
    protected void bindRow(Commission item, TextView name, TextView info, TextView money) {
        // Each row shows the order number as its name, the user name and time as its info line,
        // and the commission as its amount, formatted by AppUtils.formatPrice with a ￥ prefix.
        name.setText("订单号：" + item.getOrder_sn());
        info.setText(item.getUser_name() + "  " + item.getCreate_time());
        money.setText("￥" + AppUtils.formatPrice(item.getMoney()));
    }
}
