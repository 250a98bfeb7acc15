package bbin.mobile.bbvegas.dinpay;

import android.app.Activity;
import android.os.Bundle;

import com.torvavio.tw.bbvegasj.dinpay.dinpay;

/**
 * The payment plug-in's answer comes back here, as the "xml" extra; it goes on to the script.
 */
public class MerchantPayResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dinpay._sentResult(getIntent().getStringExtra("xml"));
        finish();
    }
}
