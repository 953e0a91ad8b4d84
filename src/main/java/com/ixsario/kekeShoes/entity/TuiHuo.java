/*
 * Holds a type code, reasons, remarks, supply text and a string ID.
 */
package com.ixsario.kekeShoes.entity;

public class TuiHuo {


    public int iType;
    public String sReasons;
    public String sRemarks;
    public String sSupply;
    public String ID;

}
