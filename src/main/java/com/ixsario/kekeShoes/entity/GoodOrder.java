/*
 * Serializable order record carrying receiver, logistics, group-purchase and price fields, plus
 * the list of Good lines it contains.
 */
package com.ixsario.kekeShoes.entity;

import java.io.Serializable;
import java.util.List;

public class GoodOrder implements Serializable{

	private static final long serialVersionUID = 1L;
	public String ID;
	public String sOrderNo;
	public String iClientID;
	public String iState;
	public String description;

	public boolean isComment;
	public String iconUrl;
	public String Logistics;  //物流信息
	public String PackagePromotions;// 包邮活动信息
	public String dTotalPrice;// 商品总价 + 运费
	public double dLogisticsPrice;// 运费价格
	public String sReceiver;
	public String sReceiverPhone;

	/**
	 * Starts as an empty string, so unlike the other String fields it is not null on a freshly
	 * constructed object.
	 */
	public String iDeliveryType = "";
	public int iGroupPurchase; //N:单品; Y:拼团
	public boolean bIsGroupOver; //是否拼团结束 T:结束 F:
	public boolean bIsGroupSuccess; //是否拼团成功 T:成功 F:失败
	public int iFirstStepState;
	public double dFirstStepPrice;
	public String dBookTime; //预购

	public int buyNum; // 商品数量

	public int ikbNum;
	public String sPromotionIDs;
	public String sLogisticsIDs;
	public String sLogisticsCode;
	public String sLogisticsName;
	public String sLogisticsOrderNo;
	/**
	 * Good implements Serializable, which serializing this list's elements requires; the list
	 * itself stays null until assigned.
	 */
	public List<Good> goods;

}
