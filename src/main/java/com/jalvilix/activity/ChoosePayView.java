/*
 * Lets the user pick a payment method, then acts on the pick when the pay button is tapped. A
 * radio-group listener copies the label of the checked button into text, and the click handler
 * branches on substrings of that label. text starts as the placeholder "name", so a tap before any
 * choice only shows a prompt. One label opens PayTmPay after a toast, and the other label only
 * shows a toast.
 */
package com.jalvilix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selvenex.userapp.R;

public class ChoosePayView extends AppCompatActivity
{
    RadioButton serao, paytm;
    Button paycall;
    /**
     * Acts as the nothing-selected marker, because the click handler tests it with
     * contains("name").
     */
    String text = "name";
    RadioGroup radiongroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payviewchoose);
        getViewObject();
    }

    private void getViewObject()
    {
        serao = (RadioButton) findViewById(R.id.serao);
        paytm = (RadioButton) findViewById(R.id.paytm);
        paycall = (Button) findViewById(R.id.paycall);
        radiongroup = (RadioGroup) findViewById(R.id.radiongroup);
        // Clearing runs before the listener is attached, so no callback fires and text keeps its
        // placeholder.
        radiongroup.clearCheck();
        radiongroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // A cleared group reports -1, and findViewById(-1) gives null, so a clear leaves
                // text at the last chosen label.
                if (null != rb && checkedId > -1)
                {
                    text = rb.getText().toString();
                }
            }
        });

        paycall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The placeholder test comes first, so a tap before any selection never reaches
                // the payment branches.
                if (text.contains("name"))
                {
                    Toast.makeText(ChoosePayView.this, "Please select payment method", Toast.LENGTH_SHORT).show();
                } else if (text.contains("Paytm Wallet"))
                {
                    Toast.makeText(ChoosePayView.this, "Paytm Wallet", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ChoosePayView.this, PayTmPay.class);
                    startActivity(intent);
                } else if (text.contains("SelveNex Credits"))
                {
                    Toast.makeText(ChoosePayView.this, "SelveNex Credits", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
