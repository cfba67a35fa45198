/*
 * Holds one coupon record and makes it Parcelable: its code, owner, the limits on where and for
 * whom it applies, its money amounts, its validity times and a selection flag. writeToParcel and
 * CREATOR.createFromParcel handle all twenty-two fields in one fixed sequence. A change on either
 * side must be mirrored on the other, or every later field is read from the wrong position. Money
 * travels as doubles and times as strings, so no rounding or date parsing happens here.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠卷
 *
 */
public class Coupon implements Parcelable{

	private String mcpn_code;				//条码
	private int user_id;				//绑定用户
	private int gen_orderid;				//生成优惠券的订单id
	private String gen_time;					//生成时间
	/**
	 * A raw int code; no states are defined or checked in this class.
	 */
	private int cstate;				//优惠券状态
	private int coupon_id;				//优惠券id
	private String coupon_name;					//优惠券名称
	private int used_platform;				//可使用设备端
	private int used_bound;					//界面领取数量
	/**
	 * This string and the two after it are stored as given; this class neither splits nor
	 * validates them.
	 */
	private String used_levids;					//等级id串组
	private String used_starlev;					//商品评级id
	private String used_cateids;					//商品分类id
	/**
	 * Held as a double, so sums built from these amounts can carry binary rounding; for example,
	 * 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double limit_money;						//满减的金额数目
	private double pmt_moeny;						//减免现金
	private String start_time;					//开始时间
	private String end_time;					//结束时间
	private String create_time;					//创建时间
	/**
	 * An int flag rather than a boolean, parcelled with writeInt.
	 */
	private int is_disabled;						//是否失效
	/**
	 * Unlike the other flags this is a real boolean, and it is written into the parcel, so a
	 * selection survives a round trip through a Parcel.
	 */
	private boolean isSelect;				//判断优惠券用户是否选中
	private String userLevelStr;			//判断用户等级,多个等级能用一个优惠券
	private String usedStarStr;			//判断商品评级,多个等级能用一个优惠券
	private String cateList;			//判断商品分类,多个分类能用一个优惠券
	
	
	public String getMcpn_code() {
		return mcpn_code;
	}
	public void setMcpn_code(String mcpn_code) {
		this.mcpn_code = mcpn_code;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getGen_orderid() {
		return gen_orderid;
	}
	public void setGen_orderid(int gen_orderid) {
		this.gen_orderid = gen_orderid;
	}
	public String getGen_time() {
		return gen_time;
	}
	public void setGen_time(String gen_time) {
		this.gen_time = gen_time;
	}
	public int getCstate() {
		return cstate;
	}
	public void setCstate(int cstate) {
		this.cstate = cstate;
	}
	public int getCoupon_id() {
		return coupon_id;
	}
	public void setCoupon_id(int coupon_id) {
		this.coupon_id = coupon_id;
	}
	public String getCoupon_name() {
		return coupon_name;
	}
	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}
	public int getUsed_platform() {
		return used_platform;
	}
	public void setUsed_platform(int used_platform) {
		this.used_platform = used_platform;
	}
	public int getUsed_bound() {
		return used_bound;
	}
	public void setUsed_bound(int used_bound) {
		this.used_bound = used_bound;
	}
	public String getUsed_levids() {
		return used_levids;
	}
	public void setUsed_levids(String used_levids) {
		this.used_levids = used_levids;
	}
	public String getUsed_starlev() {
		return used_starlev;
	}
	public void setUsed_starlev(String used_starlev) {
		this.used_starlev = used_starlev;
	}
	public String getUsed_cateids() {
		return used_cateids;
	}
	public void setUsed_cateids(String used_cateids) {
		this.used_cateids = used_cateids;
	}
	public double getLimit_money() {
		return limit_money;
	}
	public void setLimit_money(double limit_money) {
		this.limit_money = limit_money;
	}
	public double getPmt_moeny() {
		return pmt_moeny;
	}
	public void setPmt_moeny(double pmt_moeny) {
		this.pmt_moeny = pmt_moeny;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getIs_disabled() {
		return is_disabled;
	}
	public void setIs_disabled(int is_disabled) {
		this.is_disabled = is_disabled;
	}
	/**
	 * The getter shares the field's name, following the boolean getter convention; its setter is
	 * setSelect.
	 */
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public String getUserLevelStr() {
		return userLevelStr;
	}
	public void setUserLevelStr(String userLevelStr) {
		this.userLevelStr = userLevelStr;
	}
	public String getUsedStarStr() {
		return usedStarStr;
	}
	public void setUsedStarStr(String usedStarStr) {
		this.usedStarStr = usedStarStr;
	}
	public String getCateList() {
		return cateList;
	}
	public void setCateList(String cateList) {
		this.cateList = cateList;
	}
	/**
	 * flags is ignored; all fields are written flat.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(mcpn_code);
		dest.writeInt(user_id);
		dest.writeInt(gen_orderid);
		dest.writeString(gen_time);
		dest.writeInt(cstate);
		dest.writeInt(coupon_id);
		dest.writeString(coupon_name);
		dest.writeInt(used_platform);
		dest.writeInt(used_bound);
		dest.writeString(used_levids);
		dest.writeString(used_starlev);
		dest.writeString(used_cateids);
		dest.writeDouble(limit_money);
		dest.writeDouble(pmt_moeny);
		dest.writeString(start_time);
		dest.writeString(end_time);
		dest.writeString(create_time);
		dest.writeInt(is_disabled);
		// The flag is written as a single byte, 1 for true and 0 for false, and it must stay in
		// this slot between is_disabled and userLevelStr on both sides.
		dest.writeByte((byte) (isSelect?1:0)); 
		dest.writeString(userLevelStr);
		dest.writeString(usedStarStr);
		dest.writeString(cateList);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Builds a Coupon with the no-arg constructor and fills it through setters in exactly the
	 * order writeToParcel used.
	 */
	public static final Creator<Coupon> CREATOR=new Creator<Coupon>() {

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}

		@Override
		public Coupon createFromParcel(Parcel source) {
			Coupon coupon=new Coupon();
			coupon.setMcpn_code(source.readString());
			coupon.setUser_id(source.readInt());
			coupon.setGen_orderid(source.readInt());
			coupon.setGen_time(source.readString());
			coupon.setCstate(source.readInt());
			coupon.setCoupon_id(source.readInt());
			coupon.setCoupon_name(source.readString());
			coupon.setUsed_platform(source.readInt());
			coupon.setUsed_bound(source.readInt());
			coupon.setUsed_levids(source.readString());
			coupon.setUsed_starlev(source.readString());
			coupon.setUsed_cateids(source.readString());
			coupon.setLimit_money(source.readDouble());
			coupon.setPmt_moeny(source.readDouble());
			coupon.setStart_time(source.readString());
			coupon.setEnd_time(source.readString());
			coupon.setCreate_time(source.readString());
			coupon.setIs_disabled(source.readInt());
			// Any nonzero byte counts as true, so the 1 written above restores isSelect as true,
			// and 0 restores it as false.
			byte temp = source.readByte();
			if (temp != 0) {
				coupon.setSelect(true);
			} else {
				coupon.setSelect(false);
			}
			// The three trailing strings come after the byte on both sides; reading them before it
			// would misalign every value.
			coupon.setUserLevelStr(source.readString());
			coupon.setUsedStarStr(source.readString());
			coupon.setCateList(source.readString());
			return coupon;
		}
	};
	
	
}
