/*
 * Wraps one page of ArticleInfo rows, the list ArticleAdapter shows. rows stays null until it is
 * set.
 */
package com.ralmerex.model;

import java.util.List;

//===================================================================================
//	One page of articles
//===================================================================================
public class Articles{

	private List<ArticleInfo> rows;		//articles of the page


	public List<ArticleInfo> getRows() {
		return rows;
	}
	public void setRows(List<ArticleInfo> rows) {
		this.rows = rows;
	}
}
