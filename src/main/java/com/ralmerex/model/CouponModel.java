/*
 * Holds one coupon with its face value, threshold amount, validity dates, selection flag and
 * receive state, and makes it Parcelable. Unlike Coupon, the reading happens in a protected
 * constructor that takes the Parcel, and CREATOR only calls that constructor. writeToParcel and
 * that constructor must keep the same order for all eleven fields.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponModel implements Parcelable {

    private int couponId;   //优惠券id

    private String couponName;   //优惠券名称

    /**
     * Both money values are doubles; writeDouble and readDouble carry them exactly, with no
     * rounding in the parcel.
     */
    private double price;   //优惠券面值

    private double fullAmount; //满额可用金额

    private String startDate;  //使用期间开始时间

    private String endDate;    //使用期间结束时间

    private boolean isSelect;   //是否选择当前

    private int recordId;   //用户领取记录

    private String couponSn;    //条码

    private String fullAmountDesc;

    /**
     * An int, not a boolean, so any value comes back unchanged through writeInt.
     */
    private int receiveState;   //是否领取了该优惠券

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getFullAmount() {
        return fullAmount;
    }

    public void setFullAmount(double fullAmount) {
        this.fullAmount = fullAmount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getCouponSn() {
        return couponSn;
    }

    public void setCouponSn(String couponSn) {
        this.couponSn = couponSn;
    }

    public String getFullAmountDesc() {
        return fullAmountDesc;
    }

    public void setFullAmountDesc(String fullAmountDesc) {
        this.fullAmountDesc = fullAmountDesc;
    }

    public int getReceiveState() {
        return receiveState;
    }

    public void setReceiveState(int receiveState) {
        this.receiveState = receiveState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.couponId);
        dest.writeString(this.couponName);
        dest.writeDouble(this.price);
        dest.writeDouble(this.fullAmount);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        // Written as one byte, 1 or 0; the Parcel constructor treats any nonzero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.recordId);
        dest.writeString(this.couponSn);
        dest.writeString(this.fullAmountDesc);
        dest.writeInt(this.receiveState);
    }

    /**
     * Declared explicitly because the Parcel constructor below removes Java's implicit no-arg
     * constructor; without it, new CouponModel() would not compile.
     */
    public CouponModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. It is protected, so code
     * outside the package and outside subclasses goes through CREATOR.
     */
    protected CouponModel(Parcel in) {
        this.couponId = in.readInt();
        this.couponName = in.readString();
        this.price = in.readDouble();
        this.fullAmount = in.readDouble();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.isSelect = in.readByte() != 0;
        this.recordId = in.readInt();
        this.couponSn = in.readString();
        this.fullAmountDesc = in.readString();
        this.receiveState = in.readInt();
    }

    /**
     * Android finds this public static field by name when unparcelling. newArray only allocates
     * the array and leaves every slot null.
     */
    public static final Parcelable.Creator<CouponModel> CREATOR = new Parcelable.Creator<CouponModel>() {
        @Override
        public CouponModel createFromParcel(Parcel source) {
            return new CouponModel(source);
        }

        @Override
        public CouponModel[] newArray(int size) {
            return new CouponModel[size];
        }
    };
}
