/*
 * Read-only holder filled by field name from JSON; a missing key leaves id at 0 and the strings
 * null.
 */
package com.melvefen.bean;

/**
 * 案例或工地列表的一行, filled by Gson from the server's list entries.
 */
public class DemoWorkBean {

    private int id;
    private String title;
    private String name;
    private String area;
    private String pic;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getArea() {
        return area;
    }

    public String getPic() {
        return pic;
    }
}
