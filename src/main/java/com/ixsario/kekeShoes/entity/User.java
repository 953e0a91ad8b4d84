/*
 * User account record covering login, profile, address, balances, frozen amounts, KCoin, sign-in,
 * invite and binding fields, all public and mutable with no validation. Numeric fields start at
 * zero, booleans at false and strings at null until something assigns them, so readers must handle
 * the unset state.
 */
package com.ixsario.kekeShoes.entity;

public class User{

    public int ID;
    public int iUserID;
    public int iIntegral;
    public String sLoginName;
    public int sPassWordGrade;
    public int sPayPassWordGrade;
    public String sPhone;
    public String sUserName;
    public String sName;
    public String sGender;
    public String dBirthDay;
    public String sProvice;
    public String sCity;
    public String sCounty;
    public String sAddress;
    public String sMail;
    public String dRegTime;
    public String sRegCode;
    public String sRemark;
    public int iStatus;
    public int iTotalExp;
    public String sPoint;
    public int iSource;
    public String sHeadImg;
    /**
     * Money amounts in this class are doubles, so binary rounding applies; sums and equality
     * checks can be off by small fractions.
     */
    public double dPrice;
    public String sShopAddress;
    public double dSalary;
    public double dAvailableSalary;
    public double dBlockedPrice;
    /**
     * An int that defaults to 0 until assigned, so 0 is the value on any object where it was never
     * set.
     */
    public int iInviteId;
    public int iUserLevel;
    public String sPassWord;
    public String sOldPassWord;
    public String sPayPassWord;
    public String sOldPayPassWord;

    public double dAvailablePrice;

    /** 可用KBI */
    public int  iKbi;
    /** 冻结资金 */
    public double dBlockSalary  ;
    /** 冻结提现资金 */
    public double dBlockSalaryCashAdv;
    /** 冻结下单资金 */
    public double dBlockOrderSalary ;

    public boolean bIsSign;
    public String dSignTime;
    public int iMemo;

    public boolean bIsEditSecurity;

    public String iTerminalId;

    public boolean bIsShareOrder;
    public String sNameAsistCode;
    public String sNameAsisFullCode;
    public String sAsistCode;
    public String sAsisFullCode;
    /** 判断是否已经绑定微信 T：已绑定 , F：没绑定*/
    public int iBindWeiXin;
    /**
     * UserLevel is a String while iUserLevel is an int; they are separate fields and nothing in
     * this class keeps them in step.
     */
    public String UserLevel;
    public String sIDType;
    public String sIDCard;
    public String sLinkman;
    public boolean bIsDeleted;
    public int iType;

}
