/*
 * Shows a paged, searchable list of entries with their devices and starts PlayActivity for the
 * tapped row. initView binds workVideoAdapter to the shared workVideoBeanList, loads the first
 * page and sets a load-more callback that calls initData until the row count reaches counts. The
 * search button attaches a text watcher that clears the rows and searches on each edit; back
 * closes the search and reloads page 1, or finishes the activity. initData's callback acts only on
 * answers whose msg is "success". It maps list pages straight onto WorkVideoBean, while a search
 * answer is expanded into one row per device.
 */
package com.melvefen.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.melvefen.R;
import com.melvefen.bean.WorkVideoBean;
import com.melvefen.common.BaseApi;
import com.melvefen.common.Constant;
import com.melvefen.common.RootActivity;
import com.melvefen.utils.MelveFenUtils;
import com.tencent.mmkv.MMKV;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkVideoListActivity extends RootActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    WorkVideoAdapter workVideoAdapter;
    ImageView backBtn;
    ImageView searchBtn;
    EditText searchEt;
    boolean isLoadMore;
    TextView showOrNot;

    /**
     * The adapter reads this list directly; clears and adds become visible after
     * notifyDataSetChanged.
     */
    List<WorkVideoBean> workVideoBeanList = new ArrayList<>();
    /**
     * pageNum is the last page requested, 0 before the first, so the first list request sends
     * page=1; counts is the "count" from the last list answer and is the row total at which
     * load-more ends.
     */
    int pageNum = 0, counts = 0;
    /**
     * Set by a failed list request, and cleared by the next success or by the load-more step that
     * shows the failure footer.
     */
    boolean isErr = false;
    /** The search box's one watcher while it is open. */
    TextWatcher searchWatcher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_video);
        initView();
        MelveFenUtils.initPermission(this);
    }

    private void initView() {
        recyclerView = findViewById(R.id.video_list);
        backBtn = findViewById(R.id.work_back);
        backBtn.setOnClickListener(this);
        searchBtn = findViewById(R.id.work_find);
        searchBtn.setOnClickListener(this);
        searchEt = findViewById(R.id.search);
        showOrNot = findViewById(R.id.show_or_not);
        workVideoAdapter = new WorkVideoAdapter(R.layout.item_work_video, workVideoBeanList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(workVideoAdapter);
        // Binding lets the adapter manage this RecyclerView's load-more footer.
        workVideoAdapter.bindToRecyclerView(recyclerView);

        workVideoAdapter.setEnableLoadMore(true);
        workVideoAdapter.openLoadAnimation(5);
        // The first page is requested before the load-more listener is attached; its counts value
        // decides whether later pages load.
        initData(false);
        workVideoAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Runs one second after the footer shows. With counts 20 and 16 rows it asks for
                // the next page; at 20 rows it ends the list. While counts is still 0, any row
                // count ends it.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (workVideoBeanList != null && workVideoBeanList.size() >= counts) {
                            workVideoAdapter.loadMoreEnd();
                        } else {
                            // isErr shows the failure footer instead of sending another request,
                            // and steps back so that a tap on it asks for the failed page.
                            if (isErr) {
                                isErr = false;
                                pageNum--;
                                workVideoAdapter.loadMoreFail();
                            } else {
                                initData(false);
                            }
                        }
                    }
                }, 1000);
            }
        }, recyclerView);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.work_back:
                // While the search box is open, back closes it and clears its text, with no search,
                // instead of finishing. The paged list is then loaded again from page 1.
                if (searchEt.getVisibility() == View.VISIBLE){
                    // Removing the watcher before setText("") keeps the clearing from sending a
                    // search with an empty name.
                    searchEt.removeTextChangedListener(searchWatcher);
                    searchEt.setText("");
                    searchEt.setVisibility(View.GONE);
                    searchBtn.setVisibility(View.VISIBLE);
                    // Search answers call no load-more method, so paging is re-enabled here for
                    // the list reloaded from page 1.
                    workVideoAdapter.setEnableLoadMore(true);
                    searchBtn.setClickable(true);
                    workVideoBeanList.clear();
                    pageNum = 0;
                    initData(false);
                }else {
                    finish();
                }
                break;
            case R.id.work_find:
                // searchWatcher is kept so back can remove it; the button is made unclickable
                // below, so one watcher is attached while the box is open.
                searchEt.addTextChangedListener(searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every edit clears the rows and searches with the full current text, so
                        // typing four letters sends four requests.
                        workVideoBeanList.clear();
                        initData(true);
                    }
                });
                searchBtn.setClickable(false);
                searchEt.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initData(final boolean isSearch) {
        // Incremented before the request is built, so the first call sends page=1. Search requests
        // advance it as well, but ask for their first page; back from the search starts the list
        // again.
        pageNum++;
        Map<String, String> map = new HashMap<>();
        Log.i("Avery:WorkVideoListActivity", "uid: " + MMKV.defaultMMKV().decodeInt(Constant.USER_ID));
        Log.i("Avery:WorkVideoListActivity", "page:" + pageNum);
        // The uid from MMKV is sent with list and search requests alike.
        map.put("uid", "" + MMKV.defaultMMKV().decodeInt(Constant.USER_ID));
        map.put("page", "" + pageNum);
        String url = BaseApi.WORK_VIDEO_LIST;
        if (isSearch) {
            map.put("name", searchEt.getText().toString());
            // A search always requests page 1 of the search endpoint, with the typed text as name.
            map.put("page", "1");
            url = BaseApi.WORK_VIDEO_SEARCH;
        }
        Log.i("Avery:WorkVideoListActivity", "videoMsg: " + map);
        Log.i("Avery:WorkVideoListActivity", "entrySet: " + map.entrySet());
        // onBefore shows the load dialog. onAfter dismisses it and resets isLoadMore, and onError
        // also dismisses it.
        OkHttpUtils.get().tag(this).params(map).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed request shows the empty-state view and keeps the existing rows; a list
                // page's load ends, and the next load-more shows the failure.
                if (!isSearch) {
                    isErr = true;
                    workVideoAdapter.loadMoreComplete();
                }
                showOrNot.setVisibility(View.VISIBLE);
                dismissLoadDialog();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissLoadDialog();
                isLoadMore = false;
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showLoadDialog();
            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i("Avery:WorkVideoListActivity", "jsonObject: " + jsonObject);
                    // Any other msg leaves the rows, footer and empty-state view as they are; a
                    // missing msg key throws into the catch.
                    if (jsonObject.getString("msg").equals("success")) {
                        // A search answer replaces the rows rather than appending to them.
                        if (isSearch) {
                            workVideoBeanList.clear();
                        }
                        // An empty first page or search answer shows the empty-state view. On
                        // later pages an empty "list" string makes getJSONArray throw, and the
                        // catch keeps the rows already shown and marks the load failed.
                        if ((isSearch || pageNum == 1) && TextUtils.isEmpty(jsonObject.getString("list"))) {
                            showOrNot.setVisibility(View.VISIBLE);
                            workVideoAdapter.notifyDataSetChanged();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            Log.i("Avery:WorkVideoListActivity", "jsonArray: " + jsonArray);
                            if (isSearch) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // An item whose device value is an empty string adds no row;
                                    // otherwise device must be an array, or getJSONArray throws
                                    // into the catch.
                                    if (!TextUtils.isEmpty(object.getString("device"))){
                                        JSONArray devices = object.getJSONArray("device");
                                        for (int j = 0; j < devices.length(); j++) {
                                            JSONObject device = devices.getJSONObject(j);
                                            // The item's name, area and pic are copied into each
                                            // row, and the device's id, dname, accessToken,
                                            // deviceSerial and validateCode fill the rest.
                                            WorkVideoBean workBean = new WorkVideoBean();
                                            workBean.setName(object.getString("name"));
                                            workBean.setArea(object.getString("area"));
                                            workBean.setPic(object.getString("pic"));
                                            workBean.setDevice_id(device.getString("id"));
                                            workBean.setDname(device.getString("dname"));
                                            workBean.setAccessToken(device.getString("accessToken"));
                                            workBean.setDeviceSerial(device.getString("deviceSerial"));
                                            workBean.setValidateCode(device.getString("validateCode"));
                                            // Each device entry adds its own bean. An item with 3
                                            // devices adds 3 list entries.
                                            workVideoBeanList.add(workBean);
                                        }
                                    }
                                }
                            } else {
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // List-page elements are mapped onto WorkVideoBean by Gson
                                    // field names, one row per element, with no device expansion.
                                    WorkVideoBean workBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), WorkVideoBean.class);
                                    workVideoBeanList.add(workBean);
                                }
                            }

                            if (!isSearch) {
                                workVideoAdapter.loadMoreComplete();
                                // Only list answers update counts, which the load-more check
                                // compares with the number of rows held.
                                counts = jsonObject.getInt("count");
                                // With a count under 8, for example 5, load-more is switched off
                                // and no further page is requested.
                                if (counts < 8) {
                                    workVideoAdapter.setEnableLoadMore(false);
                                }
                            }
                            // The adapter shares workVideoBeanList, so a full refresh shows both
                            // appended pages and replaced search rows.
                            workVideoAdapter.notifyDataSetChanged();
                            isErr = false;
                            showOrNot.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON error, on a list or a search answer, shows the adapter's load-more
                    // failure footer and keeps the rows already shown.
                    workVideoAdapter.loadMoreFail();
                }
            }
        });
    }

    class WorkVideoAdapter extends BaseQuickAdapter<WorkVideoBean, BaseViewHolder> {

        WorkVideoAdapter(int layoutResId, @Nullable List<WorkVideoBean> data) {
            super(layoutResId, data);
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void convert(BaseViewHolder helper, final WorkVideoBean item) {
            // An empty picture falls back to the local background drawable; a picture URL is
            // loaded without Glide's memory cache.
            if (!TextUtils.isEmpty(item.getPic())) {
                Glide.with(WorkVideoListActivity.this).asDrawable().load(item.getPic()).apply(new RequestOptions().skipMemoryCache(true)).into((ImageView) helper.getView(R.id.work_background));
            } else {
                Glide.with(WorkVideoListActivity.this).asDrawable().load(R.drawable.background).into((ImageView) helper.getView(R.id.work_background));
            }

            ((TextView) helper.getView(R.id.work_title)).setText(item.getName());
            ((TextView) helper.getView(R.id.device_name)).setText("(" + item.getDname() + ")");
            ((TextView) helper.getView(R.id.work_area)).setText("面积：" + item.getArea() + "㎡");
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PlayActivity receives the row's accessToken, deviceSerial and validateCode,
                    // and a title made of the entry name followed directly by the device name.
                    Intent intent = new Intent(WorkVideoListActivity.this, PlayActivity.class);
                    intent.putExtra("accessToken", item.getAccessToken());
                    intent.putExtra("deviceSerial", item.getDeviceSerial());
                    intent.putExtra("validateCode", item.getValidateCode());
                    intent.putExtra("title", item.getName() + item.getDname());
                    startActivity(intent);
                }
            });
        }
    }
}
