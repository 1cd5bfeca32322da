/*
 * Shows two text tabs, each of which swaps the activity's fragmentContainer to a transaction list,
 * completed or future. Each swap is pushed on the back stack so that back returns to this screen.
 * The earnings list and the no-data text are only bound here.
 */
package com.nortezo.host_fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortezo.R;

public class HostStatsFragment extends Fragment implements View.OnClickListener {

    RecyclerView mEarnings_rv;
    TextView mNo_Data_tv;

    public HostStatsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_host_stats, container, false);

        mEarnings_rv = view.findViewById(R.id.rv_earnings);
        mNo_Data_tv = view.findViewById(R.id.tv_no_data);


        TextView mCompleted_Transaction_tv = view.findViewById(R.id.tv_completed_transaction);
        TextView mFuture_Transaction_tv = view.findViewById(R.id.tv_future_transaction);

        // Both tabs share this fragment's onClick, which tells them apart by view id.
        mCompleted_Transaction_tv.setOnClickListener(this);
        mFuture_Transaction_tv.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_completed_transaction:
                // The activity's support fragment manager is used, so the activity layout must
                // contain R.id.fragmentContainer for replace to find a container.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                HostCompletedTransactionFragment hostCompletedTransactionFragment = new
                        HostCompletedTransactionFragment();
                ft.replace(R.id.fragmentContainer, hostCompletedTransactionFragment);
                // Without this entry, back would not bring the stats screen back after the
                // replace.
                ft.addToBackStack(null);
                //Add the new fragment to the activity
                ft.commit();

                break;

            case R.id.tv_future_transaction:
                FragmentManager mFutureFm = getActivity().getSupportFragmentManager();
                FragmentTransaction mFutureFt = mFutureFm.beginTransaction();
                // A new fragment instance is created on each tap, so repeated taps push several
                // entries onto the back stack.
                HostFutureTransactionFragment mFutureTransactionFragment = new HostFutureTransactionFragment();
                mFutureFt.replace(R.id.fragmentContainer, mFutureTransactionFragment);
                mFutureFt.addToBackStack(null);
                //Add the new fragment to the activity
                mFutureFt.commit();

                break;
        }

    }
}
