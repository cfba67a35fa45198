/*
 * Fills StoreListActivity's hooks for a staff achievement list: the title, the endpoint, the JSON
 * parser, and how each parsed EmployeeAchivement fills the row's three text views.
 */
package com.ralmerex.store;

import android.widget.TextView;

import com.ralmerex.model.EmployeeAchivement;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;

import java.util.List;

/**
 * 员工业绩: orders and order amount of each staff member (MyEmployeesActivity's achievement row).
 */
public class EmployeeAchivementActivity extends StoreListActivity<EmployeeAchivement> {

    @Override
    protected String getTitleText() {
        return "员工业绩";
    }

    @Override
    protected String getListUrl() {
        return "https://api.shop.example/api/CorpEmployee/GetAchivements";
    }

    @Override
    protected List<EmployeeAchivement> parse(String json) {
        return ResponseParser.parseEmployeeAchivements(json);
    }

    @Override
    protected void bindRow(EmployeeAchivement item, TextView name, TextView info, TextView money) {
        name.setText(item.getRealname());
        info.setText("订单数：" + item.getOrder_count());
        // The order amount goes through AppUtils.formatPrice and gets a yuan sign in front; the
        // order count is shown as it comes.
        money.setText("￥" + AppUtils.formatPrice(item.getOrder_amount()));
    }
}
