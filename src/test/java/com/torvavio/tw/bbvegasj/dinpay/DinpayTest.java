/*
 * Drives the dinpay payment flow end to end under Robolectric. A script requests an order, and the
 * test answers the permission screen by hand. It then checks the intent sent to the plug-in's
 * DinpayChannelActivity and runs that activity. The plug-in's answer passes through
 * MerchantPayResultActivity, and the test checks the script call that carries it. Started intents
 * are read off AppActivity's shadow, and script calls off the log tag
 * Cocos2dxJavascriptJavaBridge.
 */
package com.torvavio.tw.bbvegasj.dinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import bbin.mobile.bbvegas.AppActivity;
import bbin.mobile.bbvegas.dinpay.MerchantPayResultActivity;
import bbin.mobile.bbvegas.dinpay.PermissionsActivity;

import com.dinpay.plugin.activity.DinpayChannelActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DinpayTest {

    /**
     * A complete order under the keys OrderInfo binds; several of these values are looked for in
     * the XML sent to the plug-in.
     */
    private static final String ORDER = "{\"merchant_code\": \"M01\", \"notify_url\": \"https://shop.example/notify\","
            + " \"interface_version\": \"V2.0\", \"sign_type\": \"RSA-S\", \"sign\": \"SIG\", \"order_no\": \"ORD42\","
            + " \"order_time\": \"2026-12-16 10:00:00\", \"order_amount\": \"100.00\", \"product_name\": \"chips\","
            + " \"redo_flag\": \"1\", \"product_code\": \"P7\", \"product_num\": \"3\", \"product_desc\": \"desc\","
            + " \"extra_return_param\": \"extra\"}";

    private AppActivity activity;

    @Before
    public void setUp() {
        // A fresh AppActivity per test registers itself with dinpay in onCreate, so each test's
        // results come back to its own activity.
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    /** Answers the permission screen that DinpaySendRequest opened, and hands its result back. */
    private void answerPermissions(boolean grantAll, boolean interrupted) {
        // Takes the intent AppActivity started for the permission screen and runs a real
        // PermissionsActivity with it, which must ask for exactly dinpay.PERMISSIONS.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(dinpay.PERMISSIONS), Arrays.asList(asked));
        // A new int array is all zeros, which is PERMISSION_GRANTED, so by default everything is
        // granted. A refusal denies only the last permission, which alone must stop the payment.
        int[] results = new int[asked.length];
        if (!grantAll)
            results[asked.length - 1] = PackageManager.PERMISSION_DENIED;
        // With interrupted set, both arrays are empty; PermissionsActivity counts that as a
        // refusal.
        if (interrupted) // the system cancelled the request: Android answers with empty arrays
            asked = new String[0];
        // The request code comes from the screen's own request, so only the grant results decide
        // the outcome.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                interrupted ? new int[0] : results);
        assertTrue(screen.isFinishing());
        // Delivers the screen's result code to AppActivity.onActivityResult under the original
        // request code, as Android would; only RESULT_OK resumes the payment.
        shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), null);
    }

    /** The order sent to the payment plug-in, or null when none was. */
    private Intent startedPlugin() {
        Intent intent;
        // Drains the started activities, skipping the permission screen and any others, until the
        // plug-in's intent appears. Intents read here are consumed and not seen by later calls.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(DinpayChannelActivity.class.getName()))
                return intent;
        }
        return null;
    }

    private static List<ShadowLog.LogItem> evaluated() {
        // Idles first, so any script evaluation posted to the main looper has run and been logged.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
    }

    @Test
    public void payRunsFromTheRequestThroughThePermissionsToTheDelegate() {
        dinpay.DinpaySendRequest(ORDER, "onPayResult");
        answerPermissions(true, false);

        // The order reaches the plug-in as XML in the "xml" extra, one element per OrderInfo field
        // with the JSON's values.
        Intent toPlugin = startedPlugin();
        String xml = toPlugin.getStringExtra("xml");
        assertTrue(xml, xml.contains("<merchant_code>M01</merchant_code>")
                && xml.contains("<sign_type>RSA-S</sign_type>") && xml.contains("<order_no>ORD42</order_no>")
                && xml.contains("<order_amount>100.00</order_amount>") && xml.contains("<product_num>3</product_num>")
                && xml.contains("<extra_return_param>extra</extra_return_param>"));

        // Building the plug-in activity makes it start MerchantPayResultActivity with its answer.
        // Building that activity then forwards its "xml" extra to dinpay._sentResult.
        DinpayChannelActivity plugin = Robolectric.buildActivity(DinpayChannelActivity.class, toPlugin).setup().get();
        Intent answer = shadowOf(plugin).getNextStartedActivity();
        assertEquals(MerchantPayResultActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(MerchantPayResultActivity.class, answer).setup();

        List<ShadowLog.LogItem> scripts = evaluated();
        // Exactly one script call is expected: the callback named in the request, with the answer
        // as one single-quoted string. In that string, angle brackets are Unicode escapes and
        // double quotes are backslash-escaped.
        assertEquals(1, scripts.size());
        assertEquals("onPayResult('\\u003c?xml version=\\\"1.0\\\" encoding=\\\"utf-8\\\"?\\u003e\\u003cdinpay\\u003e"
                + "\\u003cresponse\\u003e\\u003corder_no\\u003eORD42\\u003c/order_no\\u003e"
                + "\\u003ctrade_status\\u003eUNPAY\\u003c/trade_status\\u003e"
                + "\\u003c/response\\u003e\\u003c/dinpay\\u003e')", scripts.get(0).msg);
    }

    @Test
    public void aRefusedOrInterruptedPermissionRequestStopsThePayment() {
        // Covers both failure paths, a denied permission and a request the system interrupted;
        // neither may start the plug-in.
        for (boolean interrupted : new boolean[] {false, true}) {
            dinpay.DinpaySendRequest(ORDER, "onPayResult");
            answerPermissions(false, interrupted);
            assertNull(startedPlugin());
        }
        // A stopped payment never calls the script back.
        assertTrue(evaluated().isEmpty());
    }

    @Test
    public void withThePermissionsHeldTheOrderGoesStraightToThePlugin() {
        Application app = RuntimeEnvironment.getApplication();
        // With every permission already held, no permission screen is started and the order goes
        // straight to the plug-in.
        shadowOf(app).grantPermissions(dinpay.PERMISSIONS);
        dinpay.DinpaySendRequest(ORDER, "onPayResult");

        Intent toPlugin = startedPlugin();
        // The plug-in learns which activity to answer through from the class name in the
        // "ActivityName" extra.
        assertEquals("bbin.mobile.bbvegas.dinpay.MerchantPayResultActivity", toPlugin.getStringExtra("ActivityName"));
    }

    @Test
    public void theAnswerIsEscapedForASingleQuotedScriptString() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(dinpay.PERMISSIONS);
        dinpay.DinpaySendRequest(ORDER, "cb");
        // Feeds a raw answer straight in. The expected call backslash-escapes the single quote,
        // double quotes, backslash and newline. It writes the angle brackets and U+2028 as Unicode
        // escapes, so the text stays one valid single-quoted script string.
        dinpay._sentResult("it's \"a\\b\"\n<i>\u2028");

        assertEquals("cb('it\\'s \\\"a\\\\b\\\"\\n\\u003ci\\u003e\\u2028')", evaluated().get(0).msg);
    }
}
