/*
 * Builds a month-grouped list of a host's bookings from three levels of requests: the host's
 * properties, then each property's bookings, then each booking's details. It draws the list once
 * every request has answered. Each request uses a CountedHandler, which lowers a shared pending
 * counter. When that counter reaches zero, the collected details are filtered with isWanted, dated
 * with listingDate, sorted as newestFirst says, and turned into header and child rows for
 * TransactionAdapter. getTitle and those three hooks are package-private, so a subclass can change
 * the selection and order while reusing the loading and display. get_owner_properties must start
 * each load, because it resets the list and the counter.
 */
package com.nortezo.host_fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nortezo.R;
import com.nortezo.common.CommonFunctions;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_model.CompletedTransactionChildModelClass;
import com.nortezo.host_model.CompletedTransactionHeaderModelClass;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host's completed transactions, opened from HostStatsFragment: the paid bookings whose stay is
 * over, one header per month (with the month's total) followed by its bookings.
 * <p>
 * There is no transactions endpoint, so the list is put together from the host endpoints:
 * get-my-properties, then get-booking/{property_id} for each property, then
 * owner/booking-details?id={booking_id} for each booking (amount, dates and status).
 * HostFutureTransactionFragment reuses all of this with its own selection.
 */
public class HostCompletedTransactionFragment extends Fragment implements View.OnClickListener {

    /**
     * View types returned by getItemViewType; onCreateViewHolder picks the header or child layout
     * by them.
     */
    static final int VIEW_TYPE_HEADER = 0;
    static final int VIEW_TYPE_CHILD = 1;

    private String TAG = "Keepers";
    private SharedPreferenceEditor sharedPreferenceEditor;
    private RelativeLayout mParent_layout;
    private RecyclerView mTransactions_rv;
    private TextView mNo_data_tv;

    /**
     * Booking details gathered so far, and the number of requests still running. The list is
     * built once the count is back to 0.
     */
    private ArrayList<JSONObject> mBookingList = new ArrayList<>();
    private int mPendingRequests = 0;

    /**
     * Parses the start_date and end_date strings. The pattern has no time, so a parsed date is
     * midnight of that day and compares by day with the midnight mToday built in showTransactions.
     */
    private SimpleDateFormat mServerFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public HostCompletedTransactionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_transaction, container, false);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(getActivity());

        mParent_layout = view.findViewById(R.id.parent_layout);
        ImageView mBack_iv = view.findViewById(R.id.iv_back);
        TextView mTitle_tv = view.findViewById(R.id.tv_title);
        mTransactions_rv = view.findViewById(R.id.rv_transactions);
        mNo_data_tv = view.findViewById(R.id.tv_no_data);

        mTitle_tv.setText(getTitle());
        mBack_iv.setOnClickListener(this);

        // Offline, no request is sent: the progress dialog is never shown and the list and no-data
        // text keep their layout state.
        if (CommonFunctions.isOnline(getActivity()))
            get_owner_properties();
        else
            CommonFunctions.snack_bar(mParent_layout, getResources().getString(R.string.no_Internet), Snackbar.LENGTH_SHORT, getActivity());

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; other clicks fall through the switch.
        switch (v.getId()) {
            case R.id.iv_back:
                // HostStatsFragment added this screen to the back stack.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() != 0)
                    getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Title of the screen.
     */
    String getTitle() {
        return getResources().getString(R.string.hm_completed_transactions);
    }

    /**
     * Whether a booking belongs on this screen: paid (status 3) and its stay over, or already
     * marked completed (7 to 12).
     */
    boolean isWanted(int bookingStatus, Date startDate, Date endDate, Date today) {
        // Statuses 7 to 12 pass whatever the dates. For status 3, today is midnight, so a stay
        // ending today parses to exactly today, is not before it, and is left out here. The future
        // screen's !before keeps it.
        if (bookingStatus >= 7 && bookingStatus <= 12)
            return true;
        return bookingStatus == 3 && endDate.before(today);
    }

    /**
     * The date a booking is listed under: its last day here.
     */
    Date listingDate(Date startDate, Date endDate) {
        // Used both for sorting and for the month header, so a stay that crosses months is listed
        // under the month it ends in.
        return endDate;
    }

    /**
     * Newest first here.
     */
    boolean newestFirst() {
        // showTransactions negates the date comparison when this is true; false gives ascending
        // dates.
        return true;
    }

    /**
     * Each request gets a new client carrying the authId and authtoken read from shared
     * preferences at that moment, with a 30 second timeout.
     */
    private AsyncHttpClient newClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("clientId", "YOUR_CLIENT_ID");
        client.addHeader("authId", sharedPreferenceEditor.getData("authId"));
        client.addHeader("authToken", sharedPreferenceEditor.getData("authtoken"));
        return client;
    }

    /**
     * Handler of one counted request: a parsed answer goes to onAnswer, and success, exception
     * and failure all end with requestDone.
     */
    private abstract class CountedHandler extends AsyncHttpResponseHandler {

        /**
         * Gets the answer already parsed as JSON. Any exception from the parse or from here is
         * logged by onSuccess, and requestDone still runs.
         */
        abstract void onAnswer(JSONObject mObject) throws Exception;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                onAnswer(new JSONObject(new String(responseBody)));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.getMessage());
            }
            // Placed after the try so a bad answer still counts down. Without it the counter would
            // stay above 0 and the list would never be built.
            requestDone();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure: " + error.getMessage());
            // A failed request also counts down. An unreachable property or booking only loses its
            // own rows and does not stall the whole list.
            requestDone();
        }
    }

    private void get_owner_properties() {
        CommonFunctions.showProgressDialog(getActivity());
        // Drops bookings from an earlier load so they are not listed twice.
        mBookingList.clear();
        // Set rather than incremented, so it counts only this properties request at the start of a
        // load.
        mPendingRequests = 1;

        String mUrl = CommonFunctions.BASEURL + CommonFunctions.GET_OWNER_PROPERTIES;
        newClient().get(mUrl, new CountedHandler() {
            @Override
            void onAnswer(JSONObject mObject) {
                // This answer must be exactly "true", while the two deeper answers are compared
                // ignoring case.
                if (mObject.optString("status").equals("true")) {
                    JSONArray mData_arr = mObject.optJSONArray("data");
                    // A missing or empty data array sends no further requests. The counter then
                    // falls from 1 to 0 and the no-data text is shown.
                    for (int i = 0; mData_arr != null && i < mData_arr.length(); i++) {
                        JSONObject mProperty_Obj = mData_arr.optJSONObject(i);
                        if (mProperty_Obj != null)
                            get_bookings(mProperty_Obj.optString("id"), mProperty_Obj.optString("title"));
                    }
                }
            }
        });
    }

    private void get_bookings(String pPropertyId, final String pPropertyTitle) {
        // Counted before the request is sent, and inside the parent's onAnswer, which runs before
        // that parent's requestDone. So the total cannot reach 0 while deeper requests are still
        // to be sent. Example: one property with two bookings takes the count 1, 2, 3, 4, then 3
        // after the properties answer, and 0 after the last details answer.
        mPendingRequests++;
        // The property id is appended directly to the path.
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.VIEW_BOOKING + pPropertyId;
        newClient().get(mUrl, new CountedHandler() {
            @Override
            void onAnswer(JSONObject mObject) {
                if (mObject.optString("status").equalsIgnoreCase("true")) {
                    JSONArray mData_arr = mObject.optJSONArray("data");
                    for (int i = 0; mData_arr != null && i < mData_arr.length(); i++) {
                        JSONObject mBooking_Obj = mData_arr.optJSONObject(i);
                        if (mBooking_Obj != null)
                            get_booking_details(mBooking_Obj.optString("booking_id"), pPropertyTitle);
                    }
                }
            }
        });
    }

    private void get_booking_details(final String pBookingId, final String pPropertyTitle) {
        mPendingRequests++;
        // The booking id is appended to VIEW_BOOKING_DETAILS.
        String mUrl = CommonFunctions.BASEURL + CommonFunctions.VIEW_BOOKING_DETAILS + pBookingId;
        newClient().get(mUrl, new CountedHandler() {
            @Override
            void onAnswer(JSONObject mObject) throws Exception {
                if (mObject.optString("status").equalsIgnoreCase("true")) {
                    JSONObject mData_Obj = mObject.optJSONObject("data");
                    if (mData_Obj != null) {
                        // The property's own title covers a details answer without one.
                        if (mData_Obj.optString("title").equalsIgnoreCase(""))
                            mData_Obj.put("title", pPropertyTitle);
                        // Fills in the id used for the request, so every row has a booking number
                        // to show.
                        if (mData_Obj.optString("booking_id").equalsIgnoreCase(""))
                            mData_Obj.put("booking_id", pBookingId);
                        // Only answers with status true and a data object are kept; any other
                        // answer just counts down.
                        mBookingList.add(mData_Obj);
                    }
                }
            }
        });
    }

    private void requestDone() {
        mPendingRequests--;
        // Returns while any counted request is still out, so only the last one to finish goes on.
        if (mPendingRequests > 0)
            return;
        // The dialog shown by get_owner_properties is removed whether or not the screen is still
        // attached.
        CommonFunctions.removeProgressDialog();
        // The screen may have been left while the requests ran.
        if (!isAdded())
            return;
        showTransactions();
    }

    /**
     * Keeps the wanted bookings, groups them by month and fills the list, or shows the no-data
     * text when nothing is left.
     */
    private void showTransactions() {
        // Today is cut to midnight so that comparisons with the parsed dates go by day only.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        Date mToday = mCalendar.getTime();

        final ArrayList<CompletedTransactionChildModelClass> mChildren = new ArrayList<>();
        final ArrayList<Date> mDates = new ArrayList<>();
        for (JSONObject mBooking_Obj : mBookingList) {
            Date mStart, mEnd;
            try {
                mStart = mServerFormat.parse(mBooking_Obj.optString("start_date"));
                mEnd = mServerFormat.parse(mBooking_Obj.optString("end_date"));
            } catch (ParseException e) {
                // A booking whose start or end date cannot be parsed is dropped without notice.
                continue;
            }
            // optInt gives 0 for a missing or non-numeric status, which neither this screen nor
            // the future one accepts.
            if (!isWanted(mBooking_Obj.optInt("booking_status"), mStart, mEnd, mToday))
                continue;

            CompletedTransactionChildModelClass mChild = new CompletedTransactionChildModelClass();
            // is_instant equal to 1 is labelled instant book; any other value, including a missing
            // one, is labelled request book.
            mChild.setmType(getResources().getString(mBooking_Obj.optInt("is_instant") == 1 ? R.string.instant_book : R.string.request_book));
            mChild.setmFromDate(mBooking_Obj.optString("start_date"));
            mChild.setmToDate(mBooking_Obj.optString("end_date"));
            mChild.setmAmount(mBooking_Obj.optString("total_amount"));
            mChild.setmProperty_Name(mBooking_Obj.optString("title"));
            mChild.setmBooking_ID(mBooking_Obj.optString("booking_id"));
            mChildren.add(mChild);
            // mDates stays index-parallel to mChildren, so sorting indices below keeps each
            // booking with its own date.
            mDates.add(listingDate(mStart, mEnd));
        }

        // Sort by listing date, newest or soonest first.
        ArrayList<Integer> mOrder = new ArrayList<>();
        for (int i = 0; i < mChildren.size(); i++)
            mOrder.add(i);
        // Collections.sort is stable, so bookings with the same listing date keep the order in
        // which their details arrived.
        Collections.sort(mOrder, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int mResult = mDates.get(a).compareTo(mDates.get(b));
                return newestFirst() ? -mResult : mResult;
            }
        });

        // One header per month, in the sorted order.
        SimpleDateFormat mMonthFormat = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        // A LinkedHashMap keeps insertion order, which here follows the sorted bookings. So months
        // come out newest or soonest first, and each header's bookings keep the sort.
        LinkedHashMap<String, CompletedTransactionHeaderModelClass> mHeaders = new LinkedHashMap<>();
        for (Integer i : mOrder) {
            // The key is the English month name plus the year, so the same month in two years gets
            // two headers.
            String mMonth = mMonthFormat.format(mDates.get(i));
            CompletedTransactionHeaderModelClass mHeader = mHeaders.get(mMonth);
            if (mHeader == null) {
                mHeader = new CompletedTransactionHeaderModelClass();
                mHeader.setmDate(mMonth);
                mHeader.setmData(new ArrayList<CompletedTransactionChildModelClass>());
                mHeaders.put(mMonth, mHeader);
            }
            mHeader.getmData().add(mChildren.get(i));
        }

        ArrayList<Object> mRows = new ArrayList<>();
        for (CompletedTransactionHeaderModelClass mHeader : mHeaders.values()) {
            // Example: child amounts "100" and "50.5" total 150.5, shown as "150.50". Amounts
            // "100" and "abc" total 100, shown as "100".
            double mTotal = 0;
            for (CompletedTransactionChildModelClass mChild : mHeader.getmData()) {
                try {
                    mTotal += Double.parseDouble(mChild.getmAmount());
                } catch (Exception e) {
                    // An amount that is not a number counts as 0.
                }
            }
            mHeader.setmAmount(formatAmount(mTotal));
            mRows.add(mHeader);
            // Each header is followed at once by its bookings, giving the flat row list that
            // getItemViewType splits by class.
            mRows.addAll(mHeader.getmData());
        }

        // Empty when no booking was loaded or every one was filtered out.
        if (mRows.isEmpty()) {
            mTransactions_rv.setVisibility(View.GONE);
            mNo_data_tv.setVisibility(View.VISIBLE);
        } else {
            mNo_data_tv.setVisibility(View.GONE);
            mTransactions_rv.setVisibility(View.VISIBLE);
            mTransactions_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            mTransactions_rv.setItemAnimator(new DefaultItemAnimator());
            // currency_code is read once here and put before every amount by the adapter.
            mTransactions_rv.setAdapter(new TransactionAdapter(mRows, sharedPreferenceEditor.getData("currency_code")));
        }
    }

    /**
     * "150" for whole amounts, "150.50" otherwise.
     */
    private static String formatAmount(double amount) {
        // Math.rint gives the nearest whole number, so equality means no fraction: 150.0 prints
        // "150". 150.5 prints "150.50" and 150.456 rounds to "150.46".
        if (amount == Math.rint(amount))
            return String.valueOf((long) amount);
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }

    /**
     * Month headers (item_transaction_header) and their bookings (item_transaction_child) in one
     * list, told apart by their class.
     */
    static class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Object> mList;
        private String mCurrencyCode;

        TransactionAdapter(ArrayList<Object> mList, String mCurrencyCode) {
            this.mList = mList;
            // A null code becomes "" so the concat calls in onBindViewHolder do not throw.
            this.mCurrencyCode = mCurrencyCode == null ? "" : mCurrencyCode;
        }

        @Override
        public int getItemViewType(int position) {
            // The row's class decides its type: anything that is not a header model is treated as
            // a booking.
            return mList.get(position) instanceof CompletedTransactionHeaderModelClass
                    ? VIEW_TYPE_HEADER : VIEW_TYPE_CHILD;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_HEADER)
                return new HeaderViewHolder(mInflater.inflate(R.layout.item_transaction_header, parent, false));
            return new ChildViewHolder(mInflater.inflate(R.layout.item_transaction_child, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder class matches the view type of the row, so the casts below fit the object
            // at position.
            if (holder instanceof HeaderViewHolder) {
                CompletedTransactionHeaderModelClass mHeader = (CompletedTransactionHeaderModelClass) mList.get(position);
                ((HeaderViewHolder) holder).mDate_tv.setText(mHeader.getmDate());
                ((HeaderViewHolder) holder).mAmount_tv.setText(mCurrencyCode.concat(mHeader.getmAmount()));
            } else {
                CompletedTransactionChildModelClass mChild = (CompletedTransactionChildModelClass) mList.get(position);
                ChildViewHolder mHolder = (ChildViewHolder) holder;
                mHolder.mPropertyName_tv.setText(mChild.getmProperty_Name());
                // Dates are shown in the server's yyyy-MM-dd form as received, joined by " - ".
                mHolder.mDates_tv.setText(mChild.getmFromDate().concat(" - ").concat(mChild.getmToDate()));
                mHolder.mType_tv.setText(mChild.getmType().concat(" #").concat(mChild.getmBooking_ID()));
                // The currency code is joined to the amount with no space between them.
                mHolder.mAmount_tv.setText(mCurrencyCode.concat(mChild.getmAmount()));
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        static class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView mDate_tv, mAmount_tv;

            HeaderViewHolder(View itemView) {
                super(itemView);
                mDate_tv = itemView.findViewById(R.id.tv_date);
                mAmount_tv = itemView.findViewById(R.id.tv_amount);
            }
        }

        static class ChildViewHolder extends RecyclerView.ViewHolder {
            TextView mPropertyName_tv, mDates_tv, mType_tv, mAmount_tv;

            ChildViewHolder(View itemView) {
                super(itemView);
                mPropertyName_tv = itemView.findViewById(R.id.tv_propertyName);
                mDates_tv = itemView.findViewById(R.id.tv_booking_dates);
                // The booking type and id text goes into the view with id tv_booking_id.
                mType_tv = itemView.findViewById(R.id.tv_booking_id);
                mAmount_tv = itemView.findViewById(R.id.tv_amount);
            }
        }
    }
}
