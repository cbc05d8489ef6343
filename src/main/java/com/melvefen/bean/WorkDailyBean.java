/*
 * Read-only holder filled by field name from JSON; a missing key leaves its field at 0 or null.
 */
package com.melvefen.bean;

import java.util.List;

/**
 * 工地日报列表的一行: addtime is the server timestamp, detail the picture URLs.
 */
public class WorkDailyBean {

    private String id;
    private long addtime;
    private int days;
    private int speed;
    /**
     * This is null, not an empty list, when the entry has no detail key.
     */
    private List<String> detail;

    public String getId() {
        return id;
    }

    public long getAddtime() {
        return addtime;
    }

    public int getDays() {
        return days;
    }

    public int getSpeed() {
        return speed;
    }

    public List<String> getDetail() {
        return detail;
    }
}
