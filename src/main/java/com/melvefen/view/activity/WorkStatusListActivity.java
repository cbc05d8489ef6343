/*
 * Shows a paged, searchable list of work-status entries and opens WorkStatusDetailsActivity for
 * the tapped one. initView binds workStatusAdapter to the shared workStatusBeans list and loads
 * the first page. The adapter's load-more callback then calls initData for each next page until
 * the row count reaches counts. The search button attaches a text watcher whose every edit clears
 * the rows and sends a search request, while back either closes the search and reloads page 1 or
 * finishes the activity. Both paths go through initData, whose callback fills workStatusBeans,
 * updates counts and isErr, and toggles the empty-state view.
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
import com.melvefen.bean.DemoWorkBean;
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

public class WorkStatusListActivity extends RootActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    WorkStatusAdapter workStatusAdapter;
    ImageView backBtn;
    ImageView searchBtn;
    EditText searchEt;
    TextView title, showOrNot;

    /**
     * Handed to the adapter as its data, so every clear or add here changes what the list shows
     * once notifyDataSetChanged runs.
     */
    List<DemoWorkBean> workStatusBeans = new ArrayList<>();
    /**
     * pageNum is the last page asked for, starting at 0 so the first request sends page=1; counts
     * holds the "count" value from the last list answer and is the row total at which load-more
     * stops.
     */
    int pageNum = 0, counts = 0;
    /**
     * Set when a list request fails, and cleared by the next successful answer or by the load-more
     * step that reports the failure.
     */
    boolean isErr = false;
    /** The search box's one watcher while it is open. */
    TextWatcher searchWatcher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_video);
        MelveFenUtils.initPermission(this);
        MelveFenUtils.mkAppDir();
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.video_list);
        backBtn = findViewById(R.id.work_back);
        backBtn.setOnClickListener(this);
        searchBtn = findViewById(R.id.work_find);
        searchBtn.setOnClickListener(this);
        searchEt = findViewById(R.id.search);
        title = findViewById(R.id.title_work);
        title.setText(R.string.work_status);
        showOrNot = findViewById(R.id.show_or_not);
        workStatusAdapter = new WorkStatusAdapter(R.layout.item_demo, workStatusBeans);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(workStatusAdapter);
        // Binding lets the adapter drive the load-more footer of this RecyclerView, which the
        // load-more listener below is also given.
        workStatusAdapter.bindToRecyclerView(recyclerView);

        workStatusAdapter.setEnableLoadMore(true);
        workStatusAdapter.openLoadAnimation(5);
        // The first page is requested before the load-more listener is set; its answer decides,
        // through counts, whether later pages are fetched.
        initData(false);
        workStatusAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The check runs one second after the footer appears. Example: with counts 12 and
                // 10 rows loaded it asks for the next page; with 12 rows it ends the list. Before
                // any list answer counts is 0, so any row count ends loading.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (workStatusBeans != null && workStatusBeans.size() >= counts) {
                            workStatusAdapter.loadMoreEnd();
                        } else {
                            // isErr shows the adapter's failure footer instead of sending another
                            // request, and steps back so that a tap on it asks for the failed page.
                            if (isErr) {
                                isErr = false;
                                pageNum--;
                                workStatusAdapter.loadMoreFail();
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
                // instead of leaving the screen. The paged list is then loaded again from page 1.
                if (searchEt.getVisibility() == View.VISIBLE) {
                    // The watcher is removed first so that the setText("") below does not start a
                    // search with an empty name.
                    searchEt.removeTextChangedListener(searchWatcher);
                    searchEt.setText("");
                    searchEt.setVisibility(View.GONE);
                    searchBtn.setVisibility(View.VISIBLE);
                    // Search answers call no load-more method, so paging is switched back on here
                    // for the reloaded list.
                    workStatusAdapter.setEnableLoadMore(true);
                    searchBtn.setClickable(true);
                    workStatusBeans.clear();
                    pageNum = 0;
                    initData(false);
                } else {
                    finish();
                }
                break;
            case R.id.work_find:
                // The watcher is kept in searchWatcher so back can remove it; the button is made
                // unclickable below, so one watcher is attached while the box is open.
                searchEt.addTextChangedListener(searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Each edit, a deletion included, clears the rows and sends one request
                        // with the whole current text.
                        workStatusBeans.clear();
                        initData(true);
                    }
                });
                searchEt.setVisibility(View.VISIBLE);
                searchBtn.setClickable(false);
                break;
        }
    }

    private void initData(final boolean isSearch) {
        // Incremented for search requests too, because it runs before the isSearch branch; a search
        // still asks for its first page, and back from the search starts the list again.
        pageNum++;
        Map<String, String> map = new HashMap<>();
        // The user id stored in MMKV goes with every request, list or search.
        map.put("uid", "" + MMKV.defaultMMKV().decodeInt(Constant.USER_ID));
        map.put("page", "" + pageNum);
        String url = BaseApi.WORK_STATUS_LIST;
        if (isSearch) {
            map.put("name", searchEt.getText().toString());
            // A search always asks for page 1 of the search endpoint, with the typed text as name.
            map.put("page", "1");
            url = BaseApi.WORK_STATUS_SEARCH;
        }
        // onBefore shows the load dialog before the request goes out; onAfter and onError both
        // dismiss it.
        OkHttpUtils.get().tag(this).params(map).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On a failed request the empty-state view is shown. The rows already loaded stay
                // as they are; a list page's load ends, and the next load-more shows the failure.
                if (!isSearch) {
                    isErr = true;
                    workStatusAdapter.loadMoreComplete();
                }
                showOrNot.setVisibility(View.VISIBLE);
                dismissLoadDialog();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showLoadDialog();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissLoadDialog();
            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A search answer replaces the rows instead of appending to them.
                    if (isSearch) {
                        workStatusBeans.clear();
                    }
                    // A missing "list" key throws and is only printed. An empty JSON array is not
                    // an empty string, so it reaches the else branch, adds no rows and hides the
                    // empty-state view.
                    if (TextUtils.isEmpty(jsonObject.getString("list"))) {
                        showOrNot.setVisibility(View.VISIBLE);
                        workStatusAdapter.notifyDataSetChanged();
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DemoWorkBean workBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), DemoWorkBean.class);
                            workStatusBeans.add(workBean);
                        }
                        Log.i("dailyData", workStatusBeans.toString());
                        if (!isSearch) {
                            // List answers also carry the user's role, which is stored in MMKV as
                            // an int.
                            MMKV.defaultMMKV().encode(Constant.USER_ROLE, Integer.parseInt(jsonObject.getString("role")));
                            workStatusAdapter.loadMoreComplete();
                            // counts is compared with the number of loaded rows in the load-more
                            // check.
                            counts = jsonObject.getInt("count");
                            // With a count under 5, for example 3, load-more is turned off and no
                            // further page is requested for this list.
                            if (counts < 5) {
                                workStatusAdapter.setEnableLoadMore(false);
                            }
                        }
                        // The rows live in the shared list, so the whole adapter is refreshed.
                        workStatusAdapter.notifyDataSetChanged();
                        isErr = false;
                        showOrNot.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class WorkStatusAdapter extends BaseQuickAdapter<DemoWorkBean, BaseViewHolder> {

        WorkStatusAdapter(int layoutResId, @Nullable List<DemoWorkBean> data) {
            super(layoutResId, data);
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void convert(BaseViewHolder helper, final DemoWorkBean item) {
            // The to_gone view of the item_demo layout is made visible for every row on this
            // screen.
            helper.getView(R.id.to_gone).setVisibility(View.VISIBLE);
            // An empty picture falls back to the local background drawable; a picture URL is
            // loaded without Glide's memory cache.
            if (!TextUtils.isEmpty(item.getPic())) {
                Glide.with(WorkStatusListActivity.this).asDrawable().load(item.getPic()).apply(new RequestOptions().skipMemoryCache(true)).into((ImageView) helper.getView(R.id.demo_item_pic));
            } else {
                Glide.with(WorkStatusListActivity.this).load(R.drawable.background).into((ImageView) helper.getView(R.id.demo_item_pic));
            }

            ((TextView) helper.getView(R.id.demo_item_title)).setText(item.getName());
            ((TextView) helper.getView(R.id.demo_item_area)).setText("面积：" + item.getArea() + "㎡");
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped entry's id is passed as a string extra named "id".
                    Intent intent = new Intent(WorkStatusListActivity.this, WorkStatusDetailsActivity.class);
                    intent.putExtra("id", item.getId() + "");
                    startActivity(intent);
                }
            });
        }
    }

}
