/*
 * Lets the user edit five bed-type counts (queen, double, single, sofa bed, bunk), either for one
 * bedroom or for the common spaces, depending on the host activity's mIs_Common flag. onCreateView
 * fills the counters and their text views from the activity's per-bedroom lists at this fragment's
 * position, or from indices 0 to 4 of the common-spaces list. Plus and minus clicks change a
 * counter and redraw its text view, and minus stops at zero. Done copies the displayed numbers
 * into shared preferences and back into the activity's lists, refreshes the activity's views, then
 * pops this fragment off the back stack.
 */
package com.nortezo.host_fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.common.SharedPreferenceEditor;
import com.nortezo.host_activities.HostPropertyBasicsActivity;
import com.nortezo.host_adapter.BedroomsAdapter;

import java.util.ArrayList;

/**
 * The text views, not the int counters, are what the Done handler reads and stores, so both must
 * be kept in step by the plus and minus handlers.
 */
@SuppressLint("ValidFragment")
public class BedSelectionFragment extends Fragment implements View.OnClickListener {

    /**
     * Current count per bed type. onCreateView seeds each one and only the click handlers change
     * it afterward; each starts at 0 and stays at 0 when the matching activity list is empty.
     */
    int count_queen=0,count_double=0,count_single=0,count_sofa_bed=0,count_bunk=0;
    TextView mTotal_Queen_Bed_tv;
    TextView mTotal_Double_Bed_tv;
    TextView mTotal_Single_Bed_tv,mTotal_SofaBed_Bed_tv,mTotal_Bunk_Bed_tv;

    /**
     * Initial empty lists that onCreateView replaces with references to the activity's own lists,
     * after which writes through either reference reach the same list.
     */
    public ArrayList<Integer> mDoubleArray=new ArrayList<>();
    public ArrayList<Integer> mQueenArray=new ArrayList<>();
    public ArrayList<Integer> mSingleArray=new ArrayList<>();
    public ArrayList<Integer> mSofaArray=new ArrayList<>();
    public ArrayList<Integer> mBunkArray=new ArrayList<>();
    public ArrayList<Integer> mCommonSpacesArray=new ArrayList<>();
    private SharedPreferenceEditor sharedPreferenceEditor;
    public static ArrayList<Integer> mCountList=new ArrayList<>();
    /**
     * Index of this bedroom in the activity's per-bedroom lists. The constructor keeps it in the
     * arguments, so a fragment the system restores reads it back in onCreateView.
     */
    private int position;

    /**
     * No-argument constructor used when the framework re-creates the fragment; onCreateView still
     * expects a "position" entry in the arguments bundle.
     */
    public BedSelectionFragment() {
    }

    @SuppressLint("ValidFragment")
    public BedSelectionFragment(int position) {
        // The parameter is not copied into the field here; the field is filled later from this
        // bundle.
        Bundle args=new Bundle();
        args.putInt("position",position);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view=inflater.inflate(R.layout.fragment_bed_selection, container, false);
        // Must be read before the title and the list lookups below use it.
        position=getArguments().getInt("position");
        sharedPreferenceEditor=SharedPreferenceEditor.getInstance(getActivity());


        TextView mTitle_tv= view.findViewById(R.id.tv_title);
        // The title is 1-based, so position 0 shows "Bedroom 1".
        if(!((HostPropertyBasicsActivity)getActivity()).mIs_Common) {
            mTitle_tv.setText("Bedroom ".concat(String.valueOf(position + 1)));
        }
        else {
            mTitle_tv.setText("Common Spaces");
        }
        TextView tv_queen_bed=view.findViewById(R.id.tv_queen_bed);
        ImageView mAdd_Queen_Bed_tv=view.findViewById(R.id.tv_add_queen_bed);
        ImageView mMinus_Queen_Bed_tv=view.findViewById(R.id.tv_minus_queen_bed);
        mTotal_Queen_Bed_tv=view.findViewById(R.id.tv_no_of_queen_bed);


        TextView tv_double_bed= view.findViewById(R.id.tv_double_bed);
        ImageView mAdd_Double_Bed_tv=view.findViewById(R.id.tv_add_double_bed);
        ImageView mMinus_Double_Bed_tv=view.findViewById(R.id.tv_minus_double_bed);
        mTotal_Double_Bed_tv=view.findViewById(R.id.tv_no_of_double_bed);

        TextView tv_single_bed=view.findViewById(R.id.tv_single_bed);
        ImageView mAdd_Single_Bed_tv=view.findViewById(R.id.tv_add_single_bed);
        ImageView mMinus_Single_Bed_tv=view.findViewById(R.id.tv_minus_single_bed);
        mTotal_Single_Bed_tv=view.findViewById(R.id.tv_no_of_single_bed);


        TextView tv_sofabed_bed=view.findViewById(R.id.tv_sofabed_bed);
        ImageView mAdd_SofaBed_Bed_tv=view.findViewById(R.id.tv_add_sofabed_bed);
        ImageView mMinus_SofaBed_Bed_tv=view.findViewById(R.id.tv_minus_sofabed_bed);
        mTotal_SofaBed_Bed_tv=view.findViewById(R.id.tv_no_of_sofabed_bed);

        TextView tv_bunk_bed=view.findViewById(R.id.tv_bunk_bed);
        ImageView mAdd_Bunk_Bed_tv=view.findViewById(R.id.tv_add_bunk_bed);
        ImageView mMinus_Bunk_Bed_tv=view.findViewById(R.id.tv_minus_bunk_bed);
        mTotal_Bunk_Bed_tv =view.findViewById(R.id.tv_no_of_bunk_bed);

        TextView mDone_tv=view.findViewById(R.id.tv_done);



        // Assigns the activity's lists by reference rather than copying them, so changes the Done
        // handler makes through the activity are the same lists held here.
        mDoubleArray =((HostPropertyBasicsActivity)getActivity()).mDoubleArray;
        mQueenArray =((HostPropertyBasicsActivity)getActivity()).mQueenArray;
        mSingleArray =((HostPropertyBasicsActivity)getActivity()).mSingleArray;
        mSofaArray =((HostPropertyBasicsActivity)getActivity()).mSofaArray;
        mBunkArray =((HostPropertyBasicsActivity)getActivity()).mBunkArray;
        mCommonSpacesArray=((HostPropertyBasicsActivity)getActivity()).mCommonSpacesArray;
        if(!((HostPropertyBasicsActivity)getActivity()).mIs_Common) {
            // Every pass reads the entry at position rather than at i, so the loop ends with that
            // entry shown and counted. An empty list skips the read, leaving the counter at 0 and
            // the text view as inflated. A non-empty list needs position below its size, or get
            // throws.
            for (int i = 0; i < mDoubleArray.size(); i++) {
                mTotal_Double_Bed_tv.setText(String.valueOf(mDoubleArray.get(position)));
                count_double = mDoubleArray.get(position);
            }
            for (int i = 0; i < mQueenArray.size(); i++) {
                mTotal_Queen_Bed_tv.setText(String.valueOf(mQueenArray.get(position)));
                count_queen = mQueenArray.get(position);
            }
            for (int i = 0; i < mSingleArray.size(); i++) {
                mTotal_Single_Bed_tv.setText(String.valueOf(mSingleArray.get(position)));
                count_single = mSingleArray.get(position);
            }
            for (int i = 0; i < mSofaArray.size(); i++) {
                mTotal_SofaBed_Bed_tv.setText(String.valueOf(mSofaArray.get(position)));
                count_sofa_bed = mSofaArray.get(position);
            }
            for (int i = 0; i < mBunkArray.size(); i++) {
                mTotal_Bunk_Bed_tv.setText(String.valueOf(mBunkArray.get(position)));
                count_bunk = mBunkArray.get(position);
            }
        }
        else{
            // Common spaces hold the counts in order: double, queen, single, sofa bed, bunk
            for (int i = 0; i < mCommonSpacesArray.size(); i++) {
                // Same pattern with fixed indices, so a non-empty common-spaces list needs at
                // least five entries; for example [1,2,0,0,1] shows 1 double, 2 queen, 0 single, 0
                // sofa bed and 1 bunk.
                mTotal_Double_Bed_tv.setText(String.valueOf(mCommonSpacesArray.get(0)));
                count_double = mCommonSpacesArray.get(0);
            }
            for (int i = 0; i < mCommonSpacesArray.size(); i++) {
                mTotal_Queen_Bed_tv.setText(String.valueOf(mCommonSpacesArray.get(1)));
                count_queen = mCommonSpacesArray.get(1);
            }
            for (int i = 0; i < mCommonSpacesArray.size(); i++) {
                mTotal_Single_Bed_tv.setText(String.valueOf(mCommonSpacesArray.get(2)));
                count_single = mCommonSpacesArray.get(2);
            }
            for (int i = 0; i < mCommonSpacesArray.size(); i++) {
                mTotal_SofaBed_Bed_tv.setText(String.valueOf(mCommonSpacesArray.get(3)));
                count_sofa_bed = mCommonSpacesArray.get(3);
            }
            for (int i = 0; i < mCommonSpacesArray.size(); i++) {
                mTotal_Bunk_Bed_tv.setText(String.valueOf(mCommonSpacesArray.get(4)));
                count_bunk = mCommonSpacesArray.get(4);
            }
        }


        // This fragment is the one listener for all eleven buttons; onClick tells them apart by
        // view id.
        mAdd_Queen_Bed_tv.setOnClickListener(this);
        mMinus_Queen_Bed_tv.setOnClickListener(this);
        mAdd_Double_Bed_tv.setOnClickListener(this);
        mMinus_Double_Bed_tv.setOnClickListener(this);
        mAdd_Single_Bed_tv.setOnClickListener(this);
        mMinus_Single_Bed_tv.setOnClickListener(this);
        mAdd_SofaBed_Bed_tv.setOnClickListener(this);
        mMinus_SofaBed_Bed_tv.setOnClickListener(this);
        mAdd_Bunk_Bed_tv.setOnClickListener(this);
        mMinus_Bunk_Bed_tv.setOnClickListener(this);
        mDone_tv.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_done:
                // With an empty back stack Done does nothing, so values are saved only when this
                // fragment can be popped afterward.
                if(getFragmentManager().getBackStackEntryCount()!=0){
                    // Values come from the text views as strings. Every bedroom writes to these
                    // same keys, so they hold only the most recently saved set.
                    sharedPreferenceEditor.saveData("double_bed_count",mTotal_Double_Bed_tv.getText().toString());
                    sharedPreferenceEditor.saveData("queen_bed_count",mTotal_Queen_Bed_tv.getText().toString());
                    sharedPreferenceEditor.saveData("single_bed_count",mTotal_Single_Bed_tv.getText().toString());
                    sharedPreferenceEditor.saveData("sofa_bed_count",mTotal_SofaBed_Bed_tv.getText().toString());
                    sharedPreferenceEditor.saveData("bunk_bed_count", mTotal_Bunk_Bed_tv.getText().toString());


                    // In bedroom mode each list is written at position, and the adapter is asked
                    // to redraw only that row.
                    if(!((HostPropertyBasicsActivity)getActivity()).mIs_Common) {
                        ((HostPropertyBasicsActivity) getActivity()).mDoubleArray.set(position, Integer.valueOf(mTotal_Double_Bed_tv.getText().toString()));
                        ((HostPropertyBasicsActivity) getActivity()).mQueenArray.set(position, Integer.valueOf(mTotal_Queen_Bed_tv.getText().toString()));
                        ((HostPropertyBasicsActivity) getActivity()).mSingleArray.set(position, Integer.valueOf(mTotal_Single_Bed_tv.getText().toString()));
                        ((HostPropertyBasicsActivity) getActivity()).mSofaArray.set(position, Integer.valueOf(mTotal_SofaBed_Bed_tv.getText().toString()));
                        ((HostPropertyBasicsActivity) getActivity()).mBunkArray.set(position, Integer.valueOf(mTotal_Bunk_Bed_tv.getText().toString()));

                        ((HostPropertyBasicsActivity)getActivity()).bedroomsAdapter.notifyItemChanged(position);
                    }
                    else{
                        ((HostPropertyBasicsActivity) getActivity()).mCommonSpacesArray.set(0,Integer.valueOf(mTotal_Double_Bed_tv.getText().toString()));
                        ((HostPropertyBasicsActivity) getActivity()).mCommonSpacesArray.set(1,Integer.valueOf(mTotal_Queen_Bed_tv.getText().toString()));
                        ((HostPropertyBasicsActivity) getActivity()).mCommonSpacesArray.set(2,Integer.valueOf(mTotal_Single_Bed_tv.getText().toString()));
                        ((HostPropertyBasicsActivity) getActivity()).mCommonSpacesArray.set(3,Integer.valueOf(mTotal_SofaBed_Bed_tv.getText().toString()));
                        ((HostPropertyBasicsActivity) getActivity()).mCommonSpacesArray.set(4,Integer.valueOf(mTotal_Bunk_Bed_tv.getText().toString()));


                        // Sums the five values just saved, read back as strings. With double 1,
                        // queen 2, single 0, sofa 0 and bunk 1, the total is 4, the label reads
                        // "Total Beds: 4" and the activity's common string becomes "1,2,0,0,1" in
                        // double, queen, single, sofa, bunk order.
                        int Beds_Count=Integer.parseInt(sharedPreferenceEditor.getData("double_bed_count"))
                                + Integer.parseInt(sharedPreferenceEditor.getData("queen_bed_count"))
                                + Integer.parseInt(sharedPreferenceEditor.getData("single_bed_count"))
                                + Integer.parseInt(sharedPreferenceEditor.getData("sofa_bed_count"))
                                + Integer.parseInt(sharedPreferenceEditor.getData("bunk_bed_count"));

                        ((HostPropertyBasicsActivity)getActivity()).tv_common_spaces_count.setText("Total Beds: ".concat(String.valueOf(Beds_Count)));
                        ((HostPropertyBasicsActivity)getActivity()).common=String.valueOf(mCommonSpacesArray.get(0))+","+String.valueOf(mCommonSpacesArray.get(1))+","+String.valueOf(mCommonSpacesArray.get(2))+","+String.valueOf(mCommonSpacesArray.get(3))+","+String.valueOf(mCommonSpacesArray.get(4));


                        // Appends the total at the end of the adapter's static list, so each Done
                        // in common mode adds one more entry instead of replacing an earlier one.
                        BedroomsAdapter.mTotal_Beds_Count.add(BedroomsAdapter.mTotal_Beds_Count.size(),Beds_Count);
                    }

                    // Runs only after all the writes above, returning to the screen whose views
                    // were just refreshed.
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.tv_add_double_bed:
                // Adding has no upper limit; the check that follows passes for any count reached
                // by counting up from 0.
                count_double=count_double+1;
                if(count_double>=0){
                    setDouble(count_double);
                }
                break;
            case R.id.tv_minus_double_bed:
                // Decrement, then clamp. From 0, minus gives -1, which is reset to 0 and redrawn
                // as 0, so the check after the clamp always passes.
                count_double=count_double-1;

                if(count_double<0){
                    count_double=0;
                }
                if(count_double>=0){
                    setDouble(count_double);
                }
                break;

            case R.id.tv_add_queen_bed:
                count_queen=count_queen+1;
                if(count_queen>=0){
                    setQueen(count_queen);
                }
                break;

            // Same clamp-at-zero rule as for double beds.
            case R.id.tv_minus_queen_bed:
                count_queen=count_queen-1;

                if(count_queen<0){
                    count_queen=0;
                }
                if(count_queen>=0){
                    setQueen(count_queen);
                }
                break;
            case R.id.tv_add_single_bed:
                count_single=count_single+1;
                if(count_single>=0){
                    setSingle(count_single);
                }
                break;

            // Same clamp-at-zero rule as for double beds.
            case R.id.tv_minus_single_bed:
                count_single=count_single-1;

                if(count_single<0){
                    count_single=0;
                }
                if(count_single>=0){
                    setSingle(count_single);
                }
                break;
            case R.id.tv_add_sofabed_bed:
                count_sofa_bed=count_sofa_bed+1;
                if(count_sofa_bed>=0){
                    setSofaBed(count_sofa_bed);
                }
                break;

            // Same clamp-at-zero rule as for double beds.
            case R.id.tv_minus_sofabed_bed:
                count_sofa_bed=count_sofa_bed-1;

                if(count_sofa_bed<0){
                    count_sofa_bed=0;
                }
                if(count_sofa_bed>=0){
                    setSofaBed(count_sofa_bed);
                }
                break;

            case R.id.tv_add_bunk_bed:
                count_bunk=count_bunk+1;
                if(count_bunk>=0){
                    setBunk(count_bunk);
                }
                break;

            // Same clamp-at-zero rule as for double beds.
            case R.id.tv_minus_bunk_bed:
                count_bunk=count_bunk-1;

                if(count_bunk<0){
                    count_bunk=0;
                }
                if(count_bunk>=0){
                    setBunk(count_bunk);
                }
                break;
            // Clicks from any other view id change nothing.
            default:
                break;
        }
    }
    /**
     * Called from onClick on the main thread, where runOnUiThread runs the update at once; the
     * parameter is final so the Runnable can capture it. getActivity() is dereferenced, so the
     * fragment must be attached.
     */
    public void setQueen(final int count) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mTotal_Queen_Bed_tv.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Double-bed counterpart of setQueen, with the same threading and attachment needs.
     */
    public void setDouble(final int count) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mTotal_Double_Bed_tv.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Single-bed counterpart of setQueen.
     */
    public void setSingle(final int count) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mTotal_Single_Bed_tv.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Sofa-bed counterpart of setQueen.
     */
    public void setSofaBed(final int count) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mTotal_SofaBed_Bed_tv.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Bunk-bed counterpart of setQueen.
     */
    public void setBunk(final int count) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mTotal_Bunk_Bed_tv.setText(String.valueOf(count));
            }
        });
    }
}
