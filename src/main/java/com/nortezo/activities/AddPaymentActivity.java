/*
 * Lets the user pick a payout method by showing a bank account fragment or a PayPal fragment in
 * one shared container. Each fragment replaces what the container holds and is added to the back
 * stack, so a back press first removes it. With an empty back stack, a back press opens
 * PaymentActivity and finishes this activity, just as the back icon does.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.R;
import com.nortezo.fragment.BankAccountFragment;
import com.nortezo.fragment.PayPalFragment;

public class AddPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);

        ImageView mBack_iv = (ImageView) findViewById(R.id.iv_back);
        TextView mBankAccounts_tv = (TextView) findViewById(R.id.tv_bank_accounts);
        TextView mPayPalEmail_tv = (TextView) findViewById(R.id.tv_paypal_email);

        mBack_iv.setOnClickListener(this);
        mBankAccounts_tv.setOnClickListener(this);
        mPayPalEmail_tv.setOnClickListener(this);

    }

    /**
     * Reacting to Button's click event
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The back icon always leaves for PaymentActivity, even while a fragment is shown; the
            // system back press, handled in onBackPressed, pops the fragment first.
            case R.id.iv_back:
                Intent intent = new Intent(AddPaymentActivity.this, PaymentActivity.class);
                startActivity(intent);
                finish();

                break;

            case R.id.tv_bank_accounts:

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                BankAccountFragment bankAccountFragment = new BankAccountFragment();
                // Using replace together with addToBackStack(null) means tapping the other option
                // swaps fragments, and each swap becomes one back step.
                ft.replace(R.id.fragmentContainer, bankAccountFragment);
                ft.addToBackStack(null);
                ft.commit();

                break;

            case R.id.tv_paypal_email:

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                PayPalFragment payPalFragment = new PayPalFragment();
                // Same transaction pattern as the bank account case, so the two options behave
                // alike on back.
                fragmentTransaction.replace(R.id.fragmentContainer, payPalFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Zero entries means no fragment was added, so the user leaves for PaymentActivity;
        // otherwise one fragment step is undone.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Intent intent = new Intent(AddPaymentActivity.this, PaymentActivity.class);
            startActivity(intent);
            AddPaymentActivity.this.finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
