package com.melvefen.bean;

/**
 * 一个工种及其人数, sent in the daily report's kind_num array.
 */
public class kindBean {

    private String name;
    private String num;

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
