/*
 * Holds one home-screen category entry: an id, a rourceId and a name. All three are set by the
 * constructor and can be changed through setters; there is no no-arg constructor, and the class is
 * not Parcelable.
 */
package com.ralmerex.model;

/**
 * 首页分类
 */

public class HomeCate {

    private int cateId;
    private int rourceId;
    private String cateName;

    public HomeCate(int cateId, int rourceId, String cateName) {
        this.cateId = cateId;
        this.rourceId = rourceId;
        this.cateName = cateName;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public int getRourceId() {
        return rourceId;
    }

    public void setRourceId(int rourceId) {
        this.rourceId = rourceId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }
}
