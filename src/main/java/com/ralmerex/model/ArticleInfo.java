/*
 * Holds one article record as plain mutable fields behind getter and setter pairs. It has no
 * constructor of its own, no checks and no Parcelable support, so unlike Bank or Category it
 * cannot be passed as a Parcelable. Fields that are never set keep the Java defaults: 0 for the
 * ints and null for the strings.
 */
package com.ralmerex.model;

//===================================================================================
//	文章表实体类
//===================================================================================
public class ArticleInfo {

	/**
	 * Stays 0 until the setter runs, so an unset id looks the same as an id of 0.
	 */
	private int article_id;				//文章编号
	private int cate_id;				//文章分类ID
	private String ctitle;					//标题
	private String intro;					//导读
	private String content;					//正文
	private String author;					//作者姓名
	private String ckeywords;				//Seo关键词
	/**
	 * A raw int code; this class defines no values for it and checks none, and open_type below is
	 * handled the same way.
	 */
	private int ctype;			//文章类型
	private int open_type;				//打开方式
	private String file_url;				//多媒体附件
	private String clink;					//转向链接
	/**
	 * Kept as text and never parsed, so whatever format the source supplies passes through
	 * unchanged.
	 */
	private String create_time;				//创建日期
	
	
	public int getArticle_id() {
		return article_id;
	}
	public void setArticle_id(int article_id) {
		this.article_id = article_id;
	}
	public int getCate_id() {
		return cate_id;
	}
	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}
	public String getCtitle() {
		return ctitle;
	}
	public void setCtitle(String ctitle) {
		this.ctitle = ctitle;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getCkeywords() {
		return ckeywords;
	}
	public void setCkeywords(String ckeywords) {
		this.ckeywords = ckeywords;
	}
	public int getCtype() {
		return ctype;
	}
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	public int getOpen_type() {
		return open_type;
	}
	public void setOpen_type(int open_type) {
		this.open_type = open_type;
	}
	public String getFile_url() {
		return file_url;
	}
	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	public String getClink() {
		return clink;
	}
	public void setClink(String clink) {
		this.clink = clink;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
	
}
