/*
 * Data holder for one model show post: the poster's phone, the text, the vote count and the list
 * of PhotoXpace photos, with getters and setters only.
 */
package com.ralmerex.model;

import java.util.List;

//===================================================================================
//	Model show post
//===================================================================================
public class Xspace{

	private String mobile;				//poster phone
	private String content;				//text
	private int voteCount;				//votes
	/**
	 * Null until it is set; the getter returns the stored list itself, not a copy.
	 */
	private List<PhotoXpace> modelphotoList;	//photos


	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getVoteCount() {
		return voteCount;
	}
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}
	public List<PhotoXpace> getModelphotoList() {
		return modelphotoList;
	}
	public void setModelphotoList(List<PhotoXpace> modelphotoList) {
		this.modelphotoList = modelphotoList;
	}
}
