package com.ralmerex.store;

/**
 * 我的会员: the shop's promoted members (MyPromotionActivity's member row for the other levels).
 * The rows are those of PromotionUserActivity.
 */
public class PromotionMemberActivity extends PromotionUserActivity {

    @Override
    protected String getTitleText() {
        return "我的会员";
    }

    @Override
    protected String getListUrl() {
        return "http://api.shop.example/api/Promotion/GetMembers";
    }
}
