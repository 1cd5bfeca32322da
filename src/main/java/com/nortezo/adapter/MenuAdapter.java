/*
 * Drives the side menu of the home screen. Each row draws red text with its active icon when its
 * status is "1", and black text with its inactive icon otherwise. A click moves the "1" from the
 * previously clicked row to the tapped one, sets is_clicked and rebinds every row. During that
 * rebind, the highlighted row opens the screen that matches its title and finishes the home
 * screen, or shows the Logout confirmation. Confirming logout clears all preferences, ends the
 * Google or Facebook session when one is present, opens the login screen and closes the task's
 * activities.
 */
package com.nortezo.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.nortezo.R;
import com.nortezo.activities.FavouritesActivity;
import com.nortezo.activities.HomeActivity;
import com.nortezo.activities.InboxActivity;
import com.nortezo.activities.LoginActivity;
import com.nortezo.activities.MytripsActivity;
import com.nortezo.activities.PaymentActivity;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_activities.HostActivity;
import com.nortezo.host_activities.HostNavigationActivity;
import com.nortezo.model.MenuModelClass;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MyViewHolder> {

    private HomeActivity mContext;
    private ArrayList<MenuModelClass> mList;
    private SharedPreferenceEditor sharedPreferenceEditor;
    /**
     * May be null. When it is null, Logout skips Google sign-out and checks for a Facebook access
     * token instead.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Index of the row last marked "1". It starts at 0, so the first click clears row 0's status.
     * For example, tapping row 3 first sets row 0 to "0" and row 3 to "1", and old_position
     * becomes 3.
     */
    private int old_position = 0;
    /**
     * Set by a row click and cleared by the bind that follows it, so that only that bind opens the
     * row's screen.
     */
    private boolean is_clicked = false;

    public MenuAdapter(HomeActivity context, ArrayList<MenuModelClass> mList, GoogleSignInClient mGoogleSignInClient) {
        this.mContext = context;
        this.mList = mList;
        this.mGoogleSignInClient = mGoogleSignInClient;
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(mContext);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.residemenu_item, parent, false);
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.mTv_Title.setText(mList.get(position).getmMenu());

        holder.imageView.setImageResource(mList.get(position).getmInActiveImageBitmap());
        // The comparison with "0" is case-insensitive. Any other status value is drawn as the
        // highlighted row.
        if (mList.get(position).getmStatus().equalsIgnoreCase("0")) {
            holder.mTv_Title.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.imageView.setImageResource(mList.get(position).getmInActiveImageBitmap());
        } else {
            holder.mTv_Title.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.imageView.setImageResource(mList.get(position).getmActiveImageBitmap());

            // A click sets status "1" and rebinds, and that rebind alone starts the row's screen
            // here; later binds of the row, after a scroll or a "No", only colour it. Titles are
            // matched exactly and case-sensitively. Unmatched titles only change colour and icon.
            String mMenu = is_clicked ? mList.get(position).getmMenu() : "";
            // Cleared by the first bind that reaches this branch after a click, before the switch
            // runs.
            is_clicked = false;
            switch (mMenu) {
                case "Inbox":
                    Intent intentInbox = new Intent(mContext, InboxActivity.class);
                    mContext.startActivity(intentInbox);
                    // Finishing the home screen after starting the target means Back does not
                    // return to the menu.
                    mContext.finish();

                    break;
                case "Trips":
                    Intent intentTrips = new Intent(mContext, MytripsActivity.class);
                    mContext.startActivity(intentTrips);
                    mContext.finish();
                    break;
                case "Payments":


                    Intent intentPayments = new Intent(mContext, PaymentActivity.class);
                    mContext.startActivity(intentPayments);
                    mContext.finish();
                    break;
                case "Favourites":
                    Intent intentFavourites = new Intent(mContext, FavouritesActivity.class);
                    mContext.startActivity(intentFavourites);
                    mContext.finish();
                    break;
                case "Become a Host":
                    // Removes the saved "on_stage" and "property_id" values before the host screen
                    // opens, so it starts without them.
                    sharedPreferenceEditor.removeData("on_stage");
                    sharedPreferenceEditor.removeData("property_id");
                    Intent intentHost = new Intent(mContext, HostActivity.class);
                    mContext.startActivity(intentHost);
                    mContext.finish();
                    break;
                case "Switch to Host":
                    Intent intentSwitchHost = new Intent(mContext, HostNavigationActivity.class);
                    mContext.startActivity(intentSwitchHost);
                    mContext.finish();
                    break;
                case "Logout":

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Logout")
                            .setMessage("Are you sure you want to Logout?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Checked in this order: the Google client first, then a
                                    // current Facebook token, then neither. Each branch ends by
                                    // clearing preferences and opening the login screen.
                                    if (mGoogleSignInClient != null) {
                                        resetData();
                                        mGoogleSignInClient.signOut();
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        mContext.startActivity(intent);
                                        // finishAffinity closes this activity and the ones below
                                        // it in the task with the same affinity, so Back from the
                                        // login screen does not return to them.
                                        mContext.finishAffinity();
                                    } else if (AccessToken.getCurrentAccessToken() != null) {
                                        // Sends a Graph API DELETE on the user's permissions.
                                        // Clearing data, logging out and opening the login screen
                                        // all wait for this request's completion callback.
                                        new GraphRequest(
                                                AccessToken.getCurrentAccessToken(),
                                                "/me/permissions/",
                                                null,
                                                HttpMethod.DELETE,
                                                new GraphRequest.Callback() {
                                                    @Override
                                                    public void onCompleted(GraphResponse graphResponse) {
                                                        resetData();
                                                        LoginManager.getInstance().logOut();
                                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                                        mContext.startActivity(intent);
                                                        mContext.finishAffinity();
                                                    }
                                                }).executeAsync();
                                    } else {
                                        resetData();
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        mContext.startActivity(intent);
                                        mContext.finishAffinity();
                                    }
                                }

                            })
                            .setNegativeButton("No", null)
                            .show();
                    break;

                default:
                    break;
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is cleared before the new one is set. Tapping the already-selected
                // row therefore leaves it "1" and opens its screen again.
                mList.get(old_position).setmStatus("0");
                mList.get(position).setmStatus("1");
                old_position = position;
                is_clicked = true;
                // A full rebind redraws both the previously highlighted row and the new one.
                notifyDataChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Public wrapper so code outside the adapter can force a full rebind.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    private void resetData() {
        // Clears every stored preference, including the auth values, not just the menu state.
        sharedPreferenceEditor.clearAllData();

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mTv_Title;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);

            mTv_Title = (TextView) itemView.findViewById(R.id.tv_title);
            imageView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
