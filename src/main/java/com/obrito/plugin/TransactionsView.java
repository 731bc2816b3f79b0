/*
 * Hosts the transaction activity screen: a list of transactions with a sticky header, a
 * statement-period filter row, and info, message, progress and refresh views for the loading,
 * failure and empty states. initViews inflates the layout, sends refresh and filter clicks to the
 * ActivityListener and starts in the loading state; applyStyling then reads the texts and colours
 * from the content provider. The controller switches states with showLoading, showLoadingFailure,
 * showMessage and showActivityList, and hands in adapters through setActivities. The scroll
 * listener asks for more items when the list comes to rest at its end.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.coreviews.StickyHeaderView;

public class TransactionsView extends ConstraintLayout
{
    public TextView infoTitle, messageBody, infoSubtitle;
    public Group filterGroup;
    public Group activityListGroup;
    public AppCompatButton refreshButton;
    public ProgressBar progressBar;
    public TextView filterLabel;
    public TextView filterButton;
    public TransactionListAdapter activityAdapter;
    public LinearLayoutManager layoutManager;
    public RecyclerView activitiesRecyclerView;
    public ActivityListener listener;
    public StickyHeaderView stickyHeaderView;
    /**
     * Set by applyStyling. While it is false, setFilterButtonVisibility ignores requests and
     * showMessage hides the subtitle.
     */
    public boolean filterVisible;

    /**
     * Filled by applyStyling and null before that, so the showLoading call in initViews shows no
     * loading text.
     */
    public String loadingFailureHeader;
    public String loadingFailureText;
    public String loadingMessage;
    public String filterButtonText;
    public String clearButtonText;

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        public int firstVisiblePosition;
        public int lastVisiblePosition;
        public int itemCount;
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            // Checked only when scrolling comes to rest, not on every scroll step, so a single
            // fling triggers at most one end check.
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
                // Fires when the last visible row is the final item: with 25 items, a last visible
                // index of 24 gives 25 >= 25, while 23 does not. An empty list reports no visible
                // position (-1), so 0 >= 0 fires as well.
                if (lastVisiblePosition + 1 >= itemCount)
                {
                    if (listener != null)
                    {
                        listener.onEndReached();
                    }
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public TransactionsView(Context context)
    {
        this(context, null);
    }

    public TransactionsView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TransactionsView(Context context, AttributeSet attrs, int defStyle)
    {

        super(context, attrs, defStyle);
        initViews(context);
    }
    /**
     * Used by the refresh button; the retry request is dropped if no listener is set.
     */
    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                listener.onRetryRequested();
            }
        }
    };

    public final void initViews(Context context)
    {
        // attachToRoot is true, so the layout's views become children of this ConstraintLayout,
        // and the findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.sypi_transactions, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        infoTitle = findViewById(R.id.tvInfoBody);
        messageBody = findViewById(R.id.tvMessageBody);
        infoSubtitle = findViewById(R.id.tvInfoBody2);
        filterLabel = findViewById(R.id.tvFilterLabel);
        filterButton = findViewById(R.id.tvFilter);
        ViewAccessibility.setButtonAccessibility(filterButton);

        refreshButton = findViewById(R.id.btnBodyErrorRefresh);
        progressBar = findViewById(R.id.bodyProgressView);
        activityListGroup = findViewById(R.id.groupActivityList);
        filterGroup = findViewById(R.id.groupFilter);

        refreshButton.setOnClickListener(clickListener);
        // Placed after the info, refresh and progress views are looked up, because showLoading
        // toggles them.
        showLoading();

        layoutManager = new LinearLayoutManager(context);
        activitiesRecyclerView = findViewById(R.id.activitiesList);
        activitiesRecyclerView.setLayoutManager(layoutManager);
        activitiesRecyclerView.setNestedScrollingEnabled(true);
        activitiesRecyclerView.addOnScrollListener(scrollListener);

        filterButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onFilterClicked(v);
            }
        });

        stickyHeaderView = findViewById(R.id.stickyHeaderView);
        // The sticky header follows this list's scrolling; setActivities later gives it the
        // adapter as its listener.
        stickyHeaderView.setRecyclerView(activitiesRecyclerView);
    }

    public final void onFilterClicked(View v)
    {
        listener.onFilterRequested();
    }

    public void setListener(ActivityListener listener)
    {
        this.listener = listener;
    }

    public void clearListener()
    {
        this.listener = null;
    }

    public void applyStyling(ConfigManager2 contentProvider, boolean filterVisible)
    {
        // Returns before any text or colour is set, leaving the texts null and the layout's
        // default look.
        if (contentProvider == null || contentProvider.getStyles() == null)
        {
            return;
        }

        FormStyle styling = contentProvider.getStyles();
        loadingFailureHeader = contentProvider.getContent("activity", "loadingFailureHeader").getValue();
        loadingFailureText = contentProvider.getContent("activity", "loadingFailureText").getValue();
        loadingMessage = contentProvider.getContent("activity", "loadingMessage").getValue();
        filterButtonText = contentProvider.getContent("activity", "filterButton").getValue();
        clearButtonText = contentProvider.getContent("activity", "clearButton").getValue();
        filterButton.setTextColor(styling.getPrimaryColor());
        this.filterVisible = filterVisible;
        filterButton.setVisibility(this.filterVisible ? VISIBLE : GONE);
        contentProvider.getContent("activity", "refreshButton").applyDisabledStyle(refreshButton);
        // mutate gives this button its own drawable state, so the colour filter does not tint
        // other uses of the same icon resource.
        final Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_ic_refresh, null).mutate();
        d.setColorFilter(styling.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        refreshButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        refreshButton.setTextColor(styling.getPrimaryColor());
        styling.applyBackground(this);
        styling.applyOnBackgroundText(infoTitle);
        styling.applyOnBackgroundText(messageBody);
        styling.applyOnBackgroundText(infoSubtitle);
        styling.applyOnBackgroundText(filterLabel);
        styling.applyIndeterminateTint(progressBar);
        styling.applyQuaternaryBackground(findViewById(R.id.backgroundStart));
        styling.applyQuaternaryBackground(findViewById(R.id.backgroundEnd));
    }

    public void showLoading()
    {
        // hideLoading clears the title, subtitle, refresh button and message first, so only the
        // loading title and spinner remain visible.
        hideLoading();
        hideActivityList();
        infoTitle.setText(loadingMessage);
        infoTitle.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showLoadingFailure()
    {
        hideActivityList();
        hideInfo();
        // Uses the failure texts from applyStyling and shows the refresh button, which reports
        // back through onRetryRequested.
        infoTitle.setText(loadingFailureHeader);
        infoSubtitle.setText(loadingFailureText);
        infoTitle.setVisibility(VISIBLE);
        infoSubtitle.setVisibility(VISIBLE);
        refreshButton.setVisibility(VISIBLE);
    }

    public void setActivities(TransactionListAdapter adapter, BillingCycle statementPeriod, int count)
    {
        activityAdapter = adapter;
        activitiesRecyclerView.setAdapter(activityAdapter);
        // The adapter also feeds the sticky header, so both must be swapped together.
        stickyHeaderView.setListener(activityAdapter);

        // A null period keeps whatever label was shown before.
        if(statementPeriod != null)
        {
            filterLabel.setText(statementPeriod.getLabel());
        }
        activitiesRecyclerView.scrollToPosition(0);
        // With no items, the sticky header is hidden so that no stale section title stays visible.
        if(count == 0)
        {
            stickyHeaderView.setVisibility(GONE);
        }
        else
        {
            stickyHeaderView.setVisibility(VISIBLE);
        }
    }

    public void showMessage(String errorMessage, String statementPeriod)
    {
        filterLabel.setText(statementPeriod);
        hideInfo();
        activityListGroup.setVisibility(GONE);
        // Only the first two lines are used: "No activity\nTry another period" shows "No activity"
        // as the message and "Try another period" as the subtitle. The -1 limit keeps trailing
        // empty parts, so "No activity\n" still has a second, empty element.
        if(errorMessage.contains("\n"))
        {
            String title = errorMessage.split("\n", -1)[0];
            String subtext = errorMessage.split("\n", -1)[1];
            messageBody.setText(title);
            infoSubtitle.setText(subtext);
        }
        else
        {
            messageBody.setText(errorMessage);
            infoSubtitle.setText("");
        }
        if(filterVisible)
        {
            infoSubtitle.setVisibility(VISIBLE);
        }
        else
        {
            infoSubtitle.setVisibility(GONE);
        }
    }

    public void setMessageVisibility(boolean visible)
    {
        messageBody.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showActivityList()
    {
        hideLoading();
        hideInfo();
        showFilter();
        activityListGroup.setVisibility(VISIBLE);
    }

    public TransactionListAdapter getActivityAdapter()
    {
        return activityAdapter;
    }

    public void hideActivityList()
    {
        activityListGroup.setVisibility(GONE);
    }

    /**
     * hideInfo hides only the title and spinner; hideLoading hides the title, subtitle, refresh
     * button and message body, without the spinner.
     */
    public void hideInfo()
    {
        infoTitle.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public void hideLoading()
    {
        infoTitle.setVisibility(GONE);
        infoSubtitle.setVisibility(GONE);
        refreshButton.setVisibility(GONE);
        messageBody.setVisibility(GONE);
    }

    public void setFilterLabelText(String label)
    {
        filterLabel.setText(label);
    }

    public void setClearButtonText()
    {
        filterButton.setText(clearButtonText);
    }

    public void setFilterButtonText()
    {
        filterButton.setText(filterButtonText);
    }

    public void showFilter()
    {
        filterGroup.setVisibility(VISIBLE);
        setFilterButtonVisibility(VISIBLE);
    }

    public void hideFilter()
    {
        filterGroup.setVisibility(GONE);
        setFilterButtonVisibility(GONE);
    }

    public void setFilterButtonVisibility(int visibility)
    {
        // Does nothing when the filter is disabled, so showFilter and hideFilter then change only
        // the filter group.
        if(filterVisible)
        {
            filterButton.setVisibility(visibility);
        }
    }

    public interface ActivityListener extends TransactionListAdapter.TransactionClickListener
    {
        void onEndReached();
        void onFilterRequested();
        void onRetryRequested();
    }

    public void setStickyHeaderVisibility(int visibility)
    {
        if (stickyHeaderView != null)
        {
            // Keeps the header's own drawing in step with its visibility, so a hidden header also
            // stops drawing.
            stickyHeaderView.setDrawHeader(visibility == VISIBLE);
            stickyHeaderView.setVisibility(visibility);
        }
    }

    public void setFilterLabel(BillingCycle cycle)
    {
        if(cycle != null)
        {
            filterLabel.setText(cycle.getLabel());
        }
    }

    public void refreshActivities(boolean refreshing)
    {
        // Requires setActivities to have run first, since activityAdapter is used without a check.
        // Adding the loading row and then scrolling to the item count moves the list to its end.
        if(refreshing)
        {
            activityAdapter.addLoadingItem();
            activitiesRecyclerView.smoothScrollToPosition(activityAdapter.getItemCount());
        }
        else
        {
            activityAdapter.removeLoadingItem();
        }
    }
}
