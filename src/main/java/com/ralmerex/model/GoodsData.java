package com.ralmerex.model;

import java.util.List;

//===================================================================================
//	One page of activity goods
//===================================================================================
public class GoodsData{

	private List<Goods> rows;			//goods of the page


	public List<Goods> getRows() {
		return rows;
	}
	public void setRows(List<Goods> rows) {
		this.rows = rows;
	}
}
