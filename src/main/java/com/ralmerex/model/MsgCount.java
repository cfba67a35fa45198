/*
 * Groups the unread counts per message kind plus a total, as plain int fields that start at 0.
 */
package com.ralmerex.model;

//===================================================================================
//	Unread message counts
//===================================================================================
public class MsgCount{

	private int notifyCount;				//notices
	private int orderCount;				//order messages
	private int goodsCount;				//goods messages
	/**
	 * Stored on its own; nothing here recomputes it from the other three counts, so counts of 2, 3
	 * and 1 leave it at whatever was last set.
	 */
	private int totalCount;				//all messages


	public int getNotifyCount() {
		return notifyCount;
	}
	public void setNotifyCount(int notifyCount) {
		this.notifyCount = notifyCount;
	}
	public int getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	public int getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
