package com.ixsario.kekeShoes.entity;

/**
 * 我的收益  ---> 代理下级
 */
public class MyIncomeUser {
    /** 大众用户表ID */
    public String ID;
    /** 用户邀请人id */
    public String iInviteid;
    /** 上级名字 */
    public String sParentName;
    /** 用户ID */
    public String sLoginName;
    /** 电话号码 */
    public String sPhone;
    /** 等级 */
    public String Level;
}
