/*
 * Declares what a card pager adapter must expose: a base elevation, the CardView at a position,
 * and the item count.
 */
package com.melvefen.view.cardFragment;

import android.support.v7.widget.CardView;

/**
 * 卡片适配器接口
 */

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    // 返回阴影
    float getBaseElevation();

    // 返回位置CardView
    CardView getCardViewAt(int position);

    // 返回项目数量
    int getCount();
}
