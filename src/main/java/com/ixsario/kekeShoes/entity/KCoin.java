/*
 * KCoin record with int IDs, type and count, and string time, name and remark.
 */
package com.ixsario.kekeShoes.entity;

public class KCoin {
    public int ID;
    public int iClientId;
    public int iType;
    public int iCount;
    public String dApplyTime;
    public String sName;
    public String sRemark;
}
