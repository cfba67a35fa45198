/*
 * Fills the generic store list with promoted users from GetUsers; PromotionMemberActivity reuses
 * this parsing and row binding with its own title and address.
 */
package com.ralmerex.store;

import android.widget.TextView;

import com.ralmerex.model.PromotionUser;
import com.ralmerex.util.ResponseParser;

import java.util.List;

/**
 * 推广用户: the users the shop brought in by promotion (MyPromotionActivity's member row for the
 * special level).
 */
public class PromotionUserActivity extends StoreListActivity<PromotionUser> {

    @Override
    protected String getTitleText() {
        return "推广用户";
    }

    @Override
    protected String getListUrl() {
        return "http://api.shop.example/api/Promotion/GetUsers";
    }

    @Override
    protected List<PromotionUser> parse(String json) {
        return ResponseParser.parsePromotionUsers(json);
    }

    @Override
    protected void bindRow(PromotionUser item, TextView name, TextView info, TextView money) {
        // Only name and info are set, so no amount is shown for a user and the money field keeps
        // what the row layout gives it.
        name.setText(item.getRealname() + "（" + item.getUser_name() + "）");
        info.setText(item.getMobile() + "  " + item.getCreate_time());
    }
}
