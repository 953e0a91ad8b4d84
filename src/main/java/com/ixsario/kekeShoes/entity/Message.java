/*
 * Message record; bState is a boolean but bIsDeleted is a String, so the two flags are read
 * differently.
 */
package com.ixsario.kekeShoes.entity;

public class Message {

	public int ID;
	public String sTitle;
	public String sMessageType;
	public String sContent;
	public String sPCLink;
	public String sMobileLink;
	public String dInsertTime;
	public int iSenderID;
	public String sSender;
	public int iClientID;
	public String sReceiver;
	public boolean bState;
	public String dDeleteTime;
	public String bIsDeleted;
	public int iRelateID;

	
	
}
