package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

//===================================================================================
//	Discount suit: goods sold together at a suit price
//===================================================================================
public class DiscountSuit implements Parcelable{

	private int activityId;				//activity id of the suit
	private double tzPrice;				//suit price
	private List<ProductModel> goodsList;	//goods of the suit


	public int getActivityId() {
		return activityId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	public double getTzPrice() {
		return tzPrice;
	}
	public void setTzPrice(double tzPrice) {
		this.tzPrice = tzPrice;
	}
	public List<ProductModel> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<ProductModel> goodsList) {
		this.goodsList = goodsList;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel layout; createFromParcel reads in the same order.
		dest.writeInt(activityId);
		dest.writeDouble(tzPrice);
		dest.writeTypedList(goodsList);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<DiscountSuit> CREATOR = new Creator<DiscountSuit>() {

		@Override
		public DiscountSuit[] newArray(int size) {
			return new DiscountSuit[size];
		}

		@Override
		public DiscountSuit createFromParcel(Parcel source) {
			DiscountSuit discountSuit=new DiscountSuit();
			discountSuit.setActivityId(source.readInt());
			discountSuit.setTzPrice(source.readDouble());
			discountSuit.setGoodsList(source.createTypedArrayList(ProductModel.CREATOR));
			return discountSuit;
		}
	};
}
