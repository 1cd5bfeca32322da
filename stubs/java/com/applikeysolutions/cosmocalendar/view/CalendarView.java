// Stand-in for cosmocalendar's CalendarView (not served): a month calendar whose days are picked
// as single, multiple or range selections; see BaseCalendarView for the rules and test hooks.
package com.applikeysolutions.cosmocalendar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.applikeysolutions.cosmocalendar.model.Day;

import java.util.Calendar;

public class CalendarView extends BaseCalendarView<Day> {

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Day newDay(Calendar calendar) {
        return new Day(calendar);
    }
}
