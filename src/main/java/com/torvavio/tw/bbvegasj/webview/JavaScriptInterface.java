/*
 * Receives messages from a web page's script and forwards them to a Cocos2d-x JavaScript callback.
 * The page calls JsToAppMessage with JSON that has string fields "event" and "data". The two
 * values are escaped and passed as `delegate('event', 'data')`, evaluated on the GL thread. The
 * activity and delegate are static, so each new instance replaces them for every instance and for
 * the static Java2JsBridge.
 */
package com.torvavio.tw.bbvegasj.webview;

import android.webkit.JavascriptInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {
	public static final String LOGOUT = "LOGOUT";
	public static final String REGISTER_SUCCESS = "REGISTER_SUCCESS";
	public static final String CLOSE_WINDOW = "CLOSE_WINDOW";
	public static final String SESSION_INVALIDATE = "SESSION_INVALIDATE";
	public static final String NO_PRIVILEGE = "NO_PRIVILEGE";
	public static final String START_BROWSER = "START_BROWSER";

	private static Cocos2dxActivity mActivity;
	private static String mDelegate = null;

	public JavaScriptInterface(Cocos2dxActivity activity, String delegate) {
		mActivity = activity;
		mDelegate = delegate;
	}

	@JavascriptInterface
	public void JsToAppMessage(String val) {
		try {
			JSONObject jsonObj = new JSONObject(val);
			String event = (String) jsonObj.get("event");
			String value = (String) jsonObj.get("data");
			Java2JsBridge(event, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将网页发来的事件转交给 JS 端的回调函数
	 * 
	 * @param event
	 * @param data
	 */

	public static void Java2JsBridge(String event, String data) {
		// With delegate onWebMsg, event LOGOUT and data it's, the call becomes onWebMsg('LOGOUT',
		// 'it\'s'). A null value formats as the word null inside the quotes.
		final String jsCallStr = String.format(mDelegate + "('%s', '%s')",
				escapeJs(event), escapeJs(data));
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);

			}
		});

	}

	// escapes a value for use inside a single-quoted JS string literal
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are replaced first so the backslashes added by later replacements are not
		// doubled. U+2028 and U+2029 are escaped because they end a line inside a JavaScript
		// string literal.
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}
}
