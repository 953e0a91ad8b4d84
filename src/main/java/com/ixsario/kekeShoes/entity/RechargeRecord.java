package com.ixsario.kekeShoes.entity;

/**
 * 账户充值记录
 */
public class RechargeRecord {

    /**
     * A float holds about seven significant digits, so 123456.78 is already at the edge of exact
     * display.
     */
    public float dPrice ; //	充值金额
    public int iClientID ; //	充值客户ID
    public int iUserID ; //	后台用户ID
    public String sName ; //	客户登录名
    public String sUserName ; //	客户姓名
    public int iMethod ; //	充值方式 1:线上，2：线下
    public String dRechargeTime ; //	充值时间
    public String sBusinessFlowingNumber ; //	业务流水号
    public String dAfterPrice ; //	更新后价格
    public String dBeforePrice ; //	之前价格
    public String dChangeTime ; //	更新时间
    /**
     * iState and iMethod read 0 until set, which is outside the listed codes.
     */
    public int iState ; //	充值状态 1：待审核 2 ：通过 3：拒绝
    public String sRemark ; //	客户备注
    public boolean bIsDeleted ; //	是否删除 T：是 F：否
    public String sPhone;//用户绑定的注册手机号
    public String sNumber;//扩展表的userID
    public int iSource;//发起来源（1：网站，2：APP）
    public String dRechargeTime_Start;
    public String dRechargeTime_End;

    public int ID ;

    public String sLoginName; //	客户登陆名

    public int iUpdPayType ; //	充值方式 1：平台，2：微信，3：支付宝

    public String dCheckTime; //	审核时间
    public String dChecker; //	审核人
    public String sMethod; //	充值方式


}
