/*
 * Flat record for one item; price and order number are strings while buyNum and orderState are
 * ints.
 */
package com.ixsario.kekeShoes.entity;

/**
 * 瀑布流实体类
 */
public class DepartmentStoreStaggered {
    public String ID;
    public String iconUrl;
    public String description;
    public String orderNum;
    public String payState;

    public String price;
    public String standard;
    public int buyNum;
    public int orderState;


}
