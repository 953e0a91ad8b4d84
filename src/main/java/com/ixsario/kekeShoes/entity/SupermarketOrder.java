/*
 * Order summary holding an order number, order and pay states, and its goods.
 */
package com.ixsario.kekeShoes.entity;

import java.util.ArrayList;
import java.util.List;

public class SupermarketOrder {
    public String ID;
    public String orderNum;
    public int orderState;
    public String payState;

    /**
     * Starts as an empty ArrayList, so items can be added to a new object without a null check.
     */
    public List<Good> goods = new ArrayList<Good>();

}
