/*
 * Builds the profile tab: the stored user name and avatar, a login or logout button, and tiles for
 * work status, work video, a phone call and password change. initData reads MMKV and sets the
 * status bar look. It runs on lazy load and on every resume, so returning from the login screen
 * refreshes the tab. Confirming logout clears the stored user keys and the EZOpenSDK session. The
 * tiles other than the call button open their screens only while isLogin is true and otherwise go
 * to login.
 */
package com.melvefen.view.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvefen.R;
import com.melvefen.common.Constant;
import com.melvefen.common.RootLazyFragment;
import com.melvefen.utils.MelveFenUtils;
import com.melvefen.view.activity.ChangePasswordActivity;
import com.melvefen.view.activity.LoginActivity;
import com.melvefen.view.activity.WorkStatusListActivity;
import com.melvefen.view.activity.WorkVideoListActivity;
import com.tencent.mmkv.MMKV;
import com.videogo.openapi.EZOpenSDK;

public class MineFragment extends RootLazyFragment implements View.OnClickListener {

    RelativeLayout work_status, work_video, call_us, change_password;
    TextView login_out, userName;
    ImageView headImg;
    /**
     * Set in initData and reused by the logout handler. Logout can only be confirmed while isLogin
     * is true, which initData sets after assigning this field.
     */
    MMKV mmkv;

    @Override
    protected View initView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.fragment_mine, null);
        work_status = view.findViewById(R.id.work_status_btn);
        work_video = view.findViewById(R.id.work_video_btn);
        call_us = view.findViewById(R.id.call_us_btn);
        change_password = view.findViewById(R.id.change_password_btn);
        userName = view.findViewById(R.id.mine_username);
        login_out = view.findViewById(R.id.mine_login_btn);
        headImg = view.findViewById(R.id.headImg);
        login_out.setOnClickListener(this);
        work_status.setOnClickListener(this);
        work_video.setOnClickListener(this);
        call_us.setOnClickListener(this);
        change_password.setOnClickListener(this);
        return view;
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        //状态栏白色字体
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        mmkv = MMKV.defaultMMKV();
        String name = mmkv.decodeString(Constant.USER_NAME, null);
        // Only a non-empty name switches the tab to the logged-in look. With no name, the button,
        // the name text and isLogin keep their current values.
        if (!TextUtils.isEmpty(name)) {
            login_out.setText("退出登录");
            login_out.setBackgroundColor(getResources().getColor(R.color.login_blue));
            userName.setText(name);
            isLogin = true;
        }
        //获取头像
        if (TextUtils.isEmpty(mmkv.decodeString(Constant.USER_HEAD_IMG))) {
            Glide.with(this).load(R.drawable.head_img).into(headImg);
        } else {
            Glide.with(this).asDrawable().load(mmkv.decodeString(Constant.USER_HEAD_IMG)).apply(new RequestOptions().skipMemoryCache(true)).into(headImg);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //登录退出按钮
            case R.id.mine_login_btn:
                // When logged in, the button asks for confirmation before logging out. When logged
                // out, it opens LoginActivity directly rather than calling jumpToLogin.
                if (isLogin) {
                    new AlertDialog.Builder(mContext).setTitle("是否退出登录？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Resets the views to the guest look, then removes the four
                                    // stored user keys. Removing USER_NAME makes the home tab read
                                    // the user as logged out on its next resume.
                                    login_out.setText("登录");
                                    login_out.setBackgroundColor(getResources().getColor(R.color.buttonBlue));
                                    userName.setText("Guest");
                                    Glide.with(mContext).load(R.drawable.head_img).into(headImg);
                                    mmkv.remove(Constant.USER_HEAD_IMG).apply();
                                    mmkv.remove(Constant.USER_ID).apply();
                                    mmkv.remove(Constant.USER_ROLE).apply();
                                    mmkv.remove(Constant.USER_NAME).apply();
                                    // Also ends the EZOpenSDK session, so the SDK does not keep
                                    // the old account signed in.
                                    EZOpenSDK.getInstance().logout();
                                    // Setting the flag last means later taps on the guarded tiles
                                    // go to login until initData finds a stored name again.
                                    isLogin = false;
                                }
                            }).setNegativeButton("取消", null).show();
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
            //工作阶段
            case R.id.work_status_btn:
                if (isLogin) {
                    startActivity(new Intent(getContext(), WorkStatusListActivity.class));
                } else {
                    jumpToLogin();
                }
                break;
            //工作视频
            case R.id.work_video_btn:
                if (isLogin) {
                    startActivity(new Intent(getContext(), WorkVideoListActivity.class));
                } else {
                    jumpToLogin();
                }
                break;
            //电话咨询
            case R.id.call_us_btn:
                // Calls a fixed service number; this tile needs no login.
                MelveFenUtils.callPhone(mContext, "4001234567");
                break;
            //修改密码
            case R.id.change_password_btn:
                if (isLogin){
                    startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                }else {
                    jumpToLogin();
                }
                break;
        }

    }
}
