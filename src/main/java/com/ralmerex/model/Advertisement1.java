/*
 * Holds one start-page advertisement. It keeps the picture address, an int for the kind of target
 * a tap leads to, and the target itself as text. AdAdapter reads only adContent.
 */
package com.ralmerex.model;

//===================================================================================
//	Start-page advertisement
//===================================================================================
public class Advertisement1{

	private String adContent;			//picture address
	private int targetType;				//0 page, 1 category, 2 flash sale, 3 goods, ...
	private String tarGet;				//target: page address or id


	public String getAdContent() {
		return adContent;
	}
	public void setAdContent(String adContent) {
		this.adContent = adContent;
	}
	public int getTargetType() {
		return targetType;
	}
	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}
	public String getTarGet() {
		return tarGet;
	}
	public void setTarGet(String tarGet) {
		this.tarGet = tarGet;
	}
}
