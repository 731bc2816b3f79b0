/*
 * Shows months as pages of a horizontal ViewPager2. Each page is a CalendarMonthView bound to a
 * copy of the CalendarViewData whose reference date is moved forward by the page's month offset.
 * Swiping is turned off, so pages change only through the MonthViewListener callbacks and
 * setState. Moving past the last page first appends a new month. The selected date lives in state
 * and is pushed into every page copy and every bound holder. state and the current page index are
 * saved to a Bundle and read back on restore.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obrito.plugin.R;
import com.obrito.plugin.CalendarMonthView;
import com.obrito.plugin.CalendarCellData;
import com.obrito.plugin.DateHelper;
import com.obrito.plugin.CalendarViewData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SypiCalendarView extends LinearLayout {

    public ViewPager2 pager;

    public CalendarPagerAdapter pagerAdapter;

    /**
     * The constructor arguments are, in order: reference date, selected date, due date, events,
     * style service and transactions. Here both dates come from the current time after
     * DateHelper.rollToNextDayIfLate.
     */
    public CalendarViewData state = new CalendarViewData(
        DateHelper.rollToNextDayIfLate(Calendar.getInstance()).getTime(),
        DateHelper.rollToNextDayIfLate(Calendar.getInstance()).getTime(),
        null,
        new ArrayList<>(),
        null,
        new ArrayList<>()
    );

    public DateSelectListener dateSelectListener;
    /**
     * Handed to every month page in PageViewHolder.bind, so all pages report back through this one
     * object.
     */
    public CalendarMonthView.MonthViewListener calendarListener = new CalendarMonthView.MonthViewListener() {
        @Override
        public void onPreviousMonth() {
            // Page 0 is the earliest month held, so there is nothing to go back to.
            if (pager.getCurrentItem() == 0) return;
            // The current index is read inside the posted runnable, when it runs 10 ms later, not
            // at click time.
            pager.postDelayed(() -> pager.setCurrentItem(pager.getCurrentItem() - 1, true), 10);
        }

        @Override
        public void onNextMonth() {
            // On the last page a month is appended first, so that page index + 1 exists when the
            // delayed page change runs.
            if (pager.getCurrentItem() == pagerAdapter.getItemCount() - 1) {
                pagerAdapter.appendNextMonth();
            }
            pager.postDelayed(() -> pager.setCurrentItem(pager.getCurrentItem() + 1, true), 10);
        }

        @Override
        public void onDaySelected(CalendarCellData dateData) {
            // Picking the day that is already selected does nothing. This callback does not change
            // state; the caller has to call setSelectedDate to move the highlight.
            if (DateHelper.isSameDay(state.getCurrentSelectedDate(), dateData.getDate())) return;
            if (dateSelectListener == null) return;
            dateSelectListener.onDateSelected(dateData.getDate());
        }
    };


    public SypiCalendarView(Context context) {
        this(context, null);
    }

    public SypiCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SypiCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpViews();
    }

    public final void setUpViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_calendar_view, this, true);

        // The adapter is seeded with a single page holding the current state, and is created
        // before the pager that uses it.
        this.pagerAdapter = new CalendarPagerAdapter(state);

        pager = findViewById(R.id.calendarPager);
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(1);
        pager.setFocusable(true);
        // With user input turned off, only setCurrentItem calls made by this class change the
        // page.
        pager.setUserInputEnabled(false);
    }

    public Date getSelectedDate() {
        return state.getCurrentSelectedDate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable generic) {
        // States that are not a Bundle are passed to the superclass unchanged.
        if (!(generic instanceof Bundle)) {
            super.onRestoreInstanceState(generic);
            return;
        }

        Bundle state = (Bundle) generic;

        Parcelable viewState = state.getParcelable("saved_instance");
        super.onRestoreInstanceState(viewState);

        // The saved calendar data is applied only when the field is null; otherwise the current
        // state is kept.
        if (this.state == null) {
            this.state = (CalendarViewData) state.getSerializable("calendar_view_data_key");

            setState(this.state);
        }

        // For example, a saved index of 2 appends two months and then jumps to page 2 without
        // animation.
        int currentSelectedIndex = (Integer) state.getSerializable("calendar_current_month");
        if (currentSelectedIndex > 0) {
            for (int i = currentSelectedIndex; i > 0; i--) {
                pagerAdapter.appendNextMonth();
            }
        }
        pager.setCurrentItem(currentSelectedIndex, false);
    }

    @Override
    public Parcelable onSaveInstanceState() {

        final Bundle bundle = new Bundle();

        final Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("saved_instance", superState);

        // The style service is not kept in the saved state.
        state = state.copy(
            state.getReferenceDate(),
            state.getCurrentSelectedDate(),
            state.getDueDate(),
            state.getEvents(),
            null,
            state.getTransactions()
        );

        bundle.putSerializable("calendar_view_data_key", state);
        // The index is autoboxed to Integer and read back with getSerializable in
        // onRestoreInstanceState.
        bundle.putSerializable("calendar_current_month", pager.getCurrentItem());

        return bundle;
    }
    public void setDateSelectListener(DateSelectListener listener) {
        this.dateSelectListener = listener;
    }

    /**
     * Updates the field, every month copy and every bound holder. It neither calls the listener
     * nor moves the pager.
     */
    public void setSelectedDate(Date date) {
        state = state.copy(
            state.getReferenceDate(),
            date,
            state.getDueDate(),
            state.getEvents(),
            state.getStyleService(),
            state.getTransactions()
        );
        pagerAdapter.applySelectedDate(date);
    }

    /**
     * Rebuilds the pages from monthsAround. When a date is selected, it jumps without animation to
     * the page offset returned by DateHelper.monthsBetween.
     */
    public void setState(CalendarViewData state) {
        this.state = state;

        pagerAdapter.resetMonths(state);

        if (state.getCurrentSelectedDate() != null) {
            int monthsBetween = DateHelper.monthsBetween(state.getReferenceDate(), state.getCurrentSelectedDate());
            pager.setCurrentItem(monthsBetween, false);
        }
    }

    public interface DateSelectListener {

        void onDateSelected(Date date);

    }

    public class CalendarPagerAdapter extends RecyclerView.Adapter<CalendarPagerAdapter.PageViewHolder> {

        /**
         * A page's position is its index in months. boundHolders records each holder as it is
         * bound, so applySelectedDate can update pages without rebinding them.
         */
        public final List<CalendarViewData> months = new ArrayList<>();
        public final List<PageViewHolder> boundHolders = new ArrayList<>();

        public CalendarPagerAdapter(CalendarViewData state) {
            months.add(state);
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each page is built in code, not inflated, and is kept out of accessibility.
            CalendarMonthView dayView = new CalendarMonthView(parent.getContext(), null);
            dayView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            dayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PageViewHolder(dayView);
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            holder.bind(months.get(position), position);
            boundHolders.add(holder);
        }

        @Override
        public int getItemCount() {
            return months.size();
        }

        /**
         * Appends a copy one month after the current last page and then refreshes the whole
         * adapter.
         */
        public synchronized void appendNextMonth() {
            CalendarViewData lastMonth = months.get(months.size() - 1);
            if (lastMonth != null) {
                CalendarViewData nextMonth = nextMonthOf(lastMonth);
                months.add(nextMonth);
                notifyDataSetChanged();
            }
        }

        /**
         * A null state is ignored. The holder list is cleared because the old holders are rebound
         * after notifyDataSetChanged.
         */
        public synchronized void resetMonths(CalendarViewData state) {
            if (state == null) return;

            List<CalendarViewData> newMonthsList = monthsAround(state);

            months.clear();
            boundHolders.clear();
            months.addAll(newMonthsList);
            notifyDataSetChanged();
        }

        /**
         * Starts with the given state. If DateHelper.monthsBetween returns 3, offsets 1 to 3 are
         * added for four pages in all. With no selected date, only the next month is added, giving
         * two pages.
         */
        public final List<CalendarViewData> monthsAround(CalendarViewData state) {
            List<CalendarViewData> newMonthsList = new ArrayList<>();
            newMonthsList.add(state);
            if (state.getCurrentSelectedDate() != null) {
                int monthsBetween = DateHelper.monthsBetween(state.getReferenceDate(), state.getCurrentSelectedDate());
                for (int i = 1; i <= monthsBetween; i++) {
                    newMonthsList.add(monthWithOffset(state, i));
                }
            } else {
                newMonthsList.add(nextMonthOf(state));
            }
            return newMonthsList;
        }

        /**
         * Each month is replaced by a copy carrying the new date, and holders already bound are
         * updated in place.
         */
        public synchronized void applySelectedDate(Date date) {
            for (int i = 0; i < months.size(); i++) {
                months.set(i, withDate(months.get(i), date));
            }
            for (int i = 0; i < boundHolders.size(); i++) {
                boundHolders.get(i).setDate(date);
            }
        }

        public final CalendarViewData nextMonthOf(CalendarViewData from) {
            return monthWithOffset(from, 1);
        }

        /**
         * Calendar.add carries over into the year, so November plus 3 gives February of the next
         * year. It also clamps the day, so January 31 plus 1 gives the last day of February. All
         * other fields are copied unchanged.
         */
        public final CalendarViewData monthWithOffset(CalendarViewData from, int offset) {
            Calendar referenceCal = Calendar.getInstance();
            referenceCal.setTime(from.getReferenceDate());

            referenceCal.add(Calendar.MONTH, offset);

            return from.copy(
                referenceCal.getTime(),
                from.getCurrentSelectedDate(),
                from.getDueDate(),
                from.getEvents(),
                from.getStyleService(),
                from.getTransactions()
            );
        }

        public final CalendarViewData withDate(CalendarViewData from, Date date) {
            return from.copy(
                from.getReferenceDate(),
                date,
                from.getDueDate(),
                from.getEvents(),
                from.getStyleService(),
                from.getTransactions()
            );
        }

        public class PageViewHolder extends RecyclerView.ViewHolder {

            public final CalendarMonthView dayView;

            public PageViewHolder(View itemView) {
                super(itemView);
                this.dayView = (CalendarMonthView) itemView;
            }

            /**
             * Null data is skipped, and the page index is passed on to the month view.
             */
            public void bind(CalendarViewData data, Integer page) {
                if(data != null) {
                    dayView.setData(data, calendarListener, page);
                }
            }

            public void setDate(Date date) {
                dayView.setSelectedDate(date);
            }

        }

    }

}
