/*
 * Shows a range-selection calendar for a booking enquiry, greys out days already booked, and posts
 * the chosen range with a message to the server. onCreateView reads a JSON array of start/end
 * pairs from the "calender_data" argument and expands each pair into day timestamps through
 * getDatesBetween. It hands that set to the calendar before the user can tap. On send, onClick
 * serialises the selected days with Gson, rebuilds each one as a day/month/year string in
 * mDateList and checks the message and day count. send_enquiry then turns the first and last
 * entries into year-month-day strings for the POST, and showCustomAlert gives all feedback as a
 * custom toast at the top of the screen.
 */
package com.nortezo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;

import cz.msebera.android.httpclient.Header;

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

public class CheckAvailabilityFragment extends Fragment implements View.OnClickListener {
    /**
     * Raw JSON text taken from the arguments; an empty string means no booked ranges, so no days
     * are disabled.
     */
    String mCalenderData = "";
    EditText mEnquiry_Message_et;
    CalendarView calendarView;
    SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * Millisecond timestamps of the days to disable. It is a set, so overlapping booked ranges add
     * a shared instant only once, and only getDatesBetween fills it.
     */
    Set<Long> mDisableDateList = new HashSet<>();
    /**
     * Selected days as "day/month/year" strings with a 1-based month and no zero padding, rebuilt
     * on every send tap; send_enquiry uses the first and last entries as the range ends.
     */
    ArrayList<String> mDateList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_availability, container, false);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(getActivity());

        ImageView mBack_iv = (ImageView) view.findViewById(R.id.iv_back);

        TextView mClear_tv = (TextView) view.findViewById(R.id.tv_clear);

        mEnquiry_Message_et = (EditText) view.findViewById(R.id.et_message);

        Button mSend_Enquiry_Btn = (Button) view.findViewById(R.id.btn_send_enquiry);

        calendarView = (CalendarView) view.findViewById(R.id.calendar_view);

        // range selection
        calendarView.setSelectionType(2);

        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);

        // The set is a field, and onCreateView can run again on the same instance when the view is
        // rebuilt, so old entries are dropped before refilling.
        mDisableDateList.clear();

        CommonFunctions.showProgressDialog(getActivity());
        try {
            // A missing arguments bundle or a missing key makes this or the next line throw, and
            // the outer catch then leaves no days disabled.
            mCalenderData = getArguments().getString("calender_data");
            if (!mCalenderData.equalsIgnoreCase("")) {
                JSONArray mCalenderDateArr = new JSONArray(mCalenderData);

                if (mCalenderDateArr.length() > 0) {
                    for (int k = 0; k < mCalenderDateArr.length(); k++) {
                        // optJSONObject gives null for an entry that is not an object; the
                        // resulting exception reaches the outer catch and stops the remaining
                        // entries.
                        JSONObject mCalenderDateObj = mCalenderDateArr.optJSONObject(k);
                        // Day-first pattern with 24-hour time; Locale.ENGLISH keeps digit parsing
                        // independent of the device locale, and the text is read in the device's
                        // default time zone.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                        try {
                            // optString yields "" for a missing key, which parse rejects; that
                            // pair is then skipped and the loop goes on with the next one.
                            Date startdate = simpleDateFormat.parse(mCalenderDateObj.optString("start_date"));
                            Date enddate = simpleDateFormat.parse(mCalenderDateObj.optString("end_date"));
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
        // Handed over once, after every pair has been expanded, so the calendar sees the complete
        // set.
        calendarView.setDisabledDays(mDisableDateList);
        CommonFunctions.removeProgressDialog();

        Calendar calendar = Calendar.getInstance();

        // The current moment is the lower bound, so days before today cannot be selected.
        calendarView.setMinDate(calendar);

        showCustomAlert(getResources().getString(R.string.tap_toast_message));

        mBack_iv.setOnClickListener(this);
        mClear_tv.setOnClickListener(this);
        mSend_Enquiry_Btn.setOnClickListener(this);

        return view;
    }

    /**
     * Adds startDate's instant and the same clock time on each following day while it is not past
     * endDate. For example, a start at 10:00 on day 1 and an end at 09:00 on day 3 add day 1 and
     * day 2 only, because 10:00 on day 3 is past the end. An end before the start adds nothing,
     * and the stored times keep the start's time of day rather than midnight.
     */
    public void getDatesBetween(Date startDate, Date endDate) {
        long curr = startDate.getTime();
        long finish = endDate.getTime();
        Calendar day = Calendar.getInstance();
        day.setTime(startDate);

        // One calendar day a step, so a daylight-saving change inside the range moves no entry
        // off its day.
        for (; curr <= finish; day.add(Calendar.DAY_OF_MONTH, 1), curr = day.getTimeInMillis()) {
            mDisableDateList.add(curr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back pops only when there is an entry to pop; otherwise the tap does nothing.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;

            case R.id.tv_clear:
                calendarView.clearSelections();
                break;

            case R.id.btn_send_enquiry:
                // The Day objects are turned into JSON and parsed back so that their calendar
                // fields can be read by name.
                List<Day> selectedDays = calendarView.getSelectedDays();
                Gson gson = new Gson();
                String data = gson.toJson(selectedDays);
                try {
                    JSONArray mDataArr = new JSONArray(data);
                    mDateList.clear();
                    for (int s = 0; s < mDataArr.length(); s++) {
                        // Gson writes a java.util.Calendar as an object with year, month,
                        // dayOfMonth and time fields; a non-object entry here would leave this
                        // null.
                        JSONObject mCalenderObj = mDataArr.optJSONObject(s).optJSONObject("calendar");
                        String mDay = mCalenderObj.optString("dayOfMonth");
                        String mMonth = mCalenderObj.optString("month");
                        int month = Integer.parseInt(mMonth);
                        // Calendar months start at 0, so day "5" with month "0" becomes "5/1/"
                        // followed by the year.
                        month = month + 1;
                        String mDayMonth = String.valueOf(month);
                        String mYear = mCalenderObj.optString("year");
                        String mDate = mDay.concat("/").concat(mDayMonth).concat("/").concat(mYear);
                        mDateList.add(mDate);
                    }

                    // Checks run in order: the message first, then at least two selected days. A
                    // single day shows the tap_checkout_toast prompt; two or more send the enquiry.
                    if (mEnquiry_Message_et.getText().toString().isEmpty()) {
                        // The message is checked before the dates, so an empty message gets this
                        // prompt whatever the selection is.
                        showCustomAlert("Enter your message");
                    } else if (mDateList.size() == 0) {
                        showCustomAlert(getResources().getString(R.string.tap_toast_message));
                    } else if (mDateList.size() == 1) {
                        showCustomAlert(getResources().getString(R.string.tap_checkout_toast));
                    } else {
                        // Reached only with two or more days, so send_enquiry can read both a
                        // first and a last entry.
                        send_enquiry(mDateList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Reverses each "d/M/yyyy" end into "yyyy-M-d" by swapping slashes for dashes and splitting:
     * "5/1/Y" becomes "5-1-Y", then the parts ["5","1","Y"], then "Y-1-5". No zero padding is
     * added.
     */
    private void send_enquiry(ArrayList<String> mDateList) {
        String mStartDate = mDateList.get(0);
        mStartDate = mStartDate.replace("/", "-");

        String mEndDate = mDateList.get(mDateList.size() - 1);
        mEndDate = mEndDate.replace("/", "-");

        String[] startdate = mStartDate.split("-");
        String startyear = startdate[2];
        String startmonth = startdate[1];
        String startday = startdate[0];
        String mStart_Date = startyear.concat("-").concat(startmonth).concat("-").concat(startday);

        String[] enddate = mEndDate.split("-");
        String endyear = enddate[2];
        String endmonth = enddate[1];
        String endday = enddate[0];
        String mEnd_Date = endyear.concat("-").concat(endmonth).concat("-").concat(endday);

        // Shown before the request; both callbacks remove it.
        CommonFunctions.showProgressDialog(getActivity());
        AsyncHttpClient client = new AsyncHttpClient();
        // A timeout of 30000 ms, that is 30 seconds.
        client.setTimeout(30000);
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.SEND_ENQUIRY;
        RequestParams params = new RequestParams();
        params.put("start_date", mStart_Date);
        params.put("end_date", mEnd_Date);
        params.put("enquiry_message", mEnquiry_Message_et.getText().toString());
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        // The auth id and token are read from shared preferences under the keys "authId" and
        // "authtoken", in that exact spelling.
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform's default charset.
                String response = new String(responseBody);
                try {
                    // The body only has to parse as JSON; on either outcome the progress dialog is
                    // removed.
                    JSONObject mResponseObj = new JSONObject(response);
                    CommonFunctions.removeProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonFunctions.removeProgressDialog();
                    Log.e("Keepers", "onFailure: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunctions.removeProgressDialog();
                // Any network error or non-success status ends here, with the dialog removed and
                // the message only logged.
                Log.e("Keepers", "onFailure: " + error.getMessage());
            }
        });
    }

    //Showing Toast
    private void showCustomAlert(String mToastMessage) {
        // Inflate the layout for initiate toast
        Context context = getActivity().getApplicationContext();
        // Inflated without a parent because the toast itself holds the view.
        View toast = getLayoutInflater().inflate(R.layout.item_toast, null);
        Toast mToastToShow = new Toast(context);
        mToastToShow.setView(toast);
        TextView mToast_Message = (TextView) toast.findViewById(R.id.tv_toast);
        mToast_Message.setText(mToastMessage);
        // Anchored top-centre with no offset.
        mToastToShow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        mToastToShow.setDuration(Toast.LENGTH_LONG);
        mToastToShow.show();
    }
}
