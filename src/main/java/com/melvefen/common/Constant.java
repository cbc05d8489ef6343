package com.melvefen.common;

import android.os.Environment;

/**
 * 常量: the MMKV keys of the login, the preview download folder and the network-failure toast.
 */
public class Constant {

    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_ROLE = "user_role";
    public static final String USER_HEAD_IMG = "user_head_img";

    public static final String SAVE_PATH = Environment.getExternalStorageDirectory() + "/MelveFen/download/";

    public static final String ERROR_MSG = "网络连接失败，请稍后重试";
}
