/*
 * Holds a goods specification chosen for an order and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the ten fields into a Parcel, and CREATOR.createFromParcel
 * builds a new object by reading them back through the setters in the same order. The two lists of
 * calls must stay aligned field by field and type by type. The plain getters and setters carry no
 * logic.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

//===================================================================================
//	Product (goods specification) put into an order
//===================================================================================
public class ProductModel implements Parcelable{

	private int goods_id;				//goods id
	private int product_id;				//product id
	private String goods_name;			//goods name
	private String product_sn;			//product code
	private String img_default;			//default picture
	private double saleprice;			//sale price
	private double cost_price;			//cost price
	private int activityNums;			//quantity ordered
	private int supplier_id;				//supplier (seller) id
	private int pcate_id;				//first-level category id


	public int getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public int getProduct_id() {
		return product_id;
	}
	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getProduct_sn() {
		return product_sn;
	}
	public void setProduct_sn(String product_sn) {
		this.product_sn = product_sn;
	}
	public String getImg_default() {
		return img_default;
	}
	public void setImg_default(String img_default) {
		this.img_default = img_default;
	}
	public double getSaleprice() {
		return saleprice;
	}
	public void setSaleprice(double saleprice) {
		this.saleprice = saleprice;
	}
	public double getCost_price() {
		return cost_price;
	}
	public void setCost_price(double cost_price) {
		this.cost_price = cost_price;
	}
	public int getActivityNums() {
		return activityNums;
	}
	public void setActivityNums(int activityNums) {
		this.activityNums = activityNums;
	}
	public int getSupplier_id() {
		return supplier_id;
	}
	public void setSupplier_id(int supplier_id) {
		this.supplier_id = supplier_id;
	}
	public int getPcate_id() {
		return pcate_id;
	}
	public void setPcate_id(int pcate_id) {
		this.pcate_id = pcate_id;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel layout; createFromParcel reads in the same order.
		dest.writeInt(goods_id);
		dest.writeInt(product_id);
		dest.writeString(goods_name);
		dest.writeString(product_sn);
		dest.writeString(img_default);
		dest.writeDouble(saleprice);
		dest.writeDouble(cost_price);
		dest.writeInt(activityNums);
		dest.writeInt(supplier_id);
		// A field added to the class is lost across a parcel unless it is written here and read at
		// the same position in createFromParcel.
		dest.writeInt(pcate_id);
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no special objects such as file descriptors.
		return 0;
	}

	/**
	 * Android looks up this public static field by the name CREATOR when unparceling, so renaming
	 * it breaks reading ProductModel from a Parcel.
	 */
	public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {

		@Override
		public ProductModel[] newArray(int size) {
			// Returns an array of nulls of the given size; no ProductModel objects are created
			// here.
			return new ProductModel[size];
		}

		@Override
		public ProductModel createFromParcel(Parcel source) {
			// Uses the implicit no-argument constructor, so adding a constructor with parameters
			// would also require keeping a no-argument one for this line.
			ProductModel productModel=new ProductModel();
			productModel.setGoods_id(source.readInt());
			productModel.setProduct_id(source.readInt());
			// readString returns null for a string written as null, so unset names and codes
			// survive the round trip as null.
			productModel.setGoods_name(source.readString());
			productModel.setProduct_sn(source.readString());
			productModel.setImg_default(source.readString());
			productModel.setSaleprice(source.readDouble());
			productModel.setCost_price(source.readDouble());
			productModel.setActivityNums(source.readInt());
			productModel.setSupplier_id(source.readInt());
			productModel.setPcate_id(source.readInt());
			return productModel;
		}
	};
}
