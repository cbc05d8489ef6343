/*
 * Every endpoint is built once, when the class is loaded, by appending a path to BASE_URL. A
 * change to the system property after that point does not reach these constants. All paths start
 * with a slash, so BASE_URL must not end with one.
 */
package com.melvefen.common;

/**
 * 服务器接口地址. The base address is the system property "melvefen.server", so runs and tests
 * point the app at the server on this machine.
 */
public class BaseApi {

    /**
     * The second argument is used only when the property is unset.
     */
    public static final String BASE_URL = System.getProperty("melvefen.server", "http://127.0.0.1:8090");

    //装修资讯页面
    public static final String DECO_NEWS = BASE_URL + "/news.html";

    //账户
    public static final String LOGIN_ADDRESS = BASE_URL + "/api/login";
    public static final String JOIN_IN = BASE_URL + "/api/join";
    public static final String GET_CODE = BASE_URL + "/api/code";
    public static final String CHANGE_PASSWORD = BASE_URL + "/api/password";

    //首页、报价、案例、帮助
    public static final String GET_OFFER = BASE_URL + "/api/offer";
    public static final String BANNER_LIST = BASE_URL + "/api/banner";
    public static final String GET_COMPANY_MSG = BASE_URL + "/api/company";
    public static final String DEMO_LIST = BASE_URL + "/api/demo/list";
    public static final String DEMO_DETAILS = BASE_URL + "/api/demo/details";
    public static final String HELP_DATA = BASE_URL + "/api/help";

    //工地、日报
    public static final String WORK_STATUS_LIST = BASE_URL + "/api/work/list";
    /**
     * Search sits beside list under /api/work, just as video search sits beside the video list.
     */
    public static final String WORK_STATUS_SEARCH = BASE_URL + "/api/work/search";
    public static final String GET_WORK_DETAILS = BASE_URL + "/api/work/details";
    public static final String GET_WORK_MESSAGE = BASE_URL + "/api/work/things";
    public static final String GET_DAILY_LIST = BASE_URL + "/api/daily/list";
    public static final String GET_DAY_MESSAGE = BASE_URL + "/api/daily/details";
    public static final String PUT_DAY_MESSAGE = BASE_URL + "/api/daily/put";
    public static final String DELETE_DAILY = BASE_URL + "/api/daily/delete";
    public static final String UPLOAD_FILE = BASE_URL + "/api/upload";

    //工作视频
    public static final String WORK_VIDEO_LIST = BASE_URL + "/api/video/list";
    public static final String WORK_VIDEO_SEARCH = BASE_URL + "/api/video/search";
}
