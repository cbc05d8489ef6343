/*
 * Fetches help entries when the tab is first loaded and shows each one as a swipeable card page.
 * Each entry's pic, title, etitle and info go into a CardFragment's arguments. Those fragments are
 * collected in a CardFragmentPagerAdapter, which is then given to the ViewPager along with a
 * ShadowTransformer. A network or JSON error hides the pager and shows show_or_not instead. A msg
 * other than "success" leaves the pager without an adapter.
 */
package com.melvefen.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvefen.R;
import com.melvefen.common.BaseApi;
import com.melvefen.common.RootLazyFragment;
import com.melvefen.utils.MelveFenUtils;
import com.melvefen.view.cardFragment.CardFragment;
import com.melvefen.view.cardFragment.CardFragmentPagerAdapter;
import com.melvefen.view.cardFragment.ShadowTransformer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台帮助页面
 */

public class HelpFragment extends RootLazyFragment {

    ViewPager viewPager;
    TextView showOrNot;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, null);
        //设置状态栏占位高度
        ViewGroup.LayoutParams linearParams = view.findViewById(R.id.view_status_bar).getLayoutParams();
        linearParams.height= MelveFenUtils.getStatusBarHeight(mContext);
        linearParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        view.findViewById(R.id.view_status_bar).setLayoutParams(linearParams);

        viewPager = view.findViewById(R.id.help_viewpager);
        showOrNot = view.findViewById(R.id.show_or_not);
        return view;
    }

    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {
        // The only fetch in this fragment, so the cards are built once for each lazy load.
        getHelpData();
    }

    @Override
    public void onResume() {
        super.onResume();
        //状态栏使用深色图标
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static float dpToPixels(int dp, Context context) {
        // Converts dp to pixels by screen density. For example, 2dp at density 3.0 gives 6.0px.
        return dp * (context.getResources().getDisplayMetrics().density);
    }

    private void getHelpData(){
        OkHttpUtils
                .get()
                .tag(mContext)
                .url(BaseApi.HELP_DATA)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed request replaces the pager with the show_or_not view.
                        showOrNot.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(Call call, String response){
                        try {
                            // 获取服务器返回的数据
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getString("msg").equals("success")){
                                JSONArray list = jsonResponse.getJSONArray("list");
                                // The base value passed to the adapter is 2dp, converted to pixels
                                // for this screen.
                                CardFragmentPagerAdapter cardFragmentPagerAdapter = new CardFragmentPagerAdapter(mActivity.getSupportFragmentManager(),
                                        dpToPixels(2, mContext));

                                for(int i=0;i<list.length();i++){
                                    JSONObject helpData = list.getJSONObject(i);
                                    CardFragment fragment = new CardFragment();
                                    Bundle bundle = new Bundle();
                                    // A missing pic, title, etitle or info throws, so no adapter
                                    // is set and show_or_not replaces the pager.
                                    bundle.putString("pic",helpData.getString("pic"));
                                    bundle.putString("title",helpData.getString("title"));
                                    bundle.putString("etitle",helpData.getString("etitle"));
                                    bundle.putString("info",helpData.getString("info"));
                                    fragment.setArguments(bundle);
                                    cardFragmentPagerAdapter.addCardFragment(fragment);
                                }

                                // Built only after every card has been added, from the filled
                                // adapter and the pager.
                                ShadowTransformer fragmentCardShadowTransformer = new ShadowTransformer(viewPager, cardFragmentPagerAdapter);
                                fragmentCardShadowTransformer.enableScaling(true);
                                // The adapter is set once per successful response. An empty list
                                // still sets an adapter with no pages.
                                viewPager.setAdapter(cardFragmentPagerAdapter);
                                viewPager.setPageTransformer(false, fragmentCardShadowTransformer);
                                // Keeps up to 3 pages on each side of the current one alive, so
                                // nearby cards are not rebuilt while swiping.
                                viewPager.setOffscreenPageLimit(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showOrNot.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
