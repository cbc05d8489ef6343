/*
 * Hosts five tab fragments in main_container and switches between them with one fragment
 * transaction per tab change. tabIds and fragments are kept in step by index: tabIds[i] is the
 * clickable label for fragments[i], which stays null until newTab builds it. showTab hides the
 * shown fragment, then adds or shows the chosen one, recolors every label and records the new
 * index. A fragment, once added, is never removed or rebuilt here.
 */
package com.melvefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melvefen.common.RootActivity;
import com.melvefen.view.fragment.DemoFragment;
import com.melvefen.view.fragment.FreeOfferFragment;
import com.melvefen.view.fragment.HelpFragment;
import com.melvefen.view.fragment.HomeFragment;
import com.melvefen.view.fragment.MineFragment;

/**
 * 主界面: five bottom tabs, one fragment shown at a time. A tab's fragment is made the first time
 * it is chosen and then only hidden and shown again, so each lazyLoad runs once.
 */
public class MainActivity extends RootActivity implements View.OnClickListener {

    /**
     * The order here fixes each tab's index, and newTab's switch must use the same order.
     */
    private final int[] tabIds = {R.id.tab_home, R.id.tab_demo, R.id.tab_offer, R.id.tab_help, R.id.tab_mine};
    private final Fragment[] fragments = new Fragment[tabIds.length];
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : tabIds) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < tabIds.length; i++) {
            // Resource ids are distinct, so at most one entry matches the clicked view.
            if (tabIds[i] == view.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Choosing the tab already shown does nothing, so no empty transaction is committed.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        // The first click on tab 2 finds fragments[2] null, so a new fragment is created and
        // added; later clicks on tab 2 only show it again.
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            transaction.add(R.id.main_container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        for (int i = 0; i < tabIds.length; i++) {
            ((TextView) findViewById(tabIds[i])).setTextColor(getResources().getColor(i == index ? R.color.buttonBlue : R.color.tab_gray));
        }
        current = index;
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new DemoFragment();
            case 2:
                return new FreeOfferFragment();
            case 3:
                return new HelpFragment();
            // Index 4, and any index outside 0 to 3, gets MineFragment.
            default:
                return new MineFragment();
        }
    }
}
