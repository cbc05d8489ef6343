/*
 * Shows a single showcase project as a vertical list: a header view carries the cover image and
 * descriptive texts, and the items below it are the project's detail images. A GET request keyed
 * by the "id" extra fills both, with a loading dialog shown while it runs. The window draws under
 * a translucent status bar, and a spacer in the header keeps its content below the bar. The share
 * icon opens a bottom sheet that shares a fixed web page to WeChat.
 */
package com.melvefen.view.activity;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvefen.R;
import com.melvefen.common.BaseApi;
import com.melvefen.common.Constant;
import com.melvefen.common.RootActivity;
import com.melvefen.utils.MelveFenUtils;
import com.melvefen.utils.WxShareUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoDetailsActivity extends RootActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run first because initHeadView sets the adapter on the recyclerView it
        // assigns, and initData's callback then fills that adapter and the header fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_details);
        // The layout draws under the status bar, which the status bar spacer in initHeadView
        // offsets.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initView();
        initHeadView();
        initData();
    }

    RecyclerView recyclerView;

    private void initView() {
        recyclerView = findViewById(R.id.demo_details_list);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Header view and its children, which stay blank until onResponse fills them.
     */
    View view;
    TextView title;
    ImageView back;
    ImageView share;
    ImageView detailPic;
    TextView name;
    TextView demoType;
    TextView style;
    TextView area;
    TextView time;
    TextView demoDetails;


    @SuppressLint("InflateParams")
    private void initHeadView() {
        // The header is inflated without a parent because the adapter adds it as the list's first
        // row.
        view = LayoutInflater.from(this).inflate(R.layout.headview_demo_details, null);
        back = view.findViewById(R.id.demo_details_back);
        back.setOnClickListener(this);
        share = view.findViewById(R.id.demo_details_share);
        share.setOnClickListener(this);

        title = view.findViewById(R.id.demo_title);
        detailPic = view.findViewById(R.id.demo_details_pic);
        name = view.findViewById(R.id.demo_name);
        demoType = view.findViewById(R.id.demo_type);
        style = view.findViewById(R.id.demo_style);
        area = view.findViewById(R.id.demo_area);
        time = view.findViewById(R.id.demo_time);
        demoDetails = view.findViewById(R.id.demo_msg);

        // The spacer's top margin equals the status bar height, so header content starts just
        // below the translucent bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = MelveFenUtils.getStatusBarHeight(this);
        view.findViewById(R.id.view_status_bar).setLayoutParams(params);

        // Asks for dark status bar icons so they stay visible over light content.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // imageList has not been assigned yet at this point. The detail images reach the adapter
        // later through setNewData in initData's callback.
        imageAdapter = new ImageAdapter(R.layout.item_demo_details, imageList);
        imageAdapter.addHeaderView(view);
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back and share icons register this listener.
        switch (v.getId()) {
            case R.id.demo_details_back:
                finish();
                break;
            case R.id.demo_details_share:
                sharePop();
                break;
        }
    }

    ImageAdapter imageAdapter;
    List<String> imageList;

    private void initData() {
        // This is the list handed to the adapter through setNewData once the response is parsed.
        imageList = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        OkHttpUtils
                .get()
                .tag(this)
                .params(params)
                .url(BaseApi.DEMO_DETAILS)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Hides the loading dialog and shows the shared error message.
                        dismissLoadDialog();
                        showToast(Constant.ERROR_MSG);
                    }

                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call call, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // If "msg" is not "success", no view is filled and no error is shown.
                            if (jsonObject.getString("msg").equals("success")) {
                                JSONObject object = jsonObject.getJSONObject("list");
                                // Each element's string form is added as an image URL, then
                                // setNewData refreshes the rows below the header.
                                if (!TextUtils.isEmpty(object.getString("detail"))) {
                                    JSONArray image = object.getJSONArray("detail");
                                    for (int i = 0; i < image.length(); i++) {
                                        imageList.add(image.get(i).toString());
                                    }
                                    imageAdapter.setNewData(imageList);
                                }
                                // With no cover URL, the bundled background drawable is shown
                                // instead.
                                if (TextUtils.isEmpty(object.getString("pic"))) {
                                    Glide.with(DemoDetailsActivity.this).asDrawable().load(R.drawable.background).apply(new RequestOptions().skipMemoryCache(true)).into(detailPic);
                                } else {
                                    Glide.with(DemoDetailsActivity.this).asDrawable().load(object.getString("pic")).apply(new RequestOptions().skipMemoryCache(true)).into(detailPic);
                                }
                                title.setText(object.getString("title"));
                                name.setText(object.getString("etitle"));
                                style.setText(object.getString("estyle"));
                                demoType.setText(object.getString("nature"));
                                // Units are appended to the raw values, so area "120" shows as
                                // "120㎡" and dateline "60" shows as "60天".
                                area.setText(object.getString("area") + "㎡");
                                time.setText(object.getString("dateline") + "天");
                                demoDetails.setText(object.getString("service"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing key shows the error toast, and views filled before that
                            // key keep their new text.
                            showToast(Constant.ERROR_MSG);
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The loading dialog stays up from just before the request is sent until
                        // onAfter.
                        showLoadDialog();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoadDialog();
                    }
                });
    }

    class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        ImageAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Images are loaded as drawables and skip the memory cache.
            Glide.with(DemoDetailsActivity.this).asDrawable().load(item).apply(new RequestOptions().skipMemoryCache(true)).into((ImageView) helper.getView(R.id.details_img));
        }
    }

    /**
     * Opens a bottom sheet with two WeChat share buttons. Neither button dismisses the sheet.
     */
    private void sharePop() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_share, null);
        view.findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link, title and description are fixed, and the thumbnail is decoded from a
                // resource on every tap. The two buttons differ only in the final int argument.
                WxShareUtils.shareWeb(DemoDetailsActivity.this, "http://www.sample-site.example/a/shigonganli/", "示例装修", "示例装修案例",
                        BitmapFactory.decodeResource(getResources(), R.mipmap.deco), 0);
            }
        });
        view.findViewById(R.id.wechat2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxShareUtils.shareWeb(DemoDetailsActivity.this, "http://www.sample-site.example/a/shigonganli/", "示例装修", "示例装修案例",
                        BitmapFactory.decodeResource(getResources(), R.mipmap.deco), 1);
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are raw pixels, not dp.
        layoutParams.leftMargin = 40;
        layoutParams.rightMargin = 40;
        layoutParams.bottomMargin = 40;
        layoutParams.topMargin = 40;
        // The sheet is a quarter of the screen height, so a 1920 px tall display gives 480 px.
        layoutParams.height = getResources().getDisplayMetrics().heightPixels / 4;
        dialog.setContentView(view, layoutParams);
        // requireNonNull throws if the dialog has no view with the design_bottom_sheet id.
        Objects.requireNonNull(dialog.getDelegate().<View>findViewById(R.id.design_bottom_sheet))
                .setBackgroundColor(getResources().getColor(R.color.transparent));//将底部dialog背景变透明
        dialog.show();
    }
}
