/*
 * Serializable record for one goods line, mixing order, client and goods IDs with price, amount,
 * group-purchase and KCoin fields.
 */
package com.ixsario.kekeShoes.entity;

import java.io.Serializable;

public class Good implements Serializable {
	/**
	 * A fixed serialVersionUID lets stored instances read back while fields stay compatible;
	 * changing it makes older serialized objects fail to load.
	 */
	private static final long serialVersionUID = 1L;

	public int ID;
	public String iOrderID;
	public String iGoodsID;
	public String sOrderNo;
	public String iClientID;
	public String sGoodsNo;
	public String sGoodsName;
	/**
	 * iSinglePrice is a String while dPrice and dOriginalPrice are doubles, so arithmetic on it
	 * needs parsing first.
	 */
	public String iSinglePrice;
	public int iAmount;
	public int iSalesVolume;
	public String iState;
	public int iComments;
	public int iTotalScore;
	public int iClientBuyCount;
	public String dInsertTime;
	public String sPicPath;

	public String sColorName;
	public String sSizeName;

	public String Standards;
	public int iGoodRemment;
	public int iComment;

	public int iGroupPurchase; //N:单品; Y:拼团
	public boolean bIsGroupOver; //是否拼团结束 T:结束 F:
	public int iFirstStepState;

	public boolean bIsSendKCoin; //是否可发放KCoin  T:可发放，F:不可发放
	public int iKCoinAmount; //发放的KCoin数量，独立计算
	public double dPrice;
	public double dOriginalPrice;
	public String dBookTime; //预购时间

}
