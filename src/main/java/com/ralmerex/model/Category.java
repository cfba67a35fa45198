/*
 * Holds one product category node together with its child categories, and makes the whole subtree
 * Parcelable. writeToParcel writes the scalar fields and then the children list, and
 * createFromParcel reads them back in the same order, so both sides must change together. Each
 * child is itself a Category, so parcelling a node also parcels every descendant, and the cost
 * grows with the size of the subtree.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

//===================================================================================
//	商品分类属性模型类
//===================================================================================
public class Category implements Parcelable{
	
	private int cate_id;				//商品分类ID
	/**
	 * This value is only stored; nothing in this class links it to another node or to children.
	 */
	private int parent_id;				//父级Id
	private String cate_name;				//商品分类名称
	private String cpath;					//路径索引
	private String cate_desc;				//分类描述
	private int sort_order;				//排序索引
	private int is_show;				//是否显示
	private String cate_image;				//分类小图标
	
	/**
	 * May be null. The nodes must form a tree, because a node that can reach itself would make
	 * parcelling recurse without end.
	 */
	private List<Category> children;		//下层子类实体信息
	
	
	public int getCate_id() {
		return cate_id;
	}
	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}
	public int getParent_id() {
		return parent_id;
	}
	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
	public String getCate_name() {
		return cate_name;
	}
	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
	public String getCpath() {
		return cpath;
	}
	public void setCpath(String cpath) {
		this.cpath = cpath;
	}
	public String getCate_desc() {
		return cate_desc;
	}
	public void setCate_desc(String cate_desc) {
		this.cate_desc = cate_desc;
	}
	public int getSort_order() {
		return sort_order;
	}
	public void setSort_order(int sort_order) {
		this.sort_order = sort_order;
	}
	public int getIs_show() {
		return is_show;
	}
	public void setIs_show(int is_show) {
		this.is_show = is_show;
	}
	public String getCate_image() {
		return cate_image;
	}
	public void setCate_image(String cate_image) {
		this.cate_image = cate_image;
	}
	public List<Category> getChildren() {
		return children;
	}
	public void setChildren(List<Category> children) {
		this.children = children;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cate_id);
		dest.writeInt(parent_id);
		dest.writeString(cate_name);
		dest.writeString(cpath);
		dest.writeString(cate_desc);
		dest.writeInt(sort_order);
		dest.writeInt(is_show);
		dest.writeString(cate_image);
		// writeList writes each element as a typed value, so each child goes through its own
		// writeToParcel. A null list is written as a marker and comes back as null.
		dest.writeList(children);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<Category> CREATOR = new Creator<Category>() {
		
		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
		
		@Override
		public Category createFromParcel(Parcel source) {
			Category category=new Category();
			category.setCate_id(source.readInt());
			category.setParent_id(source.readInt());
			category.setCate_name(source.readString());
			category.setCpath(source.readString());
			category.setCate_desc(source.readString());
			category.setSort_order(source.readInt());
			category.setIs_show(source.readInt());
			category.setCate_image(source.readString());
			// The Category class loader lets the parcel find the child class while it rebuilds
			// each element. readArrayList returns a raw ArrayList, which is assigned here without
			// a type check.
			category.setChildren(source.readArrayList(Category.class.getClassLoader()));
			return category;
		}
	};
	
}
