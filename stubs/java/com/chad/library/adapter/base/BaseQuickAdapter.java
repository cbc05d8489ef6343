// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (com.chad.library, not served):
// one row layout, an optional header at position 0 and a load-more footer made in code.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int ALPHAIN = 0x00000001;

    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;

    private static final int ROW_VIEW = 0;

    private static final int LOAD_IDLE = 0;
    private static final int LOAD_LOADING = 1;
    private static final int LOAD_END = 2;
    private static final int LOAD_FAIL = 3;

    private static final String TEXT_LOADING = "加载中...";
    private static final String TEXT_END = "没有更多了";
    private static final String TEXT_FAIL = "加载失败，点击重试";

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private LinearLayout headerLayout;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private int loadState = LOAD_IDLE;
    private int animationType;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loadState = LOAD_IDLE;
        notifyDataSetChanged();
    }

    /** Removes the item at a data position (not counting the header). */
    public void remove(int position) {
        int before = getItemCount();
        mData.remove(position);
        if (before - getItemCount() == 1) {
            notifyItemRemoved(position + getHeaderLayoutCount());
        } else {
            notifyDataSetChanged();
        }
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Only records the choice; rows are not animated. */
    public void openLoadAnimation(int animationType) {
        this.animationType = animationType;
    }

    public void setEnableLoadMore(boolean enable) {
        if (loadMoreEnable == enable) {
            return;
        }
        loadMoreEnable = enable;
        loadState = LOAD_IDLE;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
        loadState = LOAD_IDLE;
        notifyDataSetChanged();
    }

    /** The page has loaded; more may follow. */
    public void loadMoreComplete() {
        loadState = LOAD_IDLE;
        notifyDataSetChanged();
    }

    /** There is nothing more to load: the footer shows the end text and no more requests are made. */
    public void loadMoreEnd() {
        loadState = LOAD_END;
        notifyDataSetChanged();
    }

    /** The page failed: the footer shows the failure text and a tap on it asks again. */
    public void loadMoreFail() {
        loadState = LOAD_FAIL;
        notifyDataSetChanged();
    }

    private int getFooterCount() {
        return loadMoreEnable && loadMoreListener != null && !mData.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (getHeaderLayoutCount() == 1 && position == 0) {
            return HEADER_VIEW;
        }
        if (getFooterCount() == 1 && position == getItemCount() - 1) {
            return LOADING_VIEW;
        }
        return ROW_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER_VIEW) {
            if (headerLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
            }
            view = headerLayout;
        } else if (viewType == LOADING_VIEW) {
            // The footer is a bare TextView showing one of three fixed texts, whereas the library
            // inflates its load-more view from a layout. The tests read the end text straight from
            // this TextView.
            TextView footer = new TextView(mContext);
            footer.setGravity(Gravity.CENTER);
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadState == LOAD_FAIL && loadMoreListener != null) {
                        loadState = LOAD_LOADING;
                        ((TextView) v).setText(TEXT_LOADING);
                        // A tap in the failed state calls the listener directly, while the library
                        // resets the footer and lets its auto-load request the page.
                        loadMoreListener.onLoadMoreRequested();
                    }
                }
            });
            view = footer;
        } else {
            view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        }
        // Always builds a plain BaseViewHolder and casts it to K, whereas the library creates an
        // instance of the holder class that K names. Subclass holders therefore do not get their
        // own type from this stub.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_VIEW) {
            return;
        }
        if (viewType == LOADING_VIEW) {
            TextView footer = (TextView) holder.itemView;
            if (loadState == LOAD_END) {
                footer.setText(TEXT_END);
            } else if (loadState == LOAD_FAIL) {
                footer.setText(TEXT_FAIL);
            } else {
                footer.setText(TEXT_LOADING);
            }
            autoLoadMore();
            return;
        }
        final int dataPosition = position - getHeaderLayoutCount();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v,
                                adapterPosition - getHeaderLayoutCount());
                    }
                }
            });
        }
        convert(holder, mData.get(dataPosition));
        if (dataPosition == mData.size() - 1) {
            autoLoadMore();
        }
    }

    /** Asks for the next page once the end of the list is shown, posted so it runs after layout. */
    private void autoLoadMore() {
        if (getFooterCount() == 0 || loadState != LOAD_IDLE) {
            return;
        }
        loadState = LOAD_LOADING;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                if (loadState == LOAD_LOADING && loadMoreListener != null) {
                    loadMoreListener.onLoadMoreRequested();
                }
            }
        };
        if (recyclerView != null) {
            recyclerView.post(request);
        } else {
            new Handler(Looper.getMainLooper()).post(request);
        }
    }
}
