package com.ixsario.kekeShoes.entity;

/**
 * The fees are doubles, so sums carry binary rounding: 0.1 + 0.2 gives 0.30000000000000004. Round
 * before showing or comparing them.
 */
public class LogisticModel {
    public int ID;     //主键ID
    public int iLogisticsID;    //购物签约
    public String sCode;   //代码
    public String sName;    //名字
    public int iInProvincePerItems;     //省内超过首件数后每N件
    public double dInProvincePerFee;    //省内超过首件数后，每N件费用
    public int iInProvincePieces;   //省内首件数
    public double dInProvinceFee;   //省内首件费用
    public int iOutProvincePerItems;    //跨省超过首件包含数后，每N件
    public double dOutProvincePerFee;   //跨省超过首件包含数后，每N件费用
    public int iOutProvincePieces;  //跨省首件数
    public double dOutProvinceFee;    //跨省首件费用
    public int iOtherPerItems;   //其他渠道超过首件包含数后，每N件
    public double dOtherPerFee;  //其他渠道超过首件包含数后，每N件费用
    public int iOtherPieces; //其他渠道首件数
    public double dOtherFee;   //其他渠道首件费用  注：如果首件为0，则计价方式：每严格N件费用
    public int iPackagePiece;    //包邮件数
    public double dPackagePrice;  //包邮金额
    public double dMaxPostage; //最高邮费
    public boolean bIsDeleted;    //是否删除 T：删除 F：否
}
