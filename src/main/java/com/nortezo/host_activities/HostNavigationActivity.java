/*
 * Shows a bottom navigation bar whose five items each swap a newly built host fragment into one
 * frame, and asks for confirmation before leaving. onCreate sets the selection listener first and
 * then selects the listing item, so the listing fragment is the first screen shown. The load
 * methods all replace the content of R.id.frame_layout without adding to the back stack, so
 * switching tabs never builds history and back normally leads to the exit dialog.
 */
package com.nortezo.host_activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.nortezo.R;
import com.nortezo.host_fragment.HostCalenderFragment;
import com.nortezo.host_fragment.HostInboxFragment;
import com.nortezo.host_fragment.HostListingFragment;
import com.nortezo.host_fragment.HostProfileFragment;
import com.nortezo.host_fragment.HostStatsFragment;

public class HostNavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_navigation);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Returning true lets the bar mark the tapped item as selected; returning false for an id
        // not handled here leaves the highlighted item unchanged.
        navigation.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        boolean isChecked;
                        switch (item.getItemId()) {
                            case R.id.navigation_inbox:
                                loadInboxFragment();
                                isChecked = true;
                                break;
                            case R.id.navigation_calender:
                                loadCalenderFragment();
                                isChecked = true;
                                break;
                            case R.id.navigation_listing:
                                loadListingFragment();
                                isChecked = true;
                                break;
                            case R.id.navigation_stats:
                                loadStatsFragment();
                                isChecked = true;
                                break;
                            case R.id.navigation_profile:
                                loadProfileFragment();
                                isChecked = true;
                                break;
                            default:
                                isChecked = false;
                        }
                        return isChecked;
                    }
                });

        // Must come after the listener is set: selecting the item in code runs the listener, which
        // loads the listing fragment. This also runs again whenever the activity is recreated,
        // replacing whatever fragment was restored into the frame.
        navigation.setSelectedItemId(R.id.navigation_listing);
    }

    /**
     * Each load method builds a new fragment instance, and replace removes whatever fragment
     * currently sits in the frame before adding it.
     */
    private void loadInboxFragment() {
        HostInboxFragment hostInboxFragment = new HostInboxFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, hostInboxFragment);
        transaction.commit();
    }

    private void loadCalenderFragment() {
        HostCalenderFragment hostCalenderFragment = new HostCalenderFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, hostCalenderFragment);
        transaction.commit();
    }

    private void loadListingFragment() {
        HostListingFragment hostListingFragment = new HostListingFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, hostListingFragment);
        transaction.commit();
    }

    private void loadStatsFragment() {
        HostStatsFragment hostStatsFragment = new HostStatsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, hostStatsFragment);
        transaction.commit();
    }

    private void loadProfileFragment() {
        HostProfileFragment hostProfileFragment = new HostProfileFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, hostProfileFragment);
        transaction.commit();
    }

    /**
     * With an empty back stack the user must confirm exiting. The dialog is not cancelable, so it
     * closes only through Yes, which finishes the activity, or No, which just dismisses it.
     * Otherwise the top back-stack entry is popped instead.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Exit")
                    .setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

}
