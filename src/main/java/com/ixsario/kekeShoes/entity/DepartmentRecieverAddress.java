/*
 * Address entry with an Integer, an address string and a person string, reached only through
 * getters and setters.
 */
package com.ixsario.kekeShoes.entity;

/**
 * 收货地址实体类
 */
public class DepartmentRecieverAddress {
    /**
     * Boxed Integer, so it stays null until set, and unboxing a null getter result into an int
     * throws NullPointerException.
     */
    private Integer Img_reciever_address;
    private String tv_reciever_address;
    private String tv_reciever_person;

    public Integer getImg_reciever_address() {
        return Img_reciever_address;
    }

    /**
     * Needs no this. prefix because the parameter name differs from the field only in the case of
     * its first letter.
     */
    public void setImg_reciever_address(Integer img_reciever_address) {
        Img_reciever_address = img_reciever_address;
    }

    public String getTv_reciever_address() {
        return tv_reciever_address;
    }

    public void setTv_reciever_address(String tv_reciever_address) {
        this.tv_reciever_address = tv_reciever_address;
    }

    public String getTv_reciever_person() {
        return tv_reciever_person;
    }

    public void setTv_reciever_person(String tv_reciever_person) {
        this.tv_reciever_person = tv_reciever_person;
    }
}
