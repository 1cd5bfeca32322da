// Part of the stand-in for cosmocalendar (not served), shared with the com.hostcalendar stand-in:
// a month of day cells with prev/next month controls. Days are picked by tapping a cell (or by
// selectDay(Calendar), which does the same); disabled days and days before the min date can't be
// picked. Selection types: 0 single, 1 multiple (each tap toggles), 2 range (first tap is the
// start, the second the end; the days between are selected; a range may not cross a disabled day).
package com.applikeysolutions.cosmocalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public abstract class BaseCalendarView<D> extends LinearLayout {
    public static final int SELECTION_SINGLE = 0;
    public static final int SELECTION_MULTIPLE = 1;
    public static final int SELECTION_RANGE = 2;

    private static final int SELECTED = Color.rgb(0xE5, 0x39, 0x35);

    private final Calendar mMonth = new GregorianCalendar();        // first day of the shown month
    private int mFirstDayOfWeek = Calendar.SUNDAY;
    private int mSelectionType = SELECTION_SINGLE;
    private final Set<Integer> mDisabled = new HashSet<>();          // day keys, see key()
    private int mMinKey = Integer.MIN_VALUE;
    private final TreeSet<Integer> mSelected = new TreeSet<>();
    private Integer mRangeStart;                                     // a range waiting for its end

    private final TextView mTitle;
    private final TextView[] mWeekdays = new TextView[7];
    private final TextView[] mCells = new TextView[42];

    public BaseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        TextView prev = cell(context, "\u2039");
        mTitle = cell(context, "");
        TextView next = cell(context, "\u203A");
        header.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousMonth();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMonth();
            }
        });
        addView(header);

        LinearLayout names = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            mWeekdays[i] = cell(context, "");
            mWeekdays[i].setTextColor(Color.GRAY);
            names.addView(mWeekdays[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(names);

        OnClickListener tap = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) tap((Integer) v.getTag());
            }
        };
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                TextView day = cell(context, "");
                day.setOnClickListener(tap);
                mCells[r * 7 + c] = day;
                row.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }
        render();
    }

    private static TextView cell(Context context, String text) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setPadding(0, 16, 0, 16);
        return v;
    }

    /** Made for each selected day by getSelectedDays. */
    protected abstract D newDay(Calendar calendar);

    private static int key(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendarOf(int key) {
        return new GregorianCalendar(key / 10000, key / 100 % 100, key % 100);
    }

    private boolean isDisabled(int key) {
        return key < mMinKey || mDisabled.contains(key);
    }

    public void setSelectionType(int selectionType) {
        mSelectionType = selectionType;
        clearSelections();
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        mFirstDayOfWeek = firstDayOfWeek;
        render();
    }

    /** Days (any time of each day, as milliseconds) that can't be picked. */
    public void setDisabledDays(Set<Long> disabledDays) {
        mDisabled.clear();
        Calendar c = new GregorianCalendar();
        for (Long millis : disabledDays) {
            c.setTimeInMillis(millis);
            mDisabled.add(key(c));
        }
        mSelected.removeAll(mDisabled);
        render();
    }

    /** Days before this one can't be picked. */
    public void setMinDate(Calendar minDate) {
        mMinKey = key(minDate);
        mSelected.headSet(mMinKey).clear();
        render();
    }

    public void clearSelections() {
        mSelected.clear();
        mRangeStart = null;
        render();
    }

    /** The selected days in date order. */
    public List<D> getSelectedDays() {
        List<D> days = new ArrayList<>();
        for (int k : mSelected) days.add(newDay(calendarOf(k)));
        return days;
    }

    /** Whether the day can be picked (not disabled, not before the min date). */
    public boolean isSelectable(Calendar day) {
        return !isDisabled(key(day));
    }

    /** Taps the given day, as the user would: shows its month and applies the selection rules. */
    public boolean selectDay(Calendar day) {
        mMonth.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
        boolean taken = tap(key(day));
        render();
        return taken;
    }

    public void showNextMonth() {
        mMonth.add(Calendar.MONTH, 1);
        render();
    }

    public void showPreviousMonth() {
        mMonth.add(Calendar.MONTH, -1);
        render();
    }

    private boolean tap(int key) {
        if (isDisabled(key)) return false;
        if (mSelectionType == SELECTION_MULTIPLE) {
            if (!mSelected.remove(key)) mSelected.add(key);
        } else if (mSelectionType == SELECTION_RANGE && mRangeStart != null && key > mRangeStart
                && !crossesDisabled(mRangeStart, key)) {
            Calendar c = calendarOf(mRangeStart);
            while (key(c) <= key) {
                mSelected.add(key(c));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            mRangeStart = null;
        } else if (mSelectionType == SELECTION_RANGE && mRangeStart != null && key == mRangeStart) {
            clearSelections();
        } else {
            // single selection, or the start of a new range
            mSelected.clear();
            mSelected.add(key);
            mRangeStart = mSelectionType == SELECTION_RANGE ? key : null;
        }
        render();
        return true;
    }

    private boolean crossesDisabled(int from, int to) {
        for (int d : mDisabled) {
            if (d > from && d < to) return true;
        }
        return false;
    }

    private void render() {
        if (mTitle == null) return;
        mTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mMonth.getTime()));
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            mWeekdays[i].setText(names[(mFirstDayOfWeek - 1 + i) % 7 + 1]);
        }
        Calendar c = (Calendar) mMonth.clone();
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7));
        for (TextView cell : mCells) {
            int k = key(c);
            boolean inMonth = c.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
            cell.setTag(inMonth ? k : null);
            cell.setText(inMonth ? String.valueOf(c.get(Calendar.DAY_OF_MONTH)) : "");
            boolean selected = inMonth && mSelected.contains(k);
            cell.setBackgroundColor(selected ? SELECTED : Color.TRANSPARENT);
            cell.setTextColor(selected ? Color.WHITE : isDisabled(k) ? Color.LTGRAY : Color.BLACK);
            cell.setEnabled(inMonth && !isDisabled(k));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
