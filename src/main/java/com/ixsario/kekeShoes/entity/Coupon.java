/*
 * Public-field record for one coupon; start and end times are strings, not date types, and iState
 * defaults to 0.
 */
package com.ixsario.kekeShoes.entity;

public class Coupon{
    public int ID;

    public String sName;
    public double dNominalValue;
    public double dRequiredMinPrice;
    public String dStartTime;
    public String dEndTime;
    public boolean bIsUsed;

    public String sPicture;

    public int iState;

}
