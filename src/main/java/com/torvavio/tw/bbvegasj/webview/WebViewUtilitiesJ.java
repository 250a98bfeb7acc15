package com.torvavio.tw.bbvegasj.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WebViewUtilitiesJ {

	/**
	 * Takes every web view off the activity's frame layout and destroys it, on the UI thread.
	 */
	public static void WebViewClearAll() {
		final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout layout = activity.mFrameLayout;
				for (int i = layout.getChildCount() - 1; i >= 0; i--) {
					View child = layout.getChildAt(i);
					if (child instanceof WebView) {
						layout.removeView(child);
						((WebView) child).destroy();
					}
				}
			}
		});
	}
}
