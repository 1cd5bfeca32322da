package com.nortezo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvailabilityCalenderActivity extends AppCompatActivity implements View.OnClickListener {
    CalendarView calendarView;          //Calender view
    ArrayList<String> mDateList = new ArrayList<>();
    String mCalenderData = "";
    Set<Long> mDisableDateList = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender_availability);


        //getting values from layout
        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        TextView mClear_tv = (TextView) findViewById(R.id.tv_clear);

        calendarView = (CalendarView) findViewById(R.id.calendar_view_availability);
        //Range selection
        calendarView.setSelectionType(2);
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        mDisableDateList.clear();
        //Progress dialog
        CommonFunctions.showProgressDialog(this);
        mCalenderData = getIntent().getStringExtra("calender_data");
        //Handling response to add disable dates in calender
        try {
            // A missing "calender_data" extra gives null here. The exception is caught below, and
            // no days are disabled.
            if (!mCalenderData.equalsIgnoreCase("")) {
                JSONArray mCalenderDateArr = new JSONArray(mCalenderData);
                if (mCalenderDateArr.length() > 0) {
                    //Storing disable dates into a list to pass into calender method
                    for (int k = 0; k < mCalenderDateArr.length(); k++) {
                        // A non-object entry gives null. The exception from optString then ends
                        // the loop through the outer catch, and later ranges are not read.
                        JSONObject mCalenderDateObj = mCalenderDateArr.optJSONObject(k);
                        Date startdate;
                        Date enddate;
                        // Each range is expected as "dd/MM/yyyy HH:mm:ss" in English, for both
                        // start_date and end_date.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                        try {
                            startdate = simpleDateFormat.parse(mCalenderDateObj.optString("start_date"));
                            enddate = simpleDateFormat.parse(mCalenderDateObj.optString("end_date"));
                            getDatesBetween(startdate, enddate);
                        } catch (ParseException e) {
                            CommonFunctions.removeProgressDialog();
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonFunctions.removeProgressDialog();
        }
        //Disabling dates in between
        calendarView.setDisabledDays(mDisableDateList);

        //Dismissing progress dialog
        CommonFunctions.removeProgressDialog();
        Calendar calendar = Calendar.getInstance();
        // Days before the current time cannot be selected.
        calendarView.setMinDate(calendar);
        //Adding listener's on views
        mBack_iv.setOnClickListener(this);
        mClear_tv.setOnClickListener(this);
    }

    /**
     * Adds one timestamp per day from startDate to endDate, both included. Each step is one
     * calendar day, so every entry keeps startDate's time of day, across daylight-saving changes
     * too. For example, a start at 10:00 and an end two days later at 10:00 add three entries. An
     * endDate before startDate adds nothing.
     */
    public void getDatesBetween(Date startDate, Date endDate) {
        long from = startDate.getTime();
        long to = endDate.getTime();
        Calendar day = Calendar.getInstance();
        day.setTime(startDate);
        int x = 0;
        while (from <= to) {
            x++;
            mDisableDateList.add(from);
            day.add(Calendar.DAY_OF_MONTH, 1);
            from = day.getTimeInMillis();
        }
        System.out.println("No of Dates  :" + x);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_clear:
                calendarView.clearSelections();
                break;
        }
    }
}
