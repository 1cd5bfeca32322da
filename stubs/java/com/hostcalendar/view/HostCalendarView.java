// Stand-in for the host calendar view (com.hostcalendar, not served): the same month calendar as
// the cosmocalendar stand-in, handing out com.hostcalendar Days; see BaseCalendarView.
package com.hostcalendar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.applikeysolutions.cosmocalendar.view.BaseCalendarView;
import com.hostcalendar.model.Day;

import java.util.Calendar;

public class HostCalendarView extends BaseCalendarView<Day> {

    public HostCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Day newDay(Calendar calendar) {
        return new Day(calendar);
    }
}
