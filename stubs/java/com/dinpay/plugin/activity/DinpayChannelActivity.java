/*
 * Stand-in for the Dinpay payment plug-in's channel screen (a billing service, not rebuilt here).
 * It takes no payment: it reads the "xml" order and the "ActivityName" extras, answers unpaid for
 * the order's order_no to the activity that "ActivityName" names, and finishes. Nothing in it
 * answers paid.
 */
package com.dinpay.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DinpayChannelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String xml = getIntent().getStringExtra("xml");
        String orderNo = xml.substring(xml.indexOf("<order_no>") + "<order_no>".length(),
                xml.indexOf("</order_no>"));
        String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><dinpay><response>"
                + "<order_no>" + orderNo + "</order_no>"
                + "<trade_status>UNPAY</trade_status>"
                + "</response></dinpay>";

        Intent intent = new Intent();
        intent.setClassName(this, getIntent().getStringExtra("ActivityName"));
        intent.putExtra("xml", answer);
        startActivity(intent);
        finish();
    }
}
