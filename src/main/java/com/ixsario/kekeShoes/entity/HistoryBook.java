/*
 * Holds an int id together with a client ID and phone number kept as strings.
 */
package com.ixsario.kekeShoes.entity;

public class HistoryBook{
    public int id;
    public String clientID;
    public String phone;

}
