/*
 * Shows one work site's details: a header with the site summary, its crew and its work items, and
 * below it a paged list of daily reports. onCreate binds the views, then sends three GET requests
 * keyed by the "id" intent extra. The schedule response fills the header, the work-items response
 * adds rows to a container, and report pages are appended to a shared list shown by an adapter
 * that carries the header view. Paging state is shared between the load-more listener and the
 * report callback. Returning from the write-report screen resets that state and reloads
 * everything.
 */
package com.melvefen.view.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.melvefen.R;
import com.melvefen.bean.WorkDailyBean;
import com.melvefen.bean.WorkManBean;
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

public class WorkStatusDetailsActivity extends RootActivity {

    RecyclerView recyclerView;
    WorkDailyAdapter adapter;
    List<WorkDailyBean> workDailyBeanList;
    View headView;
    ImageView back;
    ImageView writeDaily;
    TextView title, area, workType, workArea, workStartTime, workEndTime, workManNum, showOrNot, showOrNotThings;
    ImageView titleImg;
    RecyclerView addWorkMan;
    WorkManAdapter workManAdapter;
    List<WorkManBean> workManBeanList;
    View workManView, workThingsView;
    LinearLayout addWorkThings;
    /**
     * Last page requested; getWorkDailyData pre-increments it, so after a reset to 0 the first
     * request asks for page 1.
     */
    int pageNum = 0;
    /**
     * Total report count from the server's "count" field; load-more stops once mCurrentCounter
     * reaches it.
     */
    int counts = 0;
    /**
     * Set by a failed report request and consumed by the next load-more, which turns it into a
     * failure footer.
     */
    boolean isErr = false;
    /**
     * Adapter data size recorded each time load-more asks for another page; compared with counts.
     */
    int mCurrentCounter = 0;
    /**
     * Raw JSON of the work-items response, forwarded to the report details screen; it stays null
     * until a non-empty list arrives.
     */
    String workThingsToNext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_status_details);
        // Created before initView because initDailyView hands this list to the adapter and the
        // report callback appends to it.
        workDailyBeanList = new ArrayList<>();
        initView();
        // Both requests run after initView, since their callbacks write into header views bound
        // there.
        getWorkScheduleData();
        getWorkThingsData();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        recyclerView = findViewById(R.id.work_status_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Inflated with no parent because it is attached later as the adapter's header, not to the
        // layout.
        headView = LayoutInflater.from(this).inflate(R.layout.headview_work_details, null);
        initHeadView();
    }

    private void initHeadView() {
        back = headView.findViewById(R.id.work_status_details_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        writeDaily = headView.findViewById(R.id.write_daily);
        // Only role 1 keeps the write-report button; every other value hides it.
        int role = MMKV.defaultMMKV().decodeInt(Constant.USER_ROLE);
        if (role != 1) {
            writeDaily.setVisibility(View.GONE);
        }
        writeDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorkStatusDetailsActivity.this, DailyWorkMessageActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                // Request code 888 is what onActivityResult checks before reloading.
                WorkStatusDetailsActivity.this.startActivityForResult(intent, 888);
            }
        });
        title = headView.findViewById(R.id.work_status_details_title);
        area = headView.findViewById(R.id.work_status_details_area);
        titleImg = headView.findViewById(R.id.top_work_img);
        workType = headView.findViewById(R.id.work_type);
        workArea = headView.findViewById(R.id.work_area);
        workStartTime = headView.findViewById(R.id.work_start_time);
        workEndTime = headView.findViewById(R.id.work_end_time);
        workManNum = headView.findViewById(R.id.man_num);
        addWorkMan = headView.findViewById(R.id.add_work_man);
        addWorkThings = headView.findViewById(R.id.add_work_things);
        // With a translucent status bar the content starts under it, so the spacer view below is
        // sized to the status bar height to push the header down.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup.LayoutParams layoutParams = headView.findViewById(R.id.view_status_bar).getLayoutParams();
        layoutParams.height = MelveFenUtils.getStatusBarHeight(this);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        headView.findViewById(R.id.view_status_bar).setLayoutParams(layoutParams);
        // Light status bar mode gives dark status icons over the light header.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        showOrNot = headView.findViewById(R.id.show_or_not);
        showOrNotThings = headView.findViewById(R.id.show_or_not_things);
        // Runs last, so every header field is bound before the first report page is requested.
        initDailyView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return from the write-report screen reloads the
        // page.
        if (requestCode == 888) {
            pageNum = 0;
            counts = 0;
            isErr = false;
            mCurrentCounter = 0;
            // reload from the first page, so drop the entries already shown
            workDailyBeanList.clear();
            // Re-inflates the header and builds a new adapter, so header rows and the work-items
            // container start empty instead of doubling on reload.
            initView();
            getWorkScheduleData();
            getWorkThingsData();
        }
    }

    private void initDailyView() {
        // Requests the first page; its callback uses adapter, which is assigned just below.
        getWorkDailyData();
        adapter = new WorkDailyAdapter(R.layout.item_work_daily, workDailyBeanList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEnableLoadMore(true);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // The header takes adapter position 0, which is why positions and item counts elsewhere
        // are offset by one.
        adapter.addHeaderView(headView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Waits one second before deciding, so the load-more footer is visible briefly.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For example, counts 3 and mCurrentCounter 3 ends paging with the no-more
                        // footer; counts 25 and mCurrentCounter 10 asks for the next page.
                        if (mCurrentCounter >= counts) {
                            adapter.loadMoreEnd();
                        } else {
                            // After a failed page the footer shows the failure, and pageNum steps
                            // back so that a tap on it asks for that page again.
                            if (isErr) {
                                isErr = false;
                                pageNum--;
                                adapter.loadMoreFail();
                            } else {
                                getWorkDailyData();
                                // Read right after the request is sent, so it holds the size from
                                // before this page is added.
                                mCurrentCounter = adapter.getData().size();
                                adapter.loadMoreComplete();
                            }
                        }
                    }
                }, 1000);
            }
        }, recyclerView);
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    private void initWorkThingsView(String workThingsTitle, String workThingsContent) {
        // Each call inflates a fresh row and appends it, so rows appear in response order.
        workThingsView = LayoutInflater.from(this).inflate(R.layout.item_work_things, null);
        TextView title = workThingsView.findViewById(R.id.work_things_title);
        // A colon is appended to the title, so "X" shows as "X:".
        title.setText(workThingsTitle + ":");
        TextView content = workThingsView.findViewById(R.id.work_things_content);
        content.setText(workThingsContent);
        addWorkThings.addView(workThingsView);
    }

    private void getWorkScheduleData() {
        // Recreated on every call, so a reload does not keep crew members from the previous
        // response.
        workManBeanList = new ArrayList<>();
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        // The tag groups this request under the activity; onBefore shows the loading dialog, which
        // the work-items request also dismisses when it ends.
        OkHttpUtils.get().tag(this).params(map).url(BaseApi.GET_WORK_DETAILS).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                showToast(Constant.ERROR_MSG);
                dismissLoadDialog();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any msg other than "success" leaves the header unchanged.
                    if (object.getString("msg").equals("success")) {
                        // A missing key or wrong type throws JSONException, which stops the
                        // filling at that field; fields already set keep their new values.
                        JSONObject jsonObject = object.getJSONObject("list");
                        title.setText(jsonObject.getString("name"));
                        // An empty estyle gives "面积：120㎡" for area 120; estyle "A" gives "A.120㎡".
                        if (TextUtils.isEmpty(jsonObject.getString("estyle"))) {
                            area.setText("面积：" + jsonObject.getString("area") + "㎡");
                        } else {
                            area.setText(jsonObject.getString("estyle") + "." + jsonObject.getString("area") + "㎡");
                        }
                        if (!TextUtils.isEmpty(jsonObject.getString("pic"))) {
                            Glide.with(WorkStatusDetailsActivity.this).load(jsonObject.getString("pic")).into(titleImg);
                        }
                        workManNum.setText(jsonObject.getString("counts") + "人");
                        // getString returns the text of a string or an array, so an empty-string
                        // member skips parsing and leaves the crew list without an adapter.
                        if (!TextUtils.isEmpty(jsonObject.getString("member"))) {
                            JSONArray jsonArray = jsonObject.getJSONArray("member");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject memberObject = jsonArray.getJSONObject(i);
                                WorkManBean workManBean = gson.fromJson(memberObject.toString(), WorkManBean.class);
                                workManBeanList.add(workManBean);
                            }
                            workManAdapter = new WorkManAdapter(R.layout.item_work_man, workManBeanList);
                            addWorkMan.setLayoutManager(new LinearLayoutManager(WorkStatusDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                            addWorkMan.setAdapter(workManAdapter);
                        }
                        workType.setText(jsonObject.getString("type"));
                        workArea.setText(jsonObject.getString("area") + "㎡");
                        // Start and end come as numbers and are formatted by myTime.
                        workStartTime.setText(MelveFenUtils.myTime(jsonObject.getLong("starttime")));
                        workEndTime.setText(MelveFenUtils.myTime(jsonObject.getLong("endtime")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showLoadDialog();
            }
        });
    }

    private void getWorkThingsData() {
        Map<String, String> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        OkHttpUtils.get().tag(this).params(map).url(BaseApi.GET_WORK_MESSAGE).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On failure the empty-state label for work items is shown.
                dismissLoadDialog();
                showToast(Constant.ERROR_MSG);
                showOrNotThings.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("msg").equals("success")) {
                        // An empty "list" string means no work items: the placeholder shows and
                        // the container is hidden.
                        if (TextUtils.isEmpty(object.getString("list"))) {
                            showOrNotThings.setVisibility(View.VISIBLE);
                            addWorkThings.setVisibility(View.GONE);
                        } else {
                            JSONArray jsonArray = object.getJSONArray("list");
                            JSONObject jsonObject;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                initWorkThingsView(jsonObject.getString("sortname"), jsonObject.getString("content"));
                            }
                            // Stored only when the list parsed without error, so report details
                            // get the same items shown here.
                            workThingsToNext = response;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after both success and error, closing the dialog opened by the schedule
                // request.
                dismissLoadDialog();
            }
        });
    }

    private void getWorkDailyData() {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        // With pageNum 0 this sends "1" and leaves pageNum at 1.
        map.put("page", "" + (++pageNum));
        OkHttpUtils.get().params(map).tag(this).url(BaseApi.GET_DAILY_LIST).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Load-more later sees this flag, steps pageNum back and shows the failure footer.
                isErr = true;
                // The header counts as one item, so more than one means at least one report is
                // already shown and the empty label stays hidden.
                if (adapter.getItemCount() > 1) {
                    showOrNot.setVisibility(View.GONE);
                } else {
                    showOrNot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // An empty count shows the empty label and skips the list entirely.
                    if (TextUtils.isEmpty(object.getString("count"))) {
                        showOrNot.setVisibility(View.VISIBLE);
                        return;
                    }
                    counts = object.getInt("count");
                    // counts 0 shows the empty label; any positive total hides it.
                    if (counts > 0) {
                        showOrNot.setVisibility(View.GONE);
                    } else {
                        showOrNot.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(object.getString("list"))) {
                        // Items are appended only when the list is non-empty and msg is "success";
                        // counts is updated either way.
                        if (object.getString("msg").equals("success")) {
                            JSONArray jsonArray = object.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                WorkDailyBean workDailyBean = gson.fromJson(jsonObject.toString(), WorkDailyBean.class);
                                workDailyBeanList.add(workDailyBean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure hides the empty label even if no report has been shown.
                    showOrNot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * position is the adapter position including the header, taken when the delete was confirmed.
     */
    private void deleteDailyData(String id, int position) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkHttpUtils.get().params(map).tag(this).url(BaseApi.DELETE_DAILY).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                showToast(Constant.ERROR_MSG);
            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code 0 removes the row, locally and without reloading; the server's msg
                    // is toasted whatever the code.
                    if (object.getInt("code") == 0) {
                        // the header view takes adapter position 0
                        adapter.remove(position - 1);
                    }
                    showToast(object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds each report row: date, a day and progress line, a grid of up to three pictures, a
     * click that opens the report and, for role 1, a long press that asks to delete it.
     */
    class WorkDailyAdapter extends BaseQuickAdapter<WorkDailyBean, BaseViewHolder> {

        WorkDailyAdapter(int layoutResId, @Nullable List<WorkDailyBean> data) {
            super(layoutResId, data);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void convert(final BaseViewHolder helper, final WorkDailyBean item) {
            TextView day = helper.getView(R.id.work_day);
            day.setText(MelveFenUtils.myTime(item.getAddtime()));
            // For days 5 and speed 40 the line reads "施工第5天，施工进度40%".
            String title = "施工第" + item.getDays() + "天，施工进度" + item.getSpeed() + "%";
            TextView content = helper.getView(R.id.daily_content);
            content.setText(title);
            // At most three pictures are shown: five give the first three, and none give an empty
            // grid.
            ImageAdapter imageAdapter = new ImageAdapter(R.layout.item_daily_pic_details, item.getDetail().subList(0, Math.min(3, item.getDetail().size())));
            RecyclerView recyclerView = helper.getView(R.id.work_grid);
            recyclerView.setLayoutManager(new GridLayoutManager(WorkStatusDetailsActivity.this, 3));
            recyclerView.setAdapter(imageAdapter);
            // forward touches on the picture grid to the item so clicks reach it
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return helper.itemView.onTouchEvent(event);
                }
            });
            // Header texts are read at click time, so they carry whatever the schedule response
            // last set.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WorkStatusDetailsActivity.this, DailyWorkMessageDetailsActivity.class);
                    intent.putExtra("workThings", workThingsToNext);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("title", MelveFenUtils.myTime(item.getAddtime()));
                    intent.putExtra("name", WorkStatusDetailsActivity.this.title.getText().toString());
                    intent.putExtra("time", WorkStatusDetailsActivity.this.workStartTime.getText().toString());
                    intent.putExtra("endTime", WorkStatusDetailsActivity.this.workEndTime.getText().toString());
                    startActivity(intent);
                }
            });
            // The role is read on every bind, so rows bound for other roles get no long-press
            // delete.
            int role = MMKV.defaultMMKV().decodeInt(Constant.USER_ROLE);
            if (role == 1) {
                helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new AlertDialog.Builder(WorkStatusDetailsActivity.this).setTitle("是否删除此日报？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Position is read when the dialog is confirmed, so it reflects
                                // rows removed since binding.
                                deleteDailyData(item.getId(), helper.getAdapterPosition());
                            }
                        }).setNegativeButton("取消", null).show();
                        // consumed, so the release opens no report behind the dialog
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Loads each picture URL into its cell with Glide's memory cache skipped for that request.
     */
    class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        ImageAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            Glide.with(WorkStatusDetailsActivity.this).asDrawable().load(item).apply(new RequestOptions().skipMemoryCache(true)).into((ImageView) helper.getView(R.id.details_img));
        }
    }

    /**
     * Binds a crew member with an avatar, identity and name; tapping calls their phone.
     */
    class WorkManAdapter extends BaseQuickAdapter<WorkManBean, BaseViewHolder> {

        WorkManAdapter(int layoutResId, @Nullable List<WorkManBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final WorkManBean item) {
            // An empty avatar falls back to the bundled head image.
            if (TextUtils.isEmpty(item.getAvatar())) {
                Glide.with(WorkStatusDetailsActivity.this).load(R.drawable.head_img).into((ImageView) helper.itemView.findViewById(R.id.work_man_head_img));
            } else {
                Glide.with(WorkStatusDetailsActivity.this).load(item.getAvatar()).into((ImageView) helper.itemView.findViewById(R.id.work_man_head_img));
            }
            ((TextView) helper.itemView.findViewById(R.id.work_man_type)).setText(item.getIdentity());
            ((TextView) helper.itemView.findViewById(R.id.work_man_name)).setText(item.getSname());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty phone is passed as an empty string.
                    MelveFenUtils.callPhone(WorkStatusDetailsActivity.this, TextUtils.isEmpty(item.getPhone()) ? "" : item.getPhone());
                }
            });
        }
    }
}
