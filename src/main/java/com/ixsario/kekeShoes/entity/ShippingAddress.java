/*
 * Shipping address record with mobile and landline numbers, region fields, and default and deleted
 * flags that are both false on construction.
 */
package com.ixsario.kekeShoes.entity;

public class ShippingAddress {

    public int ID;
    public String sName;
    public String sMobilePhone;
    public String sTelPhone;
    public String sEmail;
    public String sPostCode;
    public String sProvince;
    public String sCity;
    public String sRegion;
    public String sAddress;
    public String iClientID;
    public boolean bIsDefault;
    public String dInsertTime;
    public String dEditTime;
    public boolean bIsDeleted;

}
