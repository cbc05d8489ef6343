/*
 * Builds the home tab. It inflates the layout, wires five tiles to one click handler and reads the
 * login state from the user name stored in MMKV. Its lazy load shows a loading dialog and, when
 * the network is up, fetches the banner list. Only a successful banner response starts the company
 * request, so the two calls run one after the other. The company response fills the shared
 * imageUrl, firstText and secondText fields, which the company tile later passes to
 * CompanyMsgActivity. The login flag is read again on each resume and checked by the video tile.
 */
package com.melvefen.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvefen.R;
import com.melvefen.common.BaseApi;
import com.melvefen.common.Constant;
import com.melvefen.common.RootLazyFragment;
import com.melvefen.utils.GlideImageLoader;
import com.melvefen.utils.MelveFenUtils;
import com.melvefen.view.activity.CompanyMsgActivity;
import com.melvefen.view.activity.FreeOfferActivity;
import com.melvefen.view.activity.Order588Activity;
import com.melvefen.view.activity.WebViewActivity;
import com.melvefen.view.activity.WorkVideoListActivity;
import com.tencent.mmkv.MMKV;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends RootLazyFragment implements View.OnClickListener {

    private Banner banner;
    /**
     * Rebuilt on each banner request and given to the banner as its image source, one URL for each
     * entry of the response list.
     */
    private List<String> bannerImages;
    /**
     * Five tiles share this fragment as click listener; onClick tells them apart by view id.
     */
    LinearLayout freeOffer, order588, decoMsg, workVideo,companyMsg;
    ImageView companyImgMsg;
    TextView companyTextMsg,companyTextMsg2;

    @Override
    protected View initView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.fragment_home, null);
        banner = view.findViewById(R.id.home_banner);
        freeOffer = view.findViewById(R.id.home_free_offer);
        order588 = view.findViewById(R.id.home_order_588);
        decoMsg = view.findViewById(R.id.home_deco_msg);
        workVideo = view.findViewById(R.id.home_work_video);
        companyMsg = view.findViewById(R.id.company_msg);
        companyImgMsg = view.findViewById(R.id.company_img_msg);
        companyTextMsg = view.findViewById(R.id.company_text_msg);
        companyTextMsg2 = view.findViewById(R.id.company_text_msg_2);
        freeOffer.setOnClickListener(this);
        order588.setOnClickListener(this);
        decoMsg.setOnClickListener(this);
        workVideo.setOnClickListener(this);
        companyMsg.setOnClickListener(this);
        //未登录的情况判断
        isLogin = !TextUtils.isEmpty(MMKV.defaultMMKV().decodeString(Constant.USER_NAME, null));
        //这里拿到状态栏view，将其高度设为状态栏高度
        View status_bar_view = view.findViewById(R.id.view_status_bar);
        // The placeholder view gets the height of the status bar and full width, which keeps that
        // strip at the top of the layout free.
        ViewGroup.LayoutParams layoutParams = status_bar_view.getLayoutParams();
        layoutParams.height = MelveFenUtils.getStatusBarHeight(mContext);//获取状态栏高度
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        status_bar_view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Login is read again on every resume so that a login or logout done on another screen applies
     * before the next tile click. The light-status-bar flag replaces all other system UI flags and
     * gives dark status bar icons. MineFragment clears the flags on its own resume, so each tab
     * restores its own look.
     */
    @Override
    public void onResume() {
        super.onResume();
        //判断登录
        isLogin = !TextUtils.isEmpty(MMKV.defaultMMKV().decodeString(Constant.USER_NAME, null));
        //状态栏黑色字体
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void onClick(View view) {
        // The tiles have different guards. The order and free-design tiles open at once, the news
        // tile needs a network connection, the video tile needs login, and the company tile opens
        // only after company data has loaded.
        switch (view.getId()) {
            //在线下单
            case R.id.home_order_588:
                    startActivity(new Intent(mContext, Order588Activity.class));
                break;
            //免费设计
            case R.id.home_free_offer:
                    startActivity(new Intent(mContext, FreeOfferActivity.class));
                break;
            //装修资讯
            case R.id.home_deco_msg:
                if (MelveFenUtils.isOpenNetWork(mContext)){
                    startActivity(new Intent(mContext , WebViewActivity.class));
                }else{
                    showToast("请检查网络");
                }
                break;
            //工作视频
            case R.id.home_work_video:
                // isLogin is set from the stored user name in initView and again in onResume, so a
                // login done elsewhere counts here after this tab resumes.
                if (isLogin){
                    startActivity(new Intent(mContext, WorkVideoListActivity.class));
                }else{
                    jumpToLogin();
                }
                break;
            case R.id.company_msg:
                // secondText stays null until a company response has been parsed, so taps before
                // then, or after a failed load, do nothing.
                if (!TextUtils.isEmpty(secondText)){
                    Intent intent = new Intent(mContext, CompanyMsgActivity.class);
                    intent.putExtra("first", firstText);
                    intent.putExtra("second", secondText);
                    intent.putExtra("imageUrl", imageUrl);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Written by the company response handler and read by the company tile's click. All three stay
     * null until that response succeeds.
     */
    String imageUrl, firstText, secondText;
    private void initCompanyData(){
        // The request is tagged with this fragment, so OkHttpUtils can cancel it by that tag.
        OkHttpUtils.get().tag(this).url(BaseApi.GET_COMPANY_MSG).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                showToast(Constant.ERROR_MSG);
                dismissLoadDialog();
            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any msg other than success shows the error toast. A missing msg or list key
                    // throws JSONException, and the catch only prints the stack trace.
                    if (jsonObject.getString("msg").equals("success")){
                        JSONArray jsonList = jsonObject.getJSONArray("list");
                        // Only the first entry of the list is used for the company block.
                        JSONObject company = jsonList.getJSONObject(0);
                        imageUrl = company.getString("web_pic");
                        // The memory cache is skipped, so the image is not reused from memory.
                        Glide.with(mContext).asDrawable().apply(new RequestOptions().skipMemoryCache(true)).load(imageUrl).into(companyImgMsg);
                        String text = company.getString("info");
                        // The first sentence runs up to and including the first 。. For "A。B。C",
                        // indexOf gives 1, so firstText is "A。" and the remainder, with a line
                        // break added after each 。, becomes "B。\nC".
                        firstText = text.substring(0 , text.indexOf("。")+1);
                        companyTextMsg.setText(firstText);
                        secondText = text.replace(firstText , "").replaceAll("。", "。\n");
                        companyTextMsg2.setText(secondText);
                    }else {
                        showToast(Constant.ERROR_MSG);
                    }
                    dismissLoadDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化轮播图数据
     */
    private void initBannerData() {
        // A new list is made on each call, so a repeated lazy load does not append URLs to the
        // previous set.
        bannerImages = new ArrayList<>();
        OkHttpUtils.get().tag(this).url(BaseApi.BANNER_LIST).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                showToast(Constant.ERROR_MSG);
                dismissLoadDialog();
            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("msg").equals("success")){
                        JSONArray jsonList = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonList.length(); i++) {
                            JSONObject json = jsonList.getJSONObject(i);
                            bannerImages.add(json.getString("logo_ad_pic"));
                        }
                        // The captions are three fixed identical strings, set however many images
                        // arrived.
                        List<String> bannerTitles = new ArrayList<>();
                        bannerTitles.add("专注个性化办公空间设计装修");
                        bannerTitles.add("专注个性化办公空间设计装修");
                        bannerTitles.add("专注个性化办公空间设计装修");
                        // Images, indicator style, captions and the Glide loader must all be set
                        // before start() begins the carousel.
                        banner.setImages(bannerImages)
                                .setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE)
                                .setBannerTitles(bannerTitles)
                                .setImageLoader(new GlideImageLoader())
                                .start();
                        // The company request starts only after the banner has been set up from a
                        // successful response. A failed or non-success banner response skips it.
                        initCompanyData();
                    }
                    // The dialog closes here without waiting for the company response, whose
                    // handlers call dismissLoadDialog again.
                    dismissLoadDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadDialog();
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // The dialog opens before the network check, so the offline branch must close it again
        // before it shows the toast.
        showLoadDialog();
        if (MelveFenUtils.isOpenNetWork(mContext)){
            initBannerData();
        }else{
            dismissLoadDialog();
            showToast("请检查网络");
        }
    }
}
