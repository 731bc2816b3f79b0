/*
 * Shows a two-page tab layout: the given transactions view first and a statements view it creates
 * second, both styled from the core's network client. The constructor inflates the layout and
 * binds an empty pager adapter. refresh must then be called to fill the pages, style and title the
 * tabs, and attach the tab listener. Page hierarchy state goes into one shared sparse array as
 * pages leave the pager and is restored when they return. The listener set through setListener is
 * told the index of each newly selected tab.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Shows the {@link TransactionsView} on the first tab and a {@link StatementsView} on the second
 * tab, and passes tab selections to its listener.
 */
public class StatementsTabView extends LinearLayout {

    public final ConfigManager2 networkClient;
    public TransactionsView transactionsView;
    public StatementsView statementsView;
    public TabLayout tabLayout;
    public ViewPager pager;
    public TabPagerAdapter adapter;
    public StatementsPage listener;
    /**
     * The index shown first; it is updated on each tab selection while a listener is set.
     */
    public int startTab;

    public StatementsTabView(Context context, PlugInCore plugin, final TransactionsView transactionsView, int tab) {
        super(context);
        this.startTab = tab;
        this.networkClient = plugin.getNetworkClient();
        this.transactionsView = transactionsView;
        this.statementsView = new StatementsView(context);
        // Styles are applied to the statements view before the layout is inflated.
        this.statementsView.applyStyles(this.networkClient);
        setupViews(context);
    }

    public final void setupViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_activity_tab, this, true);
        this.setSaveEnabled(true);
        this.tabLayout = findViewById(R.id.tabLayout);
        this.pager = findViewById(R.id.pagerTransactions);
        this.adapter = new TabPagerAdapter();
        // One offscreen page keeps both pages attached, since there are only two.
        this.pager.setOffscreenPageLimit(1);
        // Posted with no delay, so it runs after the current call stack, including setAdapter
        // below.
        this.pager.postDelayed(() -> pager.setCurrentItem(this.startTab),0);
        this.pager.setAdapter(adapter);
        this.tabLayout.setupWithViewPager(this.pager);
    }

    public void detachListener() {
        this.listener = null;
        // Also clears the statements view's listener; the cast picks the ValueListener overload of
        // setListener.
        this.statementsView.setListener((ValueListener) null);
    }

    public StatementsView getStatementsView() {
        return statementsView;
    }

    public void setListener(final StatementsPage c) {
        this.listener = c;
        // Throws NullPointerException when c is null, because it reads c's callbacks; use
        // detachListener to clear instead.
        this.statementsView.setListener(listener.callbacks);
    }

    public class TabPagerAdapter extends PagerAdapter {

        /**
         * Filled by refresh; getCount and instantiateItem read this list directly.
         */
        public ArrayList<View> pages = new ArrayList<>();
        public SparseArray viewStates = new SparseArray();

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is its own key object, so comparing identity is enough.
            return (View)o == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Restores state before adding the page. Both pages share one state array keyed by
            // view id, so ids must not repeat across pages.
            page.restoreHierarchyState(this.viewStates);
            container.addView(page, params);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View)object;
            // State is saved before removal, so it can be restored if the page is instantiated
            // again.
            page.saveHierarchyState(this.viewStates);
            container.removeView(page);
        }

        @Override
        public Parcelable saveState() {
            // Pages that are still attached never passed through destroyItem, so their state is
            // captured here before bundling.
            for (int i = 0; i < pager.getChildCount(); i++){
                View child = pager.getChildAt(i);
                if(child.isSaveFromParentEnabled()) {
                    child.saveHierarchyState(this.viewStates);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("instanceState", super.saveState());
            bundle.putSparseParcelableArray("tagViews", this.viewStates);
            return bundle;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            final Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Replaces the shared array, so pages instantiated afterward restore from the saved
            // states.
            this.viewStates = bundle.getSparseParcelableArray("tagViews");
        }
    }

    /**
     * Rebuilds the two pages and the tab headers from the current styles and content. Each call
     * adds one more tab-selected listener.
     */
    public void refresh() {
        this.networkClient.getStyles().applyTabStyle(this.tabLayout);

        // bind view pager
        this.adapter.pages.clear();
        this.adapter.pages.add(this.transactionsView);
        this.adapter.pages.add(this.statementsView);

        this.adapter.notifyDataSetChanged();

        // set page headers
        this.tabLayout.setVisibility(View.VISIBLE);
        ArrayList<CharSequence> headers = new ArrayList<>();
        headers.add(this.networkClient.getContent(
                "activity", "pdfStatement", "transactionsTitle").getText());
        headers.add(this.networkClient.getContent(
                "activity", "pdfStatement", "statementsTitle").getText());

        // Headers are looked up by tab position, so the tab count must not exceed the two headers.
        // The first tab gets a start margin and the transactions id; every later tab gets an end
        // margin and the statements id.
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            if (null != tab) {
                tab.setText(headers.get(i));
                final LinearLayout.LayoutParams params =
                        ((LinearLayout.LayoutParams) tab.view.getLayoutParams());
                int margin = (int) getResources().getDimension(R.dimen.sypi_tab_margin);
                if (i == 0) {
                    params.setMarginStart(margin);
                    tab.setId(R.id.transactionsTab);
                } else {
                    params.setMarginEnd(margin);
                    tab.setId(R.id.statementsTab);
                }
                tab.view.setLayoutParams(params);
            }
        }

        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // While no listener is set, selections are ignored and startTab is left unchanged.
                if (null == listener) {
                    return;
                }
                listener.selectTab(tab.getPosition());
                startTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
