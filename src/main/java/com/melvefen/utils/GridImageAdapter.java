/*
 * Backs a RecyclerView in which positions 0 to list.size()-1 show picked media and the final
 * position is the add cell. The count is therefore always one more than the list size. Clicks on
 * the add cell go to the listener given at construction. Clicks on a picture go to the optional
 * item listener, with the holder's position read at click time. setList does not notify the
 * adapter, so the caller must trigger the refresh.
 */
package com.melvefen.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.melvefen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择网格: the picked pictures, then an add cell that opens the picker.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final LayoutInflater inflater;
    private final onAddPicClickListener addPicClickListener;
    private OnItemClickListener itemClickListener;
    /**
     * The list starts empty, so the grid shows only the add cell until setList is called.
     */
    private List<LocalMedia> list = new ArrayList<>();

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.addPicClickListener = addPicClickListener;
    }

    /**
     * The list is held by reference, not copied, so the caller's later changes appear at the next
     * rebind.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra cell is added for the add button: three pictures give four cells, and an empty
        // list gives one.
        return list.size() + 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The last position is the add cell; with 3 pictures it is position 3.
        if (position == list.size()) {
            // Holders are reused, so this clears any picture left from an earlier binding.
            holder.image.setImageDrawable(null);
            holder.add.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        // This hides the add label that a reused add-cell holder may still show.
        holder.add.setVisibility(View.GONE);
        LocalMedia media = list.get(position);
        // The compressed file is used when it exists; otherwise the original path is used.
        String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
        Glide.with(holder.itemView.getContext()).load(path).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // getAdapterPosition is read at click time, so the index stays correct after
                    // items move. It can be NO_POSITION if the holder has just been removed.
                    itemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView add;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.fiv);
            add = view.findViewById(R.id.grid_add);
        }
    }
}
