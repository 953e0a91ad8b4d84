/*
 * Serializable goods line of an order: IDs, name, amount, price, colour, size and other standard
 * attributes, profit, store name, seckill and group flags, and KCoin settings. Money values here
 * are doubles, unlike the string prices in Good.
 */
package com.ixsario.kekeShoes.entity;

import java.io.Serializable;

public class OrderGoodsInfo implements Serializable{
    
    private static final long serialVersionUID = 1L;
    /** 商品信息表 ID */
    public int ID;
    /** 订单ID */
    public int iOrderID;
    /** 商品ID */
    public int iGoodsID;
    
    public String sOrderNo;
    /** 商品编号 */
    public String sGoodsNo;
    /** 商品名 */
    public String sGoodsName;
    /** 商品进货信息 */
    public String sStandardData;
    /** 商品数量 */
    public int iAmount;
    /** 商品标准价格 */
    public double iSinglePrice;
    /** 商品路径 */
    public String sPicPath;
    
    public int iState;
    /** 商品进货数据表ID */
    public int iGoodStandID;
    /** 商品活动记录表ID */
    public int iPackagePromotionID;
    
    public String dInsertTime;
    /** 商品总价格 */
    public double dTotalPrice;
    /**商品颜色属性 名/值 */
    public String sColorName;
    public String sColorValue;
    /**商品尺码属性 名/值 */
    public String sSizeName;
    public String Standards;//商品除去颜色尺码属性外的属性的名/值  如：sStandardName1=XXX,sStandardName2=XXX
    public String sStandardName1;
    public String sStandardName2;
    
    /**
     * A String with no initial value, so it is null until set, unlike GoodOrder's field of the
     * same name, which starts empty.
     */
    public String iDeliveryType;

    public int iType;
    public double dProfit;

    public String sStoreName; // 店名

    public boolean bIsSeckill;
    public int iGroupPurchase;

    public boolean bIsSendKCoin; //是否可发放KCoin  T:可发放，F:不可发放
    public int iKCoinAmount; //发放的KCoin数量，独立计算
    
}
