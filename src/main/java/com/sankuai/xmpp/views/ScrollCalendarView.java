/*
 * Shows a horizontally scrolling strip of date cells and keeps one date selected. populateDates
 * rebuilds the whole strip from a list, highlights the cell at selectedIndex, and labels each cell
 * with a relative word or a weekday plus MM-dd. It then scrolls to the selection after a delay.
 * Each cell carries its Date as its tag. A tap resets the cell matching selectedDate, highlights
 * the tapped cell, stores its date in selectedDate and tells the DateListener.
 */
package com.sankuai.xmpp.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xmpp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.TimeSlotUtil;

public class ScrollCalendarView extends HorizontalScrollView {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

    LinearLayout container;
    private ArrayList<Date> dates = new ArrayList<Date>();
    /**
     * Holds the highlighted date. populateDates first sets it from datesIn, and taps update it
     * after that.
     */
    Date selectedDate;
    DateListener dateSelectListener;

    public ScrollCalendarView(Context context) {
        super(context);
    }

    public ScrollCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDateSelect(DateListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    /**
     * Created on the thread that constructs the view, so the delayed scroll runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    /**
     * datesIn must be non-null, and selectedIndex must be a valid index into it, because
     * datesIn.get(selectedIndex) throws otherwise; an empty list therefore fails too.
     */
    public void populateDates(ArrayList<Date> datesIn, int selectedIndex, int scrollPos) {
        if (datesIn == null) {
            throw new IllegalArgumentException("date is null");
        }

        if (dates != null) {
            // Clears the previous strip so that the new LinearLayout is the only direct child,
            // which a HorizontalScrollView requires.
            removeAllViews();
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container = layout;

        boolean legalScrollPos = selectedIndex > datesIn.size() || selectedIndex < 0;

        selectedDate = datesIn.get(selectedIndex);
        Date dateScrollTo = (scrollPos >= 0 && scrollPos < datesIn.size()) ? datesIn.get(scrollPos) : datesIn.get(0);

        dates.clear();
        dates.addAll(datesIn);
        Calendar cal = Calendar.getInstance();
        // Supplies the month-day and weekday text; each cell sets it to its own date.
        cal.setTime(new Date());
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        int index = 0;
        for (final Date date : datesIn) {
            final View view = inflater.inflate(R.layout.item_date, this, false);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the first cell whose tag falls on the same calendar day as
                    // selectedDate. It turns that cell's text back to black and hides its marker.
                    for (int i = 0; i < container.getChildCount(); ++i) {
                        final View item = container.getChildAt(i);
                        if (item != null) {
                            final Date dateOfTheItem = (Date) item.getTag();
                            if (dateOfTheItem != null && isSameDay(selectedDate, dateOfTheItem)) {
                                TextView tvDate = (TextView) item.findViewById(R.id.tv_date);
                                TextView tvDay = (TextView) item.findViewById(R.id.tv_day);

                                tvDate.setTextColor(Color.BLACK);
                                tvDay.setTextColor(Color.BLACK);
                                item.findViewById(R.id.view_selected).setVisibility(View.INVISIBLE);
                                break;
                            }
                        }
                    }
                    TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
                    TextView tvDay = (TextView) view.findViewById(R.id.tv_day);

                    tvDate.setTextColor(getResources().getColor(R.color.textColorBlue));
                    tvDay.setTextColor(getResources().getColor(R.color.textColorBlue));
                    view.findViewById(R.id.view_selected).setVisibility(View.VISIBLE);

                    // The tag was set when the cell was built, so a tapped cell normally has a
                    // date here.
                    if (v.getTag() != null) {
                        selectedDate = (Date) v.getTag();
                    }

                    if (dateSelectListener != null && v.getTag() != null) {
                        dateSelectListener.onDateChanged((Date) v.getTag());
                    }
                }
            });

            TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
            TextView tvDay = (TextView) view.findViewById(R.id.tv_day);
            cal.setTime(date);

            // Highlights by position in the list, not by comparing dates.
            if (index == selectedIndex) {
                tvDate.setTextColor(getResources().getColor(R.color.textColorBlue));
                tvDay.setTextColor(getResources().getColor(R.color.textColorBlue));

                view.findViewById(R.id.view_selected).setVisibility(View.VISIBLE);
            } else {
                tvDate.setTextColor(Color.BLACK);
                tvDay.setTextColor(Color.BLACK);

                view.findViewById(R.id.view_selected).setVisibility(View.INVISIBLE);
            }

            // The relative label is measured against the current date. Differences 0, 1 and 2 get
            // the fixed words, and anything else gets a weekday name.
            int daysDifference = TimeSlotUtil.getDayDifference(date, new Date());
            if (daysDifference == 0) {
                tvDate.setText("今天");
                tvDay.setText(dateFormat.format(cal.getTime()));
            } else if (daysDifference == 1) {
                tvDate.setText("明天");
                tvDay.setText(dateFormat.format(cal.getTime()));
            } else if (daysDifference == 2) {
                tvDate.setText("后天");
                tvDay.setText(dateFormat.format(cal.getTime()));
            } else {
                // The weekday abbreviation follows the default locale.
                SimpleDateFormat weekFormat = new SimpleDateFormat("EEE");
                tvDate.setText(weekFormat.format(cal.getTime()));
                tvDay.setText(dateFormat.format(cal.getTime()));
            }

            // Each cell has the fixed width day_width, and the delayed scroll depends on that
            // width.
            layout.addView(view, new ViewGroup.LayoutParams((getResources().getDimensionPixelOffset(R.dimen.day_width)), ViewGroup.LayoutParams.MATCH_PARENT));

            view.setTag(date);
            cal.add(Calendar.DAY_OF_YEAR, 1);

            index++;
        }

        // The scroll runs 300 ms later, to selectedIndex × day_width whatever the strip was
        // scrolled to before, e.g. index 3 with 60 px cells goes to 180 px.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(selectedIndex * getResources().getDimensionPixelOffset(R.dimen.day_width), 0);
            }
        }, 300);
    }

    /**
     * Compares YEAR and DAY_OF_YEAR in the default time zone, so any two times on the same
     * calendar day match. For example, 09:00 and 23:59 of one day give true, while 31 Dec and 1
     * Jan of the next year differ by year.
     */
    public boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);

        boolean result = false;

        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
            if (calendar1.get(Calendar.DAY_OF_YEAR) - calendar2.get(Calendar.DAY_OF_YEAR) == 0) {
                result = true;
            }
        }

        return result;
    }
}
