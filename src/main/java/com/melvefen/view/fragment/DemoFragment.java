/*
 * Shows a paged list of demo works from the server, adding one page per request, with load-more at
 * the end of the list. lazyLoad resets the page counter and fetches page 1. Each later page is
 * asked for by the adapter's load-more callback one second after it fires. Every successful
 * response appends to demoList, which the adapter shares, and records the server's total count,
 * which decides when load-more ends. A network error sets isErr, so the next load-more shows a
 * failure and rewinds pageNum. Tapping an item opens the details screen with that item's id.
 */
package com.melvefen.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.melvefen.common.RootLazyFragment;
import com.melvefen.utils.MelveFenUtils;
import com.melvefen.view.activity.DemoDetailsActivity;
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

/**
 * 案例展示页面
 */

public class DemoFragment extends RootLazyFragment{

    RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter. Responses append to it, and nothing here clears it.
     */
    List<DemoWorkBean> demoList = new ArrayList<>();
    TextView toGone;
    DemoAdapter adapter;
    /**
     * Last page number asked for. initData increments it before each request, so the first request
     * after lazyLoad asks for page 1.
     */
    int pageNum =0;
    /**
     * Total item count reported by the server. Load-more stops once demoList holds at least this
     * many.
     */
    int counts = 0;
    /**
     * Set by a network error and cleared by a successful page or once the next load-more has
     * reported the failure; that load-more steps back to the failed page, so a tap on the failure
     * footer asks for it again.
     */
    boolean isErr = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demo,null);
        recyclerView = view.findViewById(R.id.demo_list);
        toGone = view.findViewById(R.id.to_gone);

        // Must run after recyclerView is found above, since the adapter is attached to it.
        initMoreDataView();
        //设置状态栏占位高度
        ViewGroup.LayoutParams linearParams = view.findViewById(R.id.view_status_bar).getLayoutParams();
        linearParams.height= MelveFenUtils.getStatusBarHeight(mContext);
        linearParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        view.findViewById(R.id.view_status_bar).setLayoutParams(linearParams);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //状态栏使用深色图标
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void initMoreDataView(){
        //设置数据
        adapter = new DemoAdapter(R.layout.item_demo,demoList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEnableLoadMore(true);
        adapter.openLoadAnimation(5);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The check and any request run one second after load-more fires, posted on the
                // RecyclerView.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a count of 23 with 20 items loaded means more remain, so
                        // the next page is fetched. At 23 or more, loadMoreEnd shows the end
                        // footer.
                        if (demoList == null || demoList.size()<counts) {
                            if (isErr ){
                                isErr = false;
                                // Steps back so the failed page is asked for again when initData
                                // next increments pageNum.
                                pageNum--;
                                adapter.loadMoreFail();
                            }else {
                                initData();
                            }
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                }, 1000);
            }
        },recyclerView);
    }

    /**
     * 进行网络访问
     */
    private void initData(){
        // Incremented before the request, so after a failure pageNum is one past the last page
        // that loaded until load-more rewinds it.
        pageNum++;
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("page",""+pageNum);
        OkHttpUtils
                .get()
                .tag(this)
                .params(params)
                .url(BaseApi.DEMO_LIST)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The load ends here, so the next load-more shows the failure.
                        isErr = true;
                        adapter.loadMoreComplete();
                        dismissLoadDialog();
                        // Reveals to_gone, which the next successful page hides again.
                        toGone.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(Call call, String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Only a msg of "success" appends items. Any other msg just shows
                            // to_gone and leaves counts, isErr and the load-more state unchanged.
                            if (jsonResponse.getString("msg").equals("success")){
                                JSONArray list = jsonResponse.getJSONArray("list");
                                if (!TextUtils.isEmpty(jsonResponse.getString("list"))){
                                    for(int i=0;i<list.length();i++){
                                        JSONObject demoObject = list.getJSONObject(i);
                                        DemoWorkBean demo =gson.fromJson(demoObject.toString(), DemoWorkBean.class);
                                        demoList.add(demo);
                                    }
                                    // Redraws the whole list after appending, then returns the
                                    // load-more footer to its idle state.
                                    adapter.notifyDataSetChanged();
                                    adapter.loadMoreComplete();
                                    // A total under 5 items turns load-more off, so a first page
                                    // of 3 leaves no footer. Five or more keeps it on.
                                    if (demoList.size()<5){
                                        adapter.setEnableLoadMore(false);
                                    }else {
                                        adapter.setEnableLoadMore(true);
                                    }
                                    toGone.setVisibility(View.GONE);
                                    // count is read after the items are appended. If count is
                                    // missing, the JSONException path shows a failure while the
                                    // new items stay in the list.
                                    counts = jsonResponse.getInt("count");
                                    isErr = false;
                                }
                            }else{
                                toGone.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON shows the load-more failure footer and leaves isErr
                            // as it was.
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {
        // Resets to 0 so initData asks for page 1. demoList is not cleared, so items from an
        // earlier load stay.
        pageNum =0;
        initData();
    }

    /**
     * 案例列表适配器
     */
    class DemoAdapter extends BaseQuickAdapter<DemoWorkBean,BaseViewHolder> {

        /**
         * data is the same list object as demoList, so items appended there appear after
         * notifyDataSetChanged.
         */
        DemoAdapter(int layoutResId, @Nullable List<DemoWorkBean> data) {
            super(layoutResId, data);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(BaseViewHolder helper, final DemoWorkBean item) {
            ((TextView)helper.getView(R.id.demo_item_title)).setText(item.getTitle());
            ((TextView)helper.getView(R.id.demo_item_area)).setText("面积："+item.getArea()+"㎡");
            // Items without a pic show the bundled background drawable instead.
            if (!TextUtils.isEmpty(item.getPic())){
                Glide.with(mContext).asDrawable().load(item.getPic()).apply(new RequestOptions().skipMemoryCache(true)).into((ImageView)helper.getView(R.id.demo_item_pic));
            }else {
                Glide.with(mContext).load(R.drawable.background).into((ImageView)helper.getView(R.id.demo_item_pic));
            }
            //点击进入详情界面
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent demo = new Intent(getContext(), DemoDetailsActivity.class);
                    // The id is passed as a String extra under "id", built by concatenation.
                    demo.putExtra("id",""+ item.getId());
                    startActivity(demo);
                }
            });
        }
    }

}
