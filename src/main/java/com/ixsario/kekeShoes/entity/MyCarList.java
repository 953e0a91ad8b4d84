package com.ixsario.kekeShoes.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车listView 父容器
 */
public class MyCarList implements Serializable{

    /**
     * Keep this fixed so stored carts still deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 商品ID
     */
    public int iGoodsID;
    public String iPurchaseVolume;
    /**
     * 商品编号
     */
    public String sGoodsNo;
    /**
     * 商品名
     */
    public String sGoodsName;
    /**
     * 图片路径
     */
    public String sPicPath;

    /**
     * 进货信息
     */
    public String iStandardDataID;
    /**
     * 用户ID
     */
    public int iClientID;
    public String dInsertTime;
    /**
     * 0-普通商品 1-抹零商品 2-赠品
     */
    public int iType;
    /**
     * 商品是否已上架 true-上架 false-未上架
     */
    public boolean bShelves;

    /**
     * Starts as null. The items must stay Serializable for a serialized cart to carry them.
     */
    public List<MyCarListItem> myCarListItems;// listView子类
    public boolean isSelect; // 该组是否被选中

    public boolean bCoupon; // 该商品是否包含优惠卷
    public boolean bIsSeckill; // 该商品是否为秒杀商品
    public String dSeckillEndTime; // 秒杀结束时间

    public int iLogisticsID;//物流ID
    public double dSubMoney; // 换购金额

    public boolean bIsSendKCoin; //是否可发放KCoin  T:可发放，F:不可发放
    public int iKCoinAmount; //发放的KCoin数量，独立计算
    
}
