package bbin.mobile.bbvegas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torvavio.tw.bbvegasj.dinpay.dinpay;
import com.torvavio.tw.bbvegasj.rtmpvideo.VMPlayer;
import com.torvavio.tw.bbvegasj.utils.QRCodeScannerUtils;
import com.torvavio.tw.bbvegasj.webview.BtnForWebView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dinpay.setupCurrentActivity(this);
        VMPlayer.setupCurrentActivity(this);
        QRCodeScannerUtils.setupCurrentActivity(this);
        QRCodeScannerUtils.setupHandler(new Handler());
        BtnForWebView.setupCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // dinpay's permission screen: the payment goes on only when all were granted
        if (requestCode == dinpay.REQUEST_CODE && resultCode == RESULT_OK) {
            dinpay._DinpaySendRequest();
        }
        // the QR scan's camera permission: the scan goes on only when it was granted
        if (requestCode == QRCodeScannerUtils.REQUEST_CODE && resultCode == RESULT_OK) {
            QRCodeScannerUtils._getQRCodeString();
        }
    }
}
