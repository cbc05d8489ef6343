/*
 * Holder with setters as well as getters, so it can be filled from JSON or built field by field in
 * code. Three of its fields, accessToken, deviceSerial and validateCode, share their names with
 * the extras PlayActivity reads to start a live view. A missing key leaves its field null.
 */
package com.melvefen.bean;

/**
 * 工地摄像头: one row per device, with what the live view needs.
 */
public class WorkVideoBean {

    private String name;
    private String area;
    private String pic;
    /**
     * device_id has a setter but no getter here, so it can be set through this class but not read
     * back through it.
     */
    private String device_id;
    private String dname;
    /**
     * This has the same name as the extra that PlayActivity passes to the SDK before it creates
     * the player.
     */
    private String accessToken;
    private String deviceSerial;
    private String validateCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }
}
