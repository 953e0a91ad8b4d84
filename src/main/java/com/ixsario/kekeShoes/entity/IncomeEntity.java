/*
 * Income detail record in which every field, including IDs, amounts and the payout flag, is a
 * String.
 */
package com.ixsario.kekeShoes.entity;

public class IncomeEntity {

    /** 收益明细表ID */
    public String ID;
    /** 订单表ID */
    public String iOrderId;
    public String sOrderNo;
    /** 订单生成时间 */
    public String dCalcTime;
    /** 订单完成时间 */
    public String dDoTime;
    /** 使用者ID */
    public String iClientId ;
    /** 使用者姓名 */
    public String sName ;
    /** 使用者电话 */
    public String sPhone ;
    /** 订单收益 */
    public String dSalary ;
    /** 打款：1（未打款），-1（已打款）*/
    public String bIsDivide ;
    /** 备注 */
    public String sRemark ;

    /**
     * Price and profit are kept as strings, so any sum or comparison needs parsing first.
     */
    public String dPrice;
    public String dProfit;

    /** 标记是否点击打款 */
    public String iProfitId;

}
