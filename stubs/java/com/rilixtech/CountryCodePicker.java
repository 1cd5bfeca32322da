// Stand-in for the rilixtech country code picker (not served): a TextView showing the chosen
// country's dialling code (India, +91, by default). A tap opens a list of a few countries to pick
// from; setCountryForNameCode("PT") does the same from code.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class CountryCodePicker extends TextView {
    /** name code, name, dialling code */
    private static final String[][] COUNTRIES = {
            {"IN", "India", "91"},
            {"PT", "Portugal", "351"},
            {"GB", "United Kingdom", "44"},
            {"US", "United States", "1"},
            {"FR", "France", "33"},
            {"ES", "Spain", "34"},
            {"DE", "Germany", "49"},
            {"IT", "Italy", "39"},
            {"NL", "Netherlands", "31"},
            {"AE", "United Arab Emirates", "971"},
            {"SG", "Singapore", "65"},
            {"AU", "Australia", "61"},
    };

    private int mSelected = 0;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
        show();
    }

    private void show() {
        setText(COUNTRIES[mSelected][0] + " +" + COUNTRIES[mSelected][2]);
    }

    /** Opens the list of countries; picking one selects it. */
    private void showPicker() {
        String[] items = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            items[i] = COUNTRIES[i][1] + " (+" + COUNTRIES[i][2] + ")";
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Select country")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelected = which;
                        show();
                    }
                })
                .show();
    }

    /** Selects a country by its ISO code ("IN", "PT", ...); returns false when it is not listed. */
    public boolean setCountryForNameCode(String nameCode) {
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0].equalsIgnoreCase(nameCode)) {
                mSelected = i;
                show();
                return true;
            }
        }
        return false;
    }

    /** The field holding the number that goes with the chosen code; the app reads it itself. */
    public void registerPhoneNumberTextView(EditText phoneField) {
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + COUNTRIES[mSelected][2];
    }
}
