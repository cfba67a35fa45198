/*
 * Fills the generic store list with profit orders: StoreListActivity loads GetProfitsOrders for
 * the signed-in user, parse builds ProfitsOrder objects, and bindRow shows each one.
 */
package com.ralmerex.store;

import android.widget.TextView;

import com.ralmerex.model.ProfitsOrder;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;

import java.util.List;

/**
 * 收益明细: the orders that brought the shop a profit (MyPromotionActivity's income row).
 */
public class PromotionReportActivity extends StoreListActivity<ProfitsOrder> {

    @Override
    protected String getTitleText() {
        return "收益明细";
    }

    @Override
    protected String getListUrl() {
        return "http://api.shop.example/api/Promotion/GetProfitsOrders";
    }

    @Override
    protected List<ProfitsOrder> parse(String json) {
        return ResponseParser.parseProfitsOrders(json);
    }

    @Override
    protected void bindRow(ProfitsOrder item, TextView name, TextView info, TextView money) {
        name.setText("订单号：" + item.getOrder_sn());
        // The info line carries the order's full amount and time, while the money field holds only
        // the profit on that order; both amounts go through AppUtils.formatPrice.
        info.setText("订单金额：￥" + AppUtils.formatPrice(item.getOrder_amount()) + "  " + item.getCreate_time());
        money.setText("￥" + AppUtils.formatPrice(item.getProfit()));
    }
}
