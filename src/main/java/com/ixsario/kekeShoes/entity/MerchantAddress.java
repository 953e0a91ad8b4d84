/*
 * Merchant or pickup-point address record whose toString lists every field, isSelect included, for
 * logging or debugging.
 */
package com.ixsario.kekeShoes.entity;

public class MerchantAddress {

	public int iDistributorID;
	public String sName;
	public String sPhone;
	public String sProvice;   //省
	public String sCity;    //市
	public String sCounty;     //区
	public String sAddress;      //详细地址
	public int iType;       //类型 1：自取点 2：批发商
	public boolean isSelect;    //是否选中 暂时不参与json解析


	/**
	 * Builds the text by string concatenation, so a null String field prints as the word null
	 * instead of throwing.
	 */
	@Override
	public String toString() {
		return "MerchantAddress [iDistributorID=" + iDistributorID
				+ ", sName=" + sName + ", sPhone=" + sPhone + ", sProvice="
				+ sProvice + ", sCity=" + sCity + ", sCounty=" + sCounty
				+ ", sAddress=" + sAddress + ", iType=" + iType + ", isSelect="
				+ isSelect + "]";
	}

	
	

}
