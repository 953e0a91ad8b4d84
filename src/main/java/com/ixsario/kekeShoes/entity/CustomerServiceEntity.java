/*
 * Public-field record for one customer-service contact; iOrder is typed as String here.
 */
package com.ixsario.kekeShoes.entity;

/**
 * 
 * 客服服务类
 *
 */
public class CustomerServiceEntity {
	public int ID;
	public String sIDKEY;
	public String iOrder;
	public String sName;
	public String sQQ;
	public boolean bIsDeleted;
}
