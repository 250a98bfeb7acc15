/*
 * Bridges a Cocos2d-x JavaScript game to a payment plugin. DinpaySendRequest receives an order as
 * JSON and the name of a JavaScript callback, and parses the order into the shared static
 * OrderInfo. On Android 6.0 and later it checks runtime permissions first. _DinpaySendRequest then
 * wraps the order fields in an XML request and starts the plugin's channel activity, and
 * _sentResult hands a result string back to the saved callback. All state is static, so
 * setupCurrentActivity must run before the other methods, and only one order and one callback are
 * held at a time.
 */
package com.torvavio.tw.bbvegasj.dinpay;

import android.Manifest;
import android.content.Intent;
import android.os.Build;

import bbin.mobile.bbvegas.dinpay.OrderInfo;
import bbin.mobile.bbvegas.dinpay.PermissionsActivity;
import bbin.mobile.bbvegas.dinpay.PermissionsChecker;

import com.dinpay.plugin.activity.DinpayChannelActivity;
import com.torvavio.tw.bbvegasj.utils.JsonUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class dinpay extends Cocos2dxActivity {

    /**
     * Request code handed to PermissionsActivity together with PERMISSIONS when any permission is
     * missing.
     */
    public static final int REQUEST_CODE = 0;

    /**
     * Activity used to start intents, build the permissions checker and reach the GL thread; it
     * stays null until setupCurrentActivity is called.
     */
    private static Cocos2dxActivity currentActivity;
    private static PermissionsChecker mPermissionsChecker;
    /**
     * Name of the JavaScript function that _sentResult calls; each DinpaySendRequest replaces it,
     * so only the most recent caller receives a result.
     */
    private static String callFuncDelegate = null;
    /**
     * Order read by _DinpaySendRequest; it starts as an empty OrderInfo and each DinpaySendRequest
     * overwrites it.
     */
    private static OrderInfo info = new OrderInfo();

    /**
     * Permissions checked before paying on API 23 and above; if any one is missing, the whole list
     * is requested through PermissionsActivity.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.NFC,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS};

    public static void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(currentActivity, REQUEST_CODE, PERMISSIONS);
    }

    public static void setupCurrentActivity(Cocos2dxActivity pActivity) {
        currentActivity = pActivity;
    }

    /**
     * The callback and order are stored before the permission check, so a later _DinpaySendRequest
     * can still build the request from the static fields. When permissions are missing, this call
     * only opens the permissions activity and sends nothing.
     */
    public static void DinpaySendRequest(String json, String delegate) {
        callFuncDelegate = delegate;
        info = JsonUtils.JsonToBean(json, OrderInfo.class);
        // Runtime permissions exist only from API 23; on older versions they are granted at
        // install, so the request goes straight out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionsChecker = new PermissionsChecker(currentActivity);
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS))
                startPermissionsActivity();
            else
                _DinpaySendRequest();
        }else{
            _DinpaySendRequest();
        }
    }

    /**
     * Each OrderInfo value is appended as-is between its tag, so a null field appears as the text
     * null inside the element. The finished XML goes out as the intent extra xml. ActivityName
     * carries the fully qualified name of the result activity as a plain string.
     */
    public static void _DinpaySendRequest() {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<dinpay>")
                .append("<request>")
                .append("<merchant_code>").append(info.getMerchant_code()).append("</merchant_code>")
                .append("<notify_url>").append(info.getNotify_url()).append("</notify_url>")
                .append("<interface_version>").append(info.getInterface_version()).append("</interface_version>")
                .append("<sign_type>").append(info.getSign_type()).append("</sign_type>")
                .append("<sign>").append(info.getSign()).append("</sign>")
                .append("<trade>")
                .append("<order_no>").append(info.getOrder_no()).append("</order_no>")
                .append("<order_time>").append(info.getOrder_time()).append("</order_time>")
                .append("<order_amount>").append(info.getOrder_amount()).append("</order_amount>")
                .append("<product_name>").append(info.getProduct_name()).append("</product_name>")
                .append("<redo_flag>").append(info.getRedo_flag()).append("</redo_flag>")
                .append("<product_code>").append(info.getProduct_code()).append("</product_code>")
                .append("<product_num>").append(info.getProduct_num()).append("</product_num>")
                .append("<product_desc>").append(info.getProduct_desc()).append("</product_desc>")
                .append("<extra_return_param>").append(info.getExtra_return_param()).append("</extra_return_param>")
                .append("</trade>")
                .append("</request>")
                .append("</dinpay>");

        String xml = sb.toString();

        Intent intent = new Intent(currentActivity, DinpayChannelActivity.class);
        intent.putExtra("xml", xml);
        intent.putExtra("ActivityName", "bbin.mobile.bbvegas.dinpay.MerchantPayResultActivity");
        currentActivity.startActivity(intent);
    }

    /**
     * With callback cb and data a'b this builds cb('a\'b'): the escaping keeps the data inside the
     * single-quoted literal. A null data gives cb('null'). The call runs through runOnGLThread so
     * that evaluation happens on the Cocos2d-x GL thread rather than on the caller's thread.
     */
    public static void _sentResult(String data) {
        final String jsCallStr = String.format(callFuncDelegate + "('%s')", escapeJsString(data));
        currentActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
            }
        });
    }

    public static String escapeJsString(String value) {
        if (value == null)
            return null;
        // Sixteen spare characters let a few escapes fit before the builder has to grow.
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    // U+2028 and U+2029 count as line terminators in JavaScript source, so left
                    // raw they could break the literal.
                    if (ch < 0x20 || ch == '\u2028' || ch == '\u2029' || ch == '<' || ch == '>')
                        out.append(String.format("\\u%04x", (int) ch));
                    else
                        out.append(ch);
            }
        }
        return out.toString();
    }

}
