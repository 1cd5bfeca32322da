/*
 * Lets the user pick a stay as a date range on a calendar and returns the chosen dates to the
 * caller. onCreate turns the JSON ranges in the "calender_data" extra into day timestamps through
 * getDatesBetween(Date, Date), collects them in mDisableDateList and gives the set to the calendar
 * as disabled days. A tap on the submit layout reads the selected days back by serializing them
 * with Gson and rebuilds them as d/M/yyyy strings in mDateList. It then shows a nights summary
 * through getDatesBetween(ArrayList) and, when at least two days are chosen, returns them as
 * "final_dates" with RESULT_OK after a short delay.
 */
package com.nortezo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.google.gson.Gson;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalenderActivity extends AppCompatActivity implements View.OnClickListener {

    CalendarView calendarView;
    private TextView mTv_Selected_Dates;
    /**
     * Selected days as d/M/yyyy strings with no zero padding, for example "5/3/2019"; rebuilt on
     * every submit tap and sent back as the "final_dates" result.
     */
    ArrayList<String> mDateList = new ArrayList<>();
    String mCalenderData = "";
    /**
     * Epoch milliseconds of each day to disable; a set, so a day shared by overlapping ranges is
     * stored once.
     */
    Set<Long> mDisableDateList = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
        //getting values from layout
        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        TextView mClear_tv = (TextView) findViewById(R.id.tv_clear);
        LinearLayout mLayout_Submit = (LinearLayout) findViewById(R.id.ll_selectDates);
        mTv_Selected_Dates = (TextView) findViewById(R.id.tv_selected_dates);
        calendarView = (CalendarView) findViewById(R.id.calendar_view);
        //Range selection
        calendarView.setSelectionType(2);
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        mDisableDateList.clear();
        //Progress dialog
        CommonFunctions.showProgressDialog(this);
        // Expected to be a JSON array of objects with "start_date" and "end_date" in dd/MM/yyyy
        // HH:mm:ss form; an empty string disables nothing.
        mCalenderData = getIntent().getStringExtra("calender_data");
        //Handling response to add disable dates in calender
        try {
            // If the extra is absent the value is null and this call throws, which the outer catch
            // absorbs, so the calendar opens with no disabled days.
            if (!mCalenderData.equalsIgnoreCase("")) {
                JSONArray mCalenderDateArr = new JSONArray(mCalenderData);
                if (mCalenderDateArr.length() > 0) {
                    //Storing disable dates into a list to pass into calender method
                    for (int k = 0; k < mCalenderDateArr.length(); k++) {
                        // A non-object element gives null here, and the exception that follows
                        // ends the loop through the outer catch, keeping the ranges already added.
                        JSONObject mCalenderDateObj = mCalenderDateArr.optJSONObject(k);
                        Date startdate;
                        Date enddate;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                        try {
                            startdate = simpleDateFormat.parse(mCalenderDateObj.optString("start_date"));
                            enddate = simpleDateFormat.parse(mCalenderDateObj.optString("end_date"));
                            getDatesBetween(startdate, enddate);
                        } catch (ParseException e) {
                            // A range that fails to parse is skipped and the loop goes on to the
                            // next one.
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
        calendarView.setMinDate(calendar);
        //Custom toast message
        showCustomAlert(getResources().getString(R.string.tap_toast_message));

        //Adding listener's on views
        mBack_iv.setOnClickListener(this);
        mClear_tv.setOnClickListener(this);
        mLayout_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Getting selected dates from the calender and storing into the list
                mDateList.clear();
                final int SPLASH_TIME_OUT = 1500;
                List<Day> selectedDays = calendarView.getSelectedDays();
                Gson gson = new Gson();
                // The loop below expects each Day's JSON to hold a "calendar" object; Gson writes
                // a java.util.Calendar as an object with year, month and dayOfMonth fields.
                String data = gson.toJson(selectedDays);
                try {
                    JSONArray mDataArr = new JSONArray(data);
                    for (int s = 0; s < mDataArr.length(); s++) {
                        JSONObject mDataObj = mDataArr.optJSONObject(s);
                        JSONObject mCalenderObj = mDataObj.optJSONObject("calendar");
                        String mDay = mCalenderObj.optString("dayOfMonth");
                        String mMonth = mCalenderObj.optString("month");
                        // Calendar months count from zero, so 2 for March becomes 3 before the
                        // string is built.
                        int month = Integer.parseInt(mMonth);
                        month++;
                        String mDayMonth = String.valueOf(month);
                        String mYear = mCalenderObj.optString("year");
                        // Joined without zero padding, so the fifth of March 2019 becomes
                        // "5/3/2019".
                        String mDate = mDay.concat("/").concat(mDayMonth).concat("/").concat(mYear);
                        mDateList.add(mDate);
                    }
                    //Method to get no of days count between start and end date
                    getDatesBetween(mDateList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // No dates repeats the tap prompt, more than one returns the list, and exactly one
                // shows the checkout prompt so an end date gets chosen.
                if (mDateList.size() == 0) {
                    showCustomAlert(getResources().getString(R.string.tap_toast_message));
                } else if (mDateList.size() > 1) {
                    //Showing progress dialog
                    CommonFunctions.showProgressDialog(CalenderActivity.this);
                    // The list is returned 1500 ms later behind the progress dialog; the runnable
                    // reads the field when it runs, it is not copied now.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonFunctions.removeProgressDialog();
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("final_dates", mDateList);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, SPLASH_TIME_OUT);
                } else {
                    showCustomAlert(getResources().getString(R.string.tap_checkout_toast));
                }
            }
        });
    }

    /**
     * Writes the nights summary from the first and last entries only: it counts days from first to
     * last inclusive by stepping one calendar day at a time, and nights are that count minus one.
     * For example "5/3/2019" to "7/3/2019" counts 3 days and shows "2 Nights, 5/3/2019 -
     * 7/3/2019". One day counts 1 and leaves the text unchanged. The outer loop repeats this same
     * computation once per entry.
     */
    private void getDatesBetween(ArrayList<String> mDateList) {
        for (int p = 0; p < mDateList.size(); p++) {
            Date startdate;
            Date enddate;
            // The unpadded day and month built on submit still parse, because SimpleDateFormat
            // reads numeric fields of any width when a separator follows.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            try {
                startdate = simpleDateFormat.parse(mDateList.get(0));
                enddate = simpleDateFormat.parse(mDateList.get(mDateList.size() - 1));
                long from = startdate.getTime();
                long to = enddate.getTime();
                Calendar day = Calendar.getInstance();
                day.setTime(startdate);
                int x = 0;
                while (from <= to) {
                    x++;
                    day.add(Calendar.DAY_OF_MONTH, 1);
                    from = day.getTimeInMillis();
                }
                // Two days is one night, so the singular label is used.
                if (x == 2) {
                    mTv_Selected_Dates.setText("".concat(String.valueOf(x - 1)).concat(" Night, ").concat(mDateList.get(0)).concat(" - ").concat(mDateList.get(mDateList.size() - 1)));
                } else if (x > 2) {
                    mTv_Selected_Dates.setText("".concat(String.valueOf(x - 1)).concat(" Nights, ").concat(mDateList.get(0)).concat(" - ").concat(mDateList.get(mDateList.size() - 1)));
                }
            } catch (ParseException e) {
                CommonFunctions.removeProgressDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one timestamp per day from startDate to endDate, both included, stepping one calendar
     * day from startDate's exact time. An endDate before startDate adds nothing.
     */
    public void getDatesBetween(Date startDate, Date endDate) {
        long from = startDate.getTime();
        long to = endDate.getTime();
        Calendar day = Calendar.getInstance();
        day.setTime(startDate);
        while (from <= to) {
            mDisableDateList.add(from);
            day.add(Calendar.DAY_OF_MONTH, 1);
            from = day.getTimeInMillis();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no dates.
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_clear:
                // Clears the selected range; the nights summary text is not reset here.
                calendarView.clearSelections();
                break;
        }
    }

    /**
     * Shows the message in the custom item_toast layout at the top centre of the screen for
     * Toast.LENGTH_LONG; used for the tap prompts on open and on submit.
     */
    private void showCustomAlert(String mToastMessage) {
        Context context = getApplicationContext();
        // Create layout inflator object to inflate toast.xml file
        LayoutInflater inflater = getLayoutInflater();

        // Call toast.xml file for toast layout
        View toast = inflater.inflate(R.layout.item_toast, null);
        Toast mToastToShow = new Toast(context);

        // Set layout to toast
        mToastToShow.setView(toast);
        TextView mToast_Message = (TextView) toast.findViewById(R.id.tv_toast);
        mToast_Message.setText(mToastMessage);

        //Set toast gravity to top, centered horizontally
        mToastToShow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        mToastToShow.setDuration(Toast.LENGTH_LONG);
        mToastToShow.show();
    }
}
