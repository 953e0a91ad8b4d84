/*
 * Category record with a parent ID, an ordering value and flags that all default to false on
 * construction.
 */
package com.ixsario.kekeShoes.entity;

public class GoodClass {
    public int ID;
    public String sCategoryName;
    public int iPID;
    public int iOrder;
    public boolean bIsDeleted;
    public String sAddTime;
    public boolean bHalf;
    public boolean hasChild;
    public boolean bIsChk;
}
