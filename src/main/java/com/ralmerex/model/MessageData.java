/*
 * Wraps one page of MessageEntity rows; rows stays null until setRows is called.
 */
package com.ralmerex.model;

import java.util.List;

//===================================================================================
//	One page of messages
//===================================================================================
public class MessageData{

	private List<MessageEntity> rows;	//messages of the page


	public List<MessageEntity> getRows() {
		return rows;
	}
	public void setRows(List<MessageEntity> rows) {
		// Keeps the caller's list reference, so later changes to that list show here.
		this.rows = rows;
	}
}
