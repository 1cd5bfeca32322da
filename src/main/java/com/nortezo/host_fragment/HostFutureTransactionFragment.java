package com.nortezo.host_fragment;

import com.nortezo.R;

import java.util.Date;

/**
 * Host's coming payments, opened from HostStatsFragment: paid bookings (status 3) whose stay has
 * not ended yet, grouped by the month they start in, soonest first. Loading and display are
 * HostCompletedTransactionFragment's.
 */
public class HostFutureTransactionFragment extends HostCompletedTransactionFragment {

    public HostFutureTransactionFragment() {
        // Required empty public constructor
    }

    @Override
    String getTitle() {
        return getResources().getString(R.string.hm_future_transactions);
    }

    @Override
    boolean isWanted(int bookingStatus, Date startDate, Date endDate, Date today) {
        return bookingStatus == 3 && !endDate.before(today);
    }

    @Override
    Date listingDate(Date startDate, Date endDate) {
        return startDate;
    }

    @Override
    boolean newestFirst() {
        return false;
    }
}
