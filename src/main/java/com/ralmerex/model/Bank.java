/*
 * Holds one bank card record that a user has bound, and makes it Parcelable so it can be passed
 * between Android components. writeToParcel and CREATOR.createFromParcel work as a pair and must
 * keep the same order: two ints, four strings, one int, one string. Adding, removing or reordering
 * a field on one side without the other shifts every later read onto the wrong value.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

//===================================================================================
//	用来存储一些用户绑定的银行卡信息
//===================================================================================
public class Bank implements Parcelable{
	private int bank_id;				//银行卡记录编号
	private int user_id;				//用户ID
	private String bank_name;					//银行名称
	private String bank_cardno;					//银行卡号
	private String bank_deposit;					//开户行
	private String realname;					//持卡人姓名
	/**
	 * An int rather than a boolean, so it is parcelled with writeInt and any value, not only 0 or
	 * 1, comes back unchanged.
	 */
	private int is_default;				//是否默认
	private String create_time;				//创建日期
	
	
	public int getBank_id() {
		return bank_id;
	}
	public void setBank_id(int bank_id) {
		this.bank_id = bank_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getBank_name() {
		return bank_name;
	}
	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
	public String getBank_cardno() {
		return bank_cardno;
	}
	public void setBank_cardno(String bank_cardno) {
		this.bank_cardno = bank_cardno;
	}
	public String getBank_deposit() {
		return bank_deposit;
	}
	public void setBank_deposit(String bank_deposit) {
		this.bank_deposit = bank_deposit;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public int getIs_default() {
		return is_default;
	}
	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bank_id);
		dest.writeInt(user_id);
		dest.writeString(bank_name);
		dest.writeString(bank_cardno);
		dest.writeString(bank_deposit);
		dest.writeString(realname);
		dest.writeInt(is_default);
		dest.writeString(create_time);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android looks up this public static field by name to rebuild a Bank. It starts from the
	 * implicit no-arg constructor and fills the fields through setters, in write order.
	 */
	public static final Creator<Bank> CREATOR = new Creator<Bank>() {
		
		@Override
		public Bank[] newArray(int size) {
			return new Bank[size];
		}
		
		@Override
		public Bank createFromParcel(Parcel source) {
			Bank bank=new Bank();
			bank.setBank_id(source.readInt());
			bank.setUser_id(source.readInt());
			bank.setBank_name(source.readString());
			bank.setBank_cardno(source.readString());
			bank.setBank_deposit(source.readString());
			bank.setRealname(source.readString());
			bank.setIs_default(source.readInt());
			bank.setCreate_time(source.readString());
			return bank;
		}
	};
}
