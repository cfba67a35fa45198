/*
 * Holds one product image record: ids, a numeric type, three picture addresses and four more
 * strings, including a Base64 text form of the image. It is a plain bean of getters and setters;
 * unlike Bank, Category, Coupon and CouponModel it is not Parcelable. Nothing here converts
 * between the Base64 string and the picture addresses.
 */
package com.ralmerex.model;

//===================================================================================
//	商品图片属性模型类
//===================================================================================
public class Image {
	private int gimage_id;				//商品图片信息id
	private int goods_id;				//商品id
	/**
	 * An int code; this class defines no values for it and checks none.
	 */
	private int ctype;				//图片分类号
	private String small_pic;					//小图
	private String big_pic;					//大图
	private String original_pic;					//原始图
	
	/**
	 * Held as a single String, so a large picture becomes a long string that stays in memory for
	 * as long as this object lives.
	 */
	private String base64Str;				//图片Base64编码后的字符串
	private String app_pic;					//当前图片显示默认地址
	private String img_name;				//当前图片的基本名称
	private String source_pic;				//当前源文件路径
	
	//返回商品图片对象编号
	public int getGimage_id() {
		return gimage_id;
	}
	//设置商品图片对象编号
	public void setGimage_id(int gimage_id) {
		this.gimage_id = gimage_id;
	}
	//返回商品图片对应的商品id
	public int getGoods_id() {
		return goods_id;
	}
	//设置商品图片对应的商品id
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	//返回商品图片所在的分类
	public int getCtype() {
		return ctype;
	}
	//设置商品图片所在的分类
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	//返回缩略图
	public String getSmall_pic() {
		return small_pic;
	}
	//设置缩略图
	public void setSmall_pic(String small_pic) {
		this.small_pic = small_pic;
	}
	//返回大图
	public String getBig_pic() {
		return big_pic;
	}
	//设置大图
	public void setBig_pic(String big_pic) {
		this.big_pic = big_pic;
	}
	//返回原始图
	public String getOriginal_pic() {
		return original_pic;
	}
	//设置原始图
	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}
	//返回图片的base64字符串
	public String getBase64Str() {
		return base64Str;
	}
	//设置图片的base64字符串
	public void setBase64Str(String base64Str) {
		this.base64Str = base64Str;
	}
	//返回商品图片显示的默认相应地址
	public String getApp_pic() {
		return app_pic;
	}
	//设置商品图片显示的默认相应地址
	public void setApp_pic(String app_pic) {
		this.app_pic = app_pic;
	}
	//返回商品图片的基本名称
	public String getImg_name() {
		return img_name;
	}
	//设置商品图片的基本名称
	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}
	//获取当前的路径
	public String getSource_pic() {
		return source_pic;
	}
	//设置当前的路径
	public void setSource_pic(String source_pic) {
		this.source_pic = source_pic;
	}
	
}
