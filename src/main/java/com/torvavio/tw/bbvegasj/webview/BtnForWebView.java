/*
 * Manages one overlay button on the Cocos2d-x frame layout. A click closes the web view, evaluates
 * a script callback on the GL thread and removes the button. The button and activity are shared
 * static state, so setupCurrentActivity must be called before newBtn. A new newBtn call replaces
 * any button already shown. View changes are posted to the UI thread, and script evaluation to the
 * GL thread.
 */
package com.torvavio.tw.bbvegasj.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class BtnForWebView {
	private static Cocos2dxActivity sActivity;
    private static Button sButton = null;
    private static int posX = 0;
    private static int posY = 0;
    private static String filePath;
	
	private static FrameLayout getFrameLayout() {
        return sActivity.mFrameLayout;
    }

    @SuppressLint("NewApi")
	public static void setupCurrentActivity(Cocos2dxActivity pActivity) {
        // The button is removed from the old activity's layout before sActivity is switched, so it
        // is not stranded there.
        if (sButton != null && getFrameLayout().indexOfChild(sButton) >= 0
                ) {
            getFrameLayout().removeView(sButton);
        }
        sActivity = pActivity;
    }
	
	/**
	 * Positions are margins in pixels, and the sign of each value picks the edge. For x=-20 and
	 * y=30, gravity becomes BOTTOM|RIGHT with rightMargin 20 and bottomMargin 30. A y of 0 anchors
	 * to the bottom edge.
	 */
	public static void newBtn(final int x ,final int y, final int width, final int height,final String btnStr,final String callBackStr, final String imgPath,final String writablePath){
		Log.d("webviewBtn", "btnStr: " + btnStr);
		Log.d("webviewBtn", "imgPath: " + imgPath);
		posX = x ;
        posY = y ;
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// A button still shown from an earlier call is replaced, not left behind.
            	if (sButton != null) {
            		getFrameLayout().removeView(sButton);
            	}
            	sButton = new Button(sActivity);
                sButton.setText(btnStr);
                sButton.setTextColor(0xffffffff);
                
                // The two paths are joined as-is, so writablePath must end with a separator for
                // the file to be found.
                filePath = writablePath + imgPath;
				File imgFile = new File(filePath);
				
				// When the image is missing, the button keeps the default background and only the
				// attempted path is logged.
				if(imgFile.exists()){
					Log.d("webviewBtn", "imgFile.exists()");
					Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(sActivity.getResources(), bitmap);
                    sButton.setBackground(bitmapDrawable);
				}else{
					Log.d("webviewBtn", "filePath: " + filePath);
				}
                

                sButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        	Log.d("webviewBtn", "backBtn clicked......");
	        				// The web view is cleared and the callback sent first, and then the
	        				// button removes itself.
	        				closeWebView(callBackStr);
	        				closeBtnView();
						
					}
				});
                
                // A freshly created button has no layout parameters yet, so new ones are made with
                // the requested width and height.
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) sButton.getLayoutParams();
                if (frameLayoutParams == null) {
            		frameLayoutParams = new FrameLayout.LayoutParams(width, height);
                }
                
                // negative positions are measured from the top/right edge
                if(posY < 0){
                	frameLayoutParams.gravity = Gravity.TOP;
                    frameLayoutParams.topMargin = Math.abs( posY );
                }else{
                	frameLayoutParams.gravity = Gravity.BOTTOM;
                    frameLayoutParams.bottomMargin = posY;
                }

                if(posX < 0){
                	frameLayoutParams.gravity |= Gravity.RIGHT;
                    frameLayoutParams.rightMargin = Math.abs( posX );
                }else{
                	frameLayoutParams.gravity |= Gravity.LEFT;
                    frameLayoutParams.leftMargin = posX;
                }
                sButton.setLayoutParams(frameLayoutParams);
                getFrameLayout().addView(sButton, frameLayoutParams);
                // Brought to the front so it draws above other children of the frame layout, such
                // as the web view.
                getFrameLayout().bringChildToFront(sButton);

            }
        });

	}
	
	public static void closeBtnView() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if (sButton != null) {
                        getFrameLayout().removeView(sButton);
                    }
                    // Reset so later newBtn or setupCurrentActivity calls do not try to remove a
                    // view that is already gone.
                    sButton = null;
            }
        });
    }
	
	public static void closeWebView(String cbStr) {
		Log.d("webviewBtn", "closeWebView......");
        WebViewUtilitiesJ.WebViewClearAll();
        // The callback string is evaluated verbatim as script, with no arguments added.
        final String jsCallStr = String.format(cbStr);
        // Posted to the GL thread, where the JavaScript engine runs, after the web view has been
        // cleared.
        sActivity.runOnGLThread(new Runnable() {
            @Override
        	public void run() {
        		Log.d("webviewBtn", "runOnGLThread......");
        		Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
        	}
		});    
	}

    /**
     * Returns null when no button is currently shown.
     */
    public static Button getWebViewBtn(){
        return sButton;
    }
}
