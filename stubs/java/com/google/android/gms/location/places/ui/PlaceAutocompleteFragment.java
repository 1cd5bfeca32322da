// Stand-in for play-services-places' PlaceAutocompleteFragment (not served for android.support):
// a framework Fragment whose view is a one-line search field. When the user presses the IME
// action (or enter), the typed name is looked up in Place's built-in table and the match is handed
// to the listener; onError gets a Status when nothing matches.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteFragment extends Fragment {

    private EditText mSearch;
    private CharSequence mText = "";
    private CharSequence mHint = "Search";
    private PlaceSelectionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSearch = new EditText(inflater.getContext());
        mSearch.setSingleLine(true);
        mSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearch.setHint(mHint);
        mSearch.setText(mText);
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
                search(v.getText().toString());
                return true;
            }
        });
        return mSearch;
    }

    @Override
    public void onDestroyView() {
        mText = mSearch.getText().toString();
        mSearch = null;
        super.onDestroyView();
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        mListener = listener;
    }

    public void setText(CharSequence text) {
        mText = text == null ? "" : text;
        if (mSearch != null) mSearch.setText(mText);
    }

    /** What pressing the search key does: looks the text up and tells the listener. */
    public void search(String query) {
        if (mListener == null) return;
        Place place = Place.find(query);
        if (place != null) {
            if (mSearch != null) mSearch.setText(place.getName());
            mListener.onPlaceSelected(place);
        } else {
            mListener.onError(new Status(CommonStatusCodes.ERROR, "No place matches \"" + query + "\""));
        }
    }
}
