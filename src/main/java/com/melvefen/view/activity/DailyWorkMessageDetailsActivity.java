/*
 * Shows one day's construction log: header texts and a list of work items come from Intent extras,
 * and the rest comes from a GET request keyed by the "id" extra. The response fills the progress
 * texts and a head count for each worker kind, and it builds three-column image grids for visa
 * photos and work photos. Tapping an image opens a full-screen preview of that grid. The cut
 * button turns the content view into a bitmap and opens a dialog to share it or save it on the
 * device.
 */
package com.melvefen.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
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

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyWorkMessageDetailsActivity extends RootActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: initView assigns workThings and both RecyclerView fields, which
        // initWorkThingsView and the network callback in initData later use without null checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_work_details);
        initView();
        initWorkThingsView();
        initData();
        MelveFenUtils.initPermission(this);
    }

    /**
     * Container that gets one inflated row per entry of the "workThings" extra.
     */
    LinearLayout workThings;

    @SuppressLint("SetTextI18n")
    private void initView() {
        findViewById(R.id.daily_work_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.daily_work_cut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is captured at tap time, so it holds whatever the network response
                // has filled in by then.
                showShareDialog(MelveFenUtils.shotScrollView(findViewById(R.id.daily_content)));
            }
        });

        ((TextView) findViewById(R.id.title_bar_name)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("name") + "施工日志");

        ((TextView) findViewById(R.id.daily_name)).setText("竣工日期: " + getIntent().getStringExtra("endTime"));
        ((TextView) findViewById(R.id.daily_day)).setText("进场日期: " + getIntent().getStringExtra("time"));

        // These must be assigned here, before initData's callback can run, because the callback
        // configures both grids directly.
        workVisaRcv = findViewById(R.id.today_deco_visa_rcv);
        workPhotoRcv = findViewById(R.id.work_photo);
        workThings = findViewById(R.id.add_work_things);

    }

    @SuppressLint("SetTextI18n")
    private void initWorkThingsView() {
        try {
            // The extra is a JSON object whose "list" array holds objects with "sortname" and
            // "content". A missing or empty extra adds no rows.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("workThings"))) {
                JSONObject workThingsObject = new JSONObject(getIntent().getStringExtra("workThings"));
                JSONArray list = workThingsObject.getJSONArray("list");
                for (int j = 0; j < list.length(); j++) {
                    JSONObject obj = list.getJSONObject(j);
                    // Each row shows "sortname:" as its title, so an entry with sortname "X" and
                    // content "Y" shows "X:" and "Y". A malformed entry throws, and rows added
                    // before it remain.
                    View view = LayoutInflater.from(this).inflate(R.layout.item_work_things, null);
                    ((TextView) view.findViewById(R.id.work_things_title)).setText(obj.getString("sortname") + ":");
                    ((TextView) view.findViewById(R.id.work_things_content)).setText(obj.getString("content"));
                    workThings.addView(view);
                }
            }
        } catch (JSONException e) {
            // Parse failures are only logged, and the container keeps any rows already added.
            e.printStackTrace();
        }
    }

    /**
     * Grid of work photos, filled from the response's "detail" array.
     */
    RecyclerView workPhotoRcv;

    RecyclerView workVisaRcv;
    /**
     * Image URLs backing the two grid adapters, in response order. They are created in initData
     * before the request, so the adapters share these same instances.
     */
    List<String> visapicList;
    List<String> workPhotoList;

    private void initData() {
        visapicList = new ArrayList<>();
        workPhotoList = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        // The request is tagged with this activity and sends only the "id" extra.
        OkHttpUtils
                .get()
                .url(BaseApi.GET_DAY_MESSAGE)
                .tag(this)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure nothing is filled in, so every response-driven view keeps its
                        // layout default.
                        dismissLoadDialog();
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(Call call, String response) {
                        // Both checks must pass: "list" must be non-empty text and "msg" must
                        // equal "success". Any missing key throws JSONException, which skips every
                        // later step.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!TextUtils.isEmpty(jsonObject.getString("list"))) {
                                if (jsonObject.getString("msg").equals("success")) {
                                    JSONObject obj = jsonObject.getJSONObject("list");

                                    ((TextView) findViewById(R.id.daily_true)).setText("实际施工: 施工第" + obj.getInt("days") + "天");
                                    ((TextView) findViewById(R.id.daily_speed)).setText("施工进度: " + obj.getInt("speed") + "%");
                                    ((TextView) findViewById(R.id.today_things)).setText(obj.getString("info1"));
                                    ((TextView) findViewById(R.id.tomorrow_things)).setText(obj.getString("info2"));
                                    ((TextView) findViewById(R.id.other_question)).setText(obj.getString("question"));

                                    // Each entry in kind_num sets its own kind label and adds to
                                    // the total. For example, entries with num "2" and "3" give a
                                    // total of 5. A kind that whoIsKind does not know still counts
                                    // toward the total.
                                    if (!TextUtils.isEmpty(obj.getString("kind_num"))) {
                                        JSONArray kindArray = obj.getJSONArray("kind_num");
                                        int human = 0;
                                        for (int i = 0; i < kindArray.length(); i++) {
                                            JSONObject kindObj = kindArray.getJSONObject(i);

                                            String kind = kindObj.getString("kind");
                                            String num = kindObj.getString("num");

                                            whoIsKind(kind, num);

                                            // The num text must be a decimal integer, because the
                                            // sum is taken with Integer.parseInt.
                                            human += Integer.parseInt(num);
                                        }
                                        ((TextView) findViewById(R.id.work_man_num)).setText("合计：" + human + "人");
                                    }

                                    ((TextView) findViewById(R.id.today_deco_visa)).setText(obj.getString("visa"));

                                    // An empty visapic hides the visa grid entirely. Otherwise the
                                    // URLs are shown three per row.
                                    if (TextUtils.isEmpty(obj.getString("visapic"))) {
                                        workVisaRcv.setVisibility(View.GONE);
                                    } else {
                                        JSONArray jsonArray = obj.getJSONArray("visapic");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            visapicList.add(jsonArray.getString(i));
                                        }

                                        PicAdapter visaAdapter = new PicAdapter(R.layout.item_daily_pic_details, visapicList);
                                        workVisaRcv.setLayoutManager(new GridLayoutManager(DailyWorkMessageDetailsActivity.this, 3));
                                        workVisaRcv.setAdapter(visaAdapter);

                                        // The preview list is built once, in the same order as
                                        // visapicList, so the tapped adapter position indexes the
                                        // same image in the preview.
                                        List<LocalMedia> localMediaList = new ArrayList<>();
                                        for (int j = 0; j < visapicList.size(); j++) {
                                            LocalMedia media = new LocalMedia();
                                            media.setPath(visapicList.get(j));
                                            localMediaList.add(media);
                                        }

                                        visaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                                PictureSelector.create(DailyWorkMessageDetailsActivity.this)
                                                        .themeStyle(R.style.picture_white_style)//设置主题风格
                                                        .openExternalPreview(position, Constant.SAVE_PATH, localMediaList);
                                            }
                                        });
                                    }

                                    // Work photos get the same grid and preview setup as visas,
                                    // but an empty "detail" leaves the grid visible with no items.
                                    if (!TextUtils.isEmpty(obj.getString("detail"))) {
                                        JSONArray jsonArray = obj.getJSONArray("detail");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            workPhotoList.add(jsonArray.getString(i));
                                        }

                                        PicAdapter workPhotoAdapter = new PicAdapter(R.layout.item_daily_pic_details, workPhotoList);
                                        workPhotoRcv.setLayoutManager(new GridLayoutManager(DailyWorkMessageDetailsActivity.this, 3));
                                        workPhotoRcv.setAdapter(workPhotoAdapter);

                                        List<LocalMedia> localMediaList = new ArrayList<>();
                                        for (int j = 0; j < workPhotoList.size(); j++) {
                                            LocalMedia media = new LocalMedia();
                                            media.setPath(workPhotoList.get(j));
                                            localMediaList.add(media);
                                        }

                                        workPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                                PictureSelector.create(DailyWorkMessageDetailsActivity.this)
                                                        .themeStyle(R.style.picture_white_style)//设置主题风格
                                                        .openExternalPreview(position, Constant.SAVE_PATH, localMediaList);
                                            }
                                        });
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // Parse errors are only logged. Fields set before the failing key keep
                            // their new text.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Maps each of the eleven known kind labels to one of word_1 to word_11 and shows the count
     * followed by the person unit. Unmatched kinds change nothing.
     */
    @SuppressLint("SetTextI18n")
    private void whoIsKind(String kind, String num) {
        switch (kind) {
            case "小工":
                ((TextView) findViewById(R.id.word_1)).setText(num + "人");
                break;
            case "油工":
                ((TextView) findViewById(R.id.word_2)).setText(num + "人");
                break;
            case "木工":
                ((TextView) findViewById(R.id.word_3)).setText(num + "人");
                break;
            case "电工":
                ((TextView) findViewById(R.id.word_4)).setText(num + "人");
                break;
            case "瓦工":
                ((TextView) findViewById(R.id.word_5)).setText(num + "人");
                break;
            case "保洁":
                ((TextView) findViewById(R.id.word_6)).setText(num + "人");
                break;
            case "拆除人员":
                ((TextView) findViewById(R.id.word_7)).setText(num + "人");
                break;
            case "现场管理":
                ((TextView) findViewById(R.id.word_8)).setText(num + "人");
                break;
            case "安全员":
                ((TextView) findViewById(R.id.word_9)).setText(num + "人");
                break;
            case "弱电":
                ((TextView) findViewById(R.id.word_10)).setText(num + "人");
                break;
            case "空调":
                ((TextView) findViewById(R.id.word_11)).setText(num + "人");
                break;
        }
    }

    /**
     * Each item is an image URL, which Glide loads into details_img while skipping the memory
     * cache.
     */
    class PicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        PicAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            Glide.with(DailyWorkMessageDetailsActivity.this).load(item).apply(new RequestOptions().skipMemoryCache(true)).into((ImageView) helper.getView(R.id.details_img));
        }
    }

    /**
     * Builds a plain dialog that previews the captured bitmap and offers three actions. Each
     * action dismisses the dialog after it runs.
     */
    private void showShareDialog(final Bitmap bitmap) {
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_share_cut, null);

        Glide.with(this).load(bitmap).into((ImageView) view.findViewById(R.id.cut_img));

        view.findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two WeChat buttons differ only in the final int passed to shareBitmap.
                WxShareUtils.shareBitmap(DailyWorkMessageDetailsActivity.this, bitmap, 0);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.wechat2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxShareUtils.shareBitmap(DailyWorkMessageDetailsActivity.this, bitmap, 1);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is the "title" extra with every "/" removed, so the title cannot
                // add directory levels. For example, "A/B" becomes "AB" followed by the report
                // suffix.
                String name = getIntent().getStringExtra("title").replaceAll("/","") + "日报";
                MelveFenUtils.saveBitmapToSdCard(DailyWorkMessageDetailsActivity.this, bitmap, name);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // The view is attached before show so the dialog opens with its content.
        dialog.setContentView(view);
        dialog.show();
    }
}
