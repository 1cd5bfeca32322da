// Stand-in for the host calendar's Day (com.hostcalendar, not served): one selected day. The app
// serialises it with Gson and reads calendar.dayOfMonth/month/year, so the field is named `calendar`.
package com.hostcalendar.model;

import java.util.Calendar;

public class Day {
    private final Calendar calendar;

    public Day(Calendar calendar) {
        this.calendar = calendar;
    }
}
