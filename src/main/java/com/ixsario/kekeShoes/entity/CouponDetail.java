/*
 * Coupon record with an sNO field, but no used flag, state or picture, unlike Coupon.
 */
package com.ixsario.kekeShoes.entity;

public class CouponDetail
{
	public int ID;

	public String sName;
	public String sNO;
	public double dNominalValue;
	public double dRequiredMinPrice;
	public String dStartTime;
	public String dEndTime;

}
