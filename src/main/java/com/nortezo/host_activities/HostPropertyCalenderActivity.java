/*
 * Lets a host pick days on a calendar that starts at the current moment, turns the selection into
 * day/month/year strings, and hands the range to HostEditDateDetailsActivity. A tap on the
 * view/edit text serializes the calendar's selected days with Gson and reads each day's calendar
 * fields back out of the JSON to fill mDateList. getDatesBetween(ArrayList) then counts the
 * inclusive span into mSelected_Dates, which must happen before the intent extras are put. An
 * empty selection shows a custom toast at the top instead of navigating. The Date overload of
 * getDatesBetween collects each day's timestamp in a span into mDisableDateList.
 */
package com.nortezo.host_activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hostcalendar.model.Day;
import com.hostcalendar.view.HostCalendarView;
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
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostPropertyCalenderActivity extends AppCompatActivity implements View.OnClickListener {

    HostCalendarView mHostCalendarView;
    /**
     * Rebuilt on each view/edit tap: one d/M/yyyy string per selected day, in the order the
     * calendar returns them, with the month already shifted to 1-based.
     */
    ArrayList<String> mDateList = new ArrayList<>();
    /**
     * Millisecond timestamps filled by the Date overload of getDatesBetween; being a set,
     * overlapping spans add each day only once.
     */
    Set<Long> mDisableDateList = new HashSet<>();
    /**
     * 86,400,000 milliseconds; the int product fits because it stays below Integer.MAX_VALUE
     * before it is widened to long.
     */
    static final long ONE_DAY = 24 * 60 * 60 * 1000;

    TextView mView_Edit_tv;

    /**
     * Inclusive count of days from the first to the last entry of mDateList, sent as the
     * selected_dates extra; it keeps its earlier value when the list is empty or a date fails to
     * parse.
     */
    int mSelected_Dates = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_property_calender);

        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        ImageView mSetting_iv = (ImageView) findViewById(R.id.iv_settings);
        mHostCalendarView = (HostCalendarView) findViewById(R.id.host_calender);
        mView_Edit_tv = (TextView) findViewById(R.id.tv_view_edit);
        TextView mProperty_Title_tv = (TextView) findViewById(R.id.tv_property_title);
        mHostCalendarView.setSelectionType(1);
        mHostCalendarView.setFirstDayOfWeek(Calendar.SUNDAY);

        Calendar calendar = Calendar.getInstance();
        // The current moment becomes the earliest date the calendar allows.
        mHostCalendarView.setMinDate(calendar);

        mBack_iv.setOnClickListener(this);
        mSetting_iv.setOnClickListener(this);
        mView_Edit_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_edit:
                mDateList.clear();
                List<Day> selectedDays = mHostCalendarView.getSelectedDays();
                Gson gson = new Gson();
                // The days are serialized so their calendar fields can be read by name; Gson
                // writes a Calendar as an object with year, month, dayOfMonth and time-of-day
                // fields.
                String data = gson.toJson(selectedDays);
                try {
                    JSONArray mDataArr = new JSONArray(data);
                    for (int s = 0; s < mDataArr.length(); s++) {
                        JSONObject mDataObj = mDataArr.optJSONObject(s);
                        JSONObject mCalenderObj = mDataObj.optJSONObject("calendar");
                        String mDay = mCalenderObj.optString("dayOfMonth");
                        String mMonth = mCalenderObj.optString("month");
                        int month = Integer.parseInt(mMonth);
                        // Calendar months run from 0 to 11, so a month index of 0 is written as 1.
                        month = month + 1;
                        String mDayMonth = String.valueOf(month);
                        String mYear = mCalenderObj.optString("year");

                        // Builds the date string without zero padding; for example, day 5 with
                        // month index 2 gives 5/3/ followed by the year.
                        String mDate = mDay.concat("/").concat(mDayMonth).concat("/").concat(mYear);
                        mDateList.add(mDate);
                    }
                    // This must run before the intents below are built, because they send
                    // mSelected_Dates.
                    getDatesBetween(mDateList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mDateList.size() == 0) {
                    showCustomAlert(getResources().getString(R.string.select_date));
                } else if (mDateList.size() == 1) {
                    Intent intent = new Intent(HostPropertyCalenderActivity.this, HostEditDateDetailsActivity.class);
                    intent.putExtra("selected_dates",mSelected_Dates);
                    intent.putExtra("start_date", mDateList.get(0));
                    startActivity(intent);
                    finish();
                } else if (mDateList.size() > 1) {
                    Intent intent = new Intent(HostPropertyCalenderActivity.this, HostEditDateDetailsActivity.class);
                    intent.putExtra("selected_dates",mSelected_Dates);
                    intent.putExtra("start_date", mDateList.get(0));
                    intent.putExtra("end_date", mDateList.get(mDateList.size() - 1));
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each pass of the outer loop parses only the first and last entries, so the count depends on
     * those two strings alone.
     */
    private void getDatesBetween(ArrayList<String> mDateList) {
        for(int p =0 ; p<mDateList.size() ; p++ ){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
            // Read in UTC, where every day is ONE_DAY long, so a daylight-saving change inside the
            // range cannot shorten it.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date startdate = simpleDateFormat.parse(mDateList.get(0));
                Date enddate = simpleDateFormat.parse(mDateList.get(mDateList.size()-1));

                long from = startdate.getTime();
                long to = enddate.getTime();
                int x = 0;
                // Count the days from the first to the last selected date, both included
                for (long i = from; i <= to; i += ONE_DAY, x++) {

                }
                // Example: entries 10/6/Y and 12/6/Y are two ONE_DAY steps apart, so the loop
                // visits the start, +1 and +2 days and x ends at 3.
                mSelected_Dates = x;
                Log.e("Keepers", "getDatesBetween: "+mSelected_Dates );
            } catch (ParseException e) {
                // On a parse failure mSelected_Dates keeps its earlier value and any progress
                // dialog is dismissed.
                CommonFunctions.removeProgressDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Steps from startDate to endDate in ONE_DAY increments and adds each timestamp to
     * mDisableDateList, both ends included; a start after the end adds nothing.
     */
    public void getDatesBetween(Date startDate, Date endDate) {
        long from = startDate.getTime();
        long to = endDate.getTime();
        int x = 0;
        for (long i = from; i <= to; i += ONE_DAY, x++) {
            mDisableDateList.add(new Date(i).getTime());
        }
    }

    /**
     * Shows the message in the item_toast layout, pinned to the top centre of the screen for
     * Toast.LENGTH_LONG; the view/edit tap calls it when no day is selected.
     */
    private void showCustomAlert(String mToastMessage) {

        Context context = getApplicationContext();
        View toast = getLayoutInflater().inflate(R.layout.item_toast, null);
        Toast mToastToShow = new Toast(context);

        // Set the toast view
        mToastToShow.setView(toast);

        // Set the text of the toast
        TextView mToast_Message = (TextView) toast.findViewById(R.id.tv_toast);
        mToast_Message.setText(mToastMessage);
        mToastToShow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, 0);
        mToastToShow.setDuration(Toast.LENGTH_LONG);
        mToastToShow.show();
    }
}
