/*
 * Builds one card page from its arguments Bundle. The image comes from the "pic" URL through
 * Glide, "title" and "etitle" go into the two headings, and "info" fills a scrollable body. The
 * arguments must be set before onCreateView runs, because every text and image is read from them
 * there. getCardView returns the inflated card, or null until onCreateView has run.
 */
package com.melvefen.view.cardFragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvefen.R;

/**
 * 卡片Fragment模板
 */

public class CardFragment extends Fragment {

    private CardView mCardView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        mCardView = view.findViewById(R.id.cardView);
        // Max elevation is the layout's elevation times MAX_ELEVATION_FACTOR (8), so 2px gives
        // 16px. This leaves room to raise the card's shadow later without exceeding its limit.
        mCardView.setMaxCardElevation(mCardView.getCardElevation() * CardAdapter.MAX_ELEVATION_FACTOR);

        //加载图片
        ImageView imageView = view.findViewById(R.id.image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // Screens taller than 1920px give the image half their height, so 2400px gives 1200px.
        // Otherwise it gets a third, so 1920px gives 640px.
        layoutParams.height = screenHeight > 1920 ? screenHeight / 2 : screenHeight / 3;
        imageView.setLayoutParams(layoutParams);
        // skipMemoryCache keeps the decoded picture out of Glide's in-memory cache.
        Glide.with(this).asDrawable().apply(new RequestOptions().skipMemoryCache(true))
                .load(this.getArguments().getString("pic")).into(imageView);

        //加载文字
        ((TextView) view.findViewById(R.id.title)).setText(this.getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.second_title)).setText(this.getArguments().getString("etitle"));
        TextView contentTextView = view.findViewById(R.id.content);
        // Lets long info text scroll inside its TextView instead of being cut off.
        contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentTextView.setText(this.getArguments().getString("info"));
        return view;
    }

    public CardView getCardView() {
        return mCardView;
    }
}
