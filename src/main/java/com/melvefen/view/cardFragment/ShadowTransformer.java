/*
 * Registers itself as the pager's scroll listener in the constructor. On each scroll step it works
 * out, from the page index and offset, which card is leaving and which is entering, and gives each
 * a weight from 0 to 1. setCard turns a weight into an elevation from the base up to
 * MAX_ELEVATION_FACTOR times the base. When scaling is on, setCard also turns it into a scale from
 * 1 to 1.1. transformPage, onPageSelected and onPageScrollStateChanged do nothing.
 */
package com.melvefen.view.cardFragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * 卡片阴影与缩放: as the pager scrolls, the card coming into view is raised (and, with scaling,
 * grown) while the one leaving is lowered back to the base elevation.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final float SCALE = 0.1f;

    private final ViewPager viewPager;
    private final CardAdapter adapter;
    /**
     * This is the offset from the previous scroll step; comparing against it gives the scroll
     * direction.
     */
    private float lastOffset;
    private boolean scalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    public void enableScaling(boolean enable) {
        if (scalingEnabled && !enable) {
            // Turning scaling off animates the current card back to normal size, and turning it on
            // grows it to 1.1; passing the current setting again animates nothing.
            scale(adapter.getCardViewAt(viewPager.getCurrentItem()), 1);
        } else if (!scalingEnabled && enable) {
            scale(adapter.getCardViewAt(viewPager.getCurrentItem()), 1 + SCALE);
        }
        scalingEnabled = enable;
    }

    private static void scale(View card, float factor) {
        if (card != null) {
            card.animate().scaleX(factor).scaleY(factor);
        }
    }

    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int realCurrentPosition;
        int nextPosition;
        float realOffset;
        float baseElevation = adapter.getBaseElevation();
        boolean goingLeft = lastOffset > positionOffset;
        // Going left, the card at position + 1 is the one leaving.
        if (goingLeft) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            // Example: going left with positionOffset 0.3, the card at position+1 gets weight 0.3
            // and the card at position gets weight 0.7.
            realOffset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrentPosition = position;
            realOffset = positionOffset;
        }
        // On the last page nextPosition is past the end, so nothing changes and lastOffset keeps
        // its old value.
        if (nextPosition > adapter.getCount() - 1 || realCurrentPosition > adapter.getCount() - 1) {
            return;
        }
        setCard(adapter.getCardViewAt(realCurrentPosition), 1 - realOffset, baseElevation);
        setCard(adapter.getCardViewAt(nextPosition), realOffset, baseElevation);
        lastOffset = positionOffset;
    }

    /**
     * weight 1 is the card fully in view, 0 a card out of it.
     */
    private void setCard(CardView card, float weight, float baseElevation) {
        if (card == null) {
            return;
        }
        if (scalingEnabled) {
            // A weight of 0.5 gives a scale of 1.05.
            card.setScaleX(1 + SCALE * weight);
            card.setScaleY(1 + SCALE * weight);
        }
        // A weight of 0 leaves the base elevation, and a weight of 1 gives the base times
        // MAX_ELEVATION_FACTOR; a weight of 0.5 lands halfway between.
        card.setCardElevation(baseElevation + baseElevation * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * weight);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
