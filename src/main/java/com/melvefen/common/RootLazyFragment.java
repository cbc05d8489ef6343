/*
 * Two flags gate lazyLoad. isViewCreated is set once initView returns, and isLoaded is set just
 * before the first call, so each instance runs lazyLoad at most once. There are two entry points:
 * onActivityCreated handles a fragment that is visible when added, and onHiddenChanged(false)
 * handles one that is shown later. The helper methods cast mActivity to RootActivity, so the host
 * must extend it.
 */
package com.melvefen.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvefen.view.activity.LoginActivity;

/**
 * 懒加载Fragment基类: lazyLoad runs once, the first time the fragment is shown with its view made.
 * The host is MainActivity, which shows one tab at a time by hiding the others.
 */
public abstract class RootLazyFragment extends Fragment {

    protected Context mContext;
    protected FragmentActivity mActivity;
    protected boolean isLogin;
    private boolean isViewCreated;
    private boolean isLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = initView(inflater, container, savedInstanceState);
        // This is set after initView returns, so lazyLoad never runs before the view exists.
        isViewCreated = true;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run by this point, so a fragment that is visible when first
        // added loads here.
        tryLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tryLazyLoad();
        }
    }

    private void tryLazyLoad() {
        if (isViewCreated && !isLoaded && !isHidden()) {
            // The flag is set before the call, so a lazyLoad that changes visibility cannot start
            // a second load.
            isLoaded = true;
            lazyLoad();
        }
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void lazyLoad();

    /**
     * This throws ClassCastException if the host activity does not extend RootActivity.
     */
    public void showToast(String msg) {
        ((RootActivity) mActivity).showToast(msg);
    }

    public void showLoadDialog() {
        ((RootActivity) mActivity).showLoadDialog();
    }

    public void dismissLoadDialog() {
        ((RootActivity) mActivity).dismissLoadDialog();
    }

    public void jumpToLogin() {
        startActivity(new Intent(mContext, LoginActivity.class));
    }
}
