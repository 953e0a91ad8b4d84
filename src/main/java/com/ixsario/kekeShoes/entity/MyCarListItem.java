/*
 * Serializable line within a cart group, holding amount, prices, stored subtotal, colour and size
 * attributes, and KCoin settings.
 */
package com.ixsario.kekeShoes.entity;

import java.io.Serializable;

public class MyCarListItem implements Serializable{

	/**
	 * A fixed ID lets serialized items read back while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public int ID;
	
	public int IndetityID;
	
	public int iAmount;
	
	public double dPrice;
	
	public double dOriginalPrice;
	
	public int iPurchaseVolume;
	
	public String sStandardName1;
	
	public String sStandardName2;
	
	/**
	 * Stored as given; nothing in this class derives it from dPrice and iAmount.
	 */
	public double dSubtotal;
	
	public String sColorName;
	
	public String sColorValue;

	public String sColorICon;
	
	public String sSizeName;
	
	public int iType;

	public double dSubMoney;

	public boolean bIsSendKCoin; //是否可发放KCoin  T:可发放，F:不可发放
	public int iKCoinAmount; //发放的KCoin数量，独立计算
}
