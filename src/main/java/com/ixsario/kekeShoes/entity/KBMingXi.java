/*
 * Account-detail row whose five fields, the transaction amount included, are all strings.
 */
package com.ixsario.kekeShoes.entity;

public class KBMingXi {

    /** 账户明细ID  */
    public String ID ;
    /** 账号明细时间 */
    public String mxTime ;
    /** 账号明细用户登录名 */
    public String mxYongHu ;
    /** 账号明细备注 */
    public String mxBeiZhu;
    /** 账号明细交易金额  */
    public String mxPrice ;
}
