/*
 * Embeds a Vitamio stream player in a Cocos2d-x activity's frame layout, at positions given in a
 * design space of 1080x1920 (portrait) or 1920x1080 (landscape) and scaled to real pixels by two
 * ratios. Callers use the public static methods from any thread, and each one posts its view work
 * through runOnUiThread. Opening builds a RelativeLayout that holds a SurfaceView and a progress
 * view. Surface creation starts the player, whose callbacks fit the box to the video's aspect
 * ratio and retry three seconds after an error. Move, resize, shift and visibility calls then
 * rewrite that layout's FrameLayout.LayoutParams, and close releases everything, so
 * setupCurrentActivity must supply sActivity before any view call.
 */
package com.torvavio.tw.bbvegasj.rtmpvideo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import io.vov.vitamio.MediaPlayer;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VMPlayer {
    /**
     * Box origin in design units, not scaled; it becomes a margin only after it is multiplied by
     * mWidthRatio or mHeightRatio.
     */
    private static int mVideoX;
    private static int mVideoY;
    /**
     * Current box size in real pixels, already scaled. It is refreshed when the video size
     * arrives, on moves and at the end of resize animations, and hideVideo uses it to restore the
     * box.
     */
    private static int mVideoWidth;
    private static int mVideoHeight;
    /**
     * Requested box size in design units: the frame that the video's aspect ratio is fitted
     * inside.
     */
    private static int mVideoLayoutWidth;
    private static int mVideoLayoutHeight;
    
    
    /**
     * Stream path of the current player; RTMPVideoOpen compares against it to decide whether a
     * restart is needed.
     */
    private static String mVideoPath;
    /**
     * The single player instance, null while none exists; set by playVideo and cleared by
     * releaseMediaPlayer.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Container for the surface and progress views; null means not yet built or closed. Its
     * FrameLayout.LayoutParams carry the box's position and size.
     */
    private static RelativeLayout mRelativeLayout;
    private static Cocos2dxActivity sActivity;
    /**
     * Holder whose callbacks create and release the player as the surface comes and goes.
     */
    private static SurfaceHolder mHolder;
    private static SurfaceView mSurfaceView;
    
    private static ProgressBar mProgress;
    /**
     * True after a hide request; RTMPVideoOpen and a show request set it back to false.
     */
    private static boolean mIsHidden = false;
    private static boolean mIsFront =false;
    /**
     * Set true once onPrepared has started playback and false on release.
     */
    private static boolean mIsPrepared =false;
    
    private static ProgressSurfaceView mSurfaceViewProgress;
    
    /**
     * Real screen pixels per design unit, recomputed by updateDisplayRatio on every open and
     * activity change.
     */
    public static float mWidthRatio;
    private static float mHeightRatio;
    
    /**
     * Pending reattach request, set by RTMPVideoReClose and cleared by RTMPVideoReOpen once the
     * layout is added back.
     */
    private static boolean mReCreate=false;
    
    
    private static final long VIDEO_BUFFER_SIZE = 256*1024;
	
	@SuppressLint("NewApi")
	private static int getScreenOrientation() {
	    int rotation = sActivity.getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics gives the full display size; older releases only offer getMetrics, which
		// reports the application's display area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			sActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} else {
			sActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width ||
			(rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270) && width > height) {
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation =
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation =
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				Log.e("VMPlayer", "Unknown screen orientation. Defaulting to " +
						"portrait.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		} else {
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation =
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation =
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				Log.e("VMPlayer", "Unknown screen orientation. Defaulting to " +
						"landscape.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
		}

		return orientation;
	}
	
	
	@SuppressLint("NewApi")
	public static int updateDisplayRatio(){
		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			sActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} else {
			sActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		int infoDevice=getScreenOrientation();
		// Any orientation other than the two landscape ones is scaled against a 1080x1920 design
		// space. Example: a 720x1280 portrait screen gives both ratios as 720/1080 = 1280/1920 ≈ 0.667.
		if(infoDevice!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && infoDevice!=ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
		{
			mWidthRatio=dm.widthPixels/1080f;
			mHeightRatio=dm.heightPixels/1920f;
		} else
		{
			// Landscape example: a 2400x1080 screen gives 2400/1920 = 1.25 wide and 1080/1080 =
			// 1.0 high, so boxes stretch unevenly on screens of another aspect.
			mWidthRatio=dm.widthPixels/1920f;
			mHeightRatio=dm.heightPixels/1080f;
		}
		return infoDevice;
	}
	
    
    @SuppressLint("NewApi")
	public static void setupCurrentActivity(Cocos2dxActivity pActivity)
    {
    	// On the first call mRelativeLayout is null, so the still-null old sActivity is never
    	// touched.
    	if(mRelativeLayout!= null)
    	{
    	    if(sActivity.mFrameLayout.indexOfChild(mRelativeLayout)>=0)
    	    {
    	    	sActivity.mFrameLayout.removeView(mRelativeLayout);
    	    }
    	}
    	sActivity =pActivity;
    	updateDisplayRatio();
    }
	
    /**
     * Positions are design units. Example: width 540 with a ratio of 0.667 stores mVideoWidth as
     * 360 px, while mVideoLayoutWidth keeps 540 for later fitting.
     */
    public static void RTMPVideoOpen(int x,int y,int width,int height,String pVideoPath)
    {
    	updateDisplayRatio();
    	mVideoX = x;
    	mVideoY = y;
    	mVideoWidth = (int)(width*mWidthRatio);
    	mVideoHeight = (int)(height*mHeightRatio);
    	mVideoLayoutWidth = width;
        mVideoLayoutHeight = height;
    	Log.d("mMediaPlayer", "RTMPVideoOpen = "
		+ Integer.toString(x) + ":" 
		+ Integer.toString(y) + ":" 
		+ Integer.toString(width) + ":" 
		+ Integer.toString(height)
		);
    	// Cleared on the calling thread before the UI work runs, so a following visibility call
    	// already sees the box as shown.
    	mIsHidden=false;
    	sActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			
    			// The first open builds the views; later opens reuse them and only move the box or
    			// switch streams.
    			if (mRelativeLayout == null) {
    				// The path is stored only here, and playback waits for surfaceCreated because
    				// the player needs a live holder.
    				mVideoPath = pVideoPath;
    				Log.d("VMPlayer", "mSurfaceView == null");
    				mSurfaceView = new SurfaceView(sActivity);
    				mHolder = mSurfaceView.getHolder();
    				// The player lives only while the surface does: destruction releases it and
    				// creation starts a fresh one.
    				mHolder.addCallback(new SurfaceHolder.Callback() {
    					
    					@Override
    					public void surfaceDestroyed(SurfaceHolder holder) {
    						Log.d("VMPlayer", "surfaceDestroyed");
    						releaseMediaPlayer();
    					}
    					
    					@Override
    					public void surfaceCreated(SurfaceHolder holder) {
    						Log.d("VMPlayer", "surfaceCreated");
    						// playVideo does nothing while a player exists, so releasing first
    						// makes a recreated surface get a new player bound to it.
    						releaseMediaPlayer();
    						playVideo();
    						mSurfaceViewProgress.setVisibility(View.VISIBLE);
    						// Moves the GL view to the end of the frame layout's child order,
    						// after the video layout added below.
    						sActivity.mFrameLayout.bringChildToFront(sActivity.getGLSurfaceView());
    						sActivity.mFrameLayout.requestLayout();
    						sActivity.mFrameLayout.invalidate();
    					}
    					
    					@Override
    					public void surfaceChanged(SurfaceHolder holder, int format,
    							int width, int height) {
    						Log.d("VMPlayer", "surfaceChanged");
    					}
    				});
    				// 32-bit surface format without alpha; the view's background is opaque black.
    				mHolder.setFormat(PixelFormat.RGBX_8888);
    				mSurfaceView.setBackgroundColor(0xFF000000);
    				
    				mRelativeLayout = new RelativeLayout(sActivity);
    				
    				mProgress = new ProgressBar(sActivity,null,android.R.attr.progressBarStyle);
    				
    				mSurfaceViewProgress = new ProgressSurfaceView(sActivity);
    				
    				// Adding the views gives them RelativeLayout.LayoutParams, which the casts
    				// below depend on.
    				mRelativeLayout.addView(mSurfaceView);
    				
    				mRelativeLayout.addView(mSurfaceViewProgress);
    				
    				// Must precede getLayoutParams: the frame layout attaches
    				// FrameLayout.LayoutParams on add, and a view that was never added has none.
    				sActivity.mFrameLayout.addView(mRelativeLayout);
    				
    				// Design values become pixels here. Example: x = 150 with a ratio of 0.5 gives
    				// a leftMargin of 75.
    				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
    				lp.gravity = Gravity.TOP;
    				lp.leftMargin = (int) (mVideoX*mWidthRatio);
    			    lp.topMargin = (int) (mVideoY*mHeightRatio);
    			    lp.width = (int) (mVideoLayoutWidth*mWidthRatio);
    			    lp.height =(int) (mVideoLayoutHeight*mHeightRatio);
    				mRelativeLayout.setLayoutParams(lp);
    				
    				RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
    				slp.leftMargin = 0;
    				slp.topMargin =0;
    				slp.width = RelativeLayout.LayoutParams.FILL_PARENT;
    				slp.height =RelativeLayout.LayoutParams.FILL_PARENT;
    				mSurfaceView.setLayoutParams(slp);
    				
    				RelativeLayout.LayoutParams slp1 = (RelativeLayout.LayoutParams) mSurfaceViewProgress.getLayoutParams();
    				slp1.leftMargin = 0;
    				slp1.topMargin =0;
    				slp1.width = RelativeLayout.LayoutParams.FILL_PARENT;
    				slp1.height =RelativeLayout.LayoutParams.FILL_PARENT;
    				mSurfaceViewProgress.setLayoutParams(slp1);
    				
    				
    				
    				mRelativeLayout.bringChildToFront(mSurfaceView);
    				// The progress view ends up last in the container's child order, after the
    				// surface.
    				mRelativeLayout.bringChildToFront(mSurfaceViewProgress);
    				mRelativeLayout.requestLayout();
    				mRelativeLayout.invalidate();
    				sActivity.mFrameLayout.setOnFocusChangeListener(new View.OnFocusChangeListener(){

    					@Override
    					public void onFocusChange(View v,boolean hasFocus) 
    					{
    						//hasFocus = true 表示获取焦点
    						//hasFocus = false 表示失去焦点
    					}
    					
    				}); 
    			} else {
    				Log.d("VMPlayer", "mSurfaceView != null");
    				
    				// Reuse path: the box is moved and sized to the new design rectangle without
    				// rebuilding any view.
    				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
    				lp.leftMargin = (int) (mVideoX*mWidthRatio);
    			    lp.topMargin = (int) (mVideoY*mHeightRatio);
    			    lp.width = (int) (mVideoLayoutWidth*mWidthRatio);
    			    lp.height =(int) (mVideoLayoutHeight*mHeightRatio);
    				mRelativeLayout.setLayoutParams(lp);
    				// Only a different path restarts the player. Reopening with the same path
    				// keeps the current playback and only moves the layout.
    				if (!mVideoPath.equals(pVideoPath)) {
    					mVideoPath = pVideoPath;
    					// 播放的视频路径和当前的视频路径不一样。那么我们直接释放->重新播放
    					try {
    						// Releasing first is needed because playVideo only builds a player
    						// when none exists; the new one uses the existing holder and the new
    						// path.
    						releaseMediaPlayer();
    						playVideo();
    						sActivity.mFrameLayout.setOnFocusChangeListener(new View.OnFocusChangeListener(){
    							@Override
    	    					public void onFocusChange(View v,boolean hasFocus) 
    	    					{
    	    						//hasFocus = true 表示获取焦点
    	    						//hasFocus = false 表示失去焦点
    	    					}
    	    				}); 
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    			}
    		}
    	});
    	
    }
    
    /**
     * Same as RTMPVideoSetVisible(0).
     */
    public static void RTMPVideoHidden()
    {
    	RTMPVideoSetVisible(0);
    }
    /**
     * Any positive value shows the box, and zero or less hides it. Hiding only shrinks the layout
     * to zero size, so the stream keeps playing.
     */
    public static void RTMPVideoSetVisible(int visible)
    {
    	Log.d("mMediaPlayer", " Visible = " + Integer.toString(visible));
    	{
	    	// This runs on the UI thread, so the flags and the views change in the order of the
	    	// calls.
	    	sActivity.runOnUiThread(new Runnable() {
				public void run() {
	    			if(mRelativeLayout!=null) {
	    				if (visible > 0) {
	    					if (mIsHidden) {
	    						mIsHidden = false;
	    						if (mReCreate){
	    						    // RTMPVideoReOpen posts its own runnable, which runs after
	    						    // this one, when mIsHidden is already false and its check
	    						    // passes.
	    						    VMPlayer.RTMPVideoReOpen();
	    						}
	    						hideVideo(false);
	    					}
	    					mIsHidden = false;
	    					
	    				} else {
	    					// Zero-sizes the box only on the transition from shown to hidden, so
	    					// repeated hides are no-ops.
	    					if (!mIsHidden) hideVideo(true);
	    					mIsHidden = true;
	    				}
	    			} else {
	    				// The layout is gone after RTMPVideoClose. Only a box that was hidden
	    				// before closing is rebuilt on show; after a plain close mIsHidden stays
	    				// false and a show does nothing.
	    				if (visible > 0) 
	    				{
		    				if(mIsHidden)
		    				{
		    					mIsHidden=false;
		    					// Rebuilds with the last design geometry and path; RTMPVideoOpen
		    					// recomputes the pixel size from them.
		    					VMPlayer.RTMPVideoOpen(mVideoX,mVideoY,mVideoLayoutWidth,mVideoLayoutHeight,mVideoPath);
		    				} 
		    				
	    				}
	    			}
				}
			});
    	} 
    }
    /**
     * Stops and tears down on the UI thread. mRelativeLayout ends null, so the next RTMPVideoOpen
     * rebuilds everything, while mVideoPath and the geometry are kept.
     */
    public static void RTMPVideoClose()
    {
    	sActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
			    if (mMediaPlayer != null) {
				    	mMediaPlayer.stop();
			    }
				releaseAll();
    		}
    	});
    }
    
    public static void RTMPVideoResize(int x,int y,int width,int height,float duration)
    {
    	// The new design size is stored at once, but the origin is only committed when the
    	// animation ends.
    	mVideoLayoutWidth =  width;
    	mVideoLayoutHeight=  height;
    	
    	// Duration is given in seconds and converted to milliseconds, e.g. 0.25 becomes 250.
    	reAnySizeVideo(mVideoLayoutWidth ,mVideoLayoutHeight,x,y,(int)(duration*1000f));
    }
    
    private static void reAnySizeVideo(int width,int height,int x,int y, final int duration)
    {
    	Log.d("mMediaPlayer","reAnySizeVideo"+ Integer.toString(mVideoWidth)+"x"+ Integer.toString(mVideoHeight));
        int arWidth;
        int arHeight;
        
        // Target size in pixels, from design units times the current ratios.
        arWidth = (int) (width*mWidthRatio);
		arHeight =(int) (height*mHeightRatio);
        
        
        final int fromOffsetX =(int) (mVideoX*mWidthRatio);
        final int fromOffsetY =(int) (mVideoY*mHeightRatio);
        final int toOffsetX = (int) (x*mWidthRatio);
        final int toOffsetY = (int) (y*mHeightRatio);
        
        final int finalArWidth = arWidth;
        final int finalArHeight =arHeight;
       
        sActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    	        sActivity.mFrameLayout.requestLayout();
				sActivity.mFrameLayout.invalidate();
    	        float scaleWidthFactor = ((float)finalArWidth)/((float)mVideoWidth);
    	        float scaleHeightFactor= ((float)finalArHeight)/((float)mVideoHeight);
    	        
    	        // animate by width scale; fall back to height scale, then to a pure offset shift
    	        float fScaleFactor = scaleWidthFactor;
    	        float fFromOffset=0;
    	        float fToOffset = 0;
    	        boolean fUsingScale = true;
    	        
    	        // Math.ulp(1) resolves to the float overload, about 1.2e-7, so this only treats an
    	        // exactly unchanged factor as no change.
    	        if (Math.abs(fScaleFactor - 1.0f) < Math.ulp(1))
    	        {
    	        	fScaleFactor = scaleHeightFactor;
    	        	if (Math.abs(fScaleFactor - 1.0f) < Math.ulp(1))
    	        	{
    	        		fUsingScale = false; 
    	        		fFromOffset = fromOffsetX;
    	        		fToOffset = toOffsetX;
    	        		if (fFromOffset == fToOffset)
    	        		{
    	        			fFromOffset = fromOffsetY;
    	        			fToOffset = toOffsetY;
    	        			if (fFromOffset == fToOffset)
    	        			{
    	        				return;
    	        			}
    	        		}
    	        	}
    	        }
    	        
    	        final float fScaleFactorFinal = fScaleFactor;
    	        final float fFromOffsetFinal =fFromOffset;
    	        final float fToOffsetFinal = fToOffset;
    	        final boolean fUsingScaleFinal = fUsingScale;
    	        
    	        ValueAnimator resizeAnimator;
    	        if (fUsingScaleFinal)
    	        {
    	        	 resizeAnimator = ValueAnimator.ofFloat(1.0f,fScaleFactorFinal );
    	        } else
    	        {
    	        	 resizeAnimator = ValueAnimator.ofFloat(fFromOffsetFinal,fToOffsetFinal);
    	        }
    	        
    	        
    	        resizeAnimator.setDuration(duration);
    	        resizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	    			@Override
	    			public void onAnimationUpdate(ValueAnimator animation) {
	    				Float newValue= (Float) animation.getAnimatedValue();
	    				float  scaleRate;
	    				if (fUsingScaleFinal)
	    	        	{
	    					// Normalises the driver's current value to progress from 0 to 1.
	    					// Example: a width of 360 going to 720 has factor 2; at value 1.5,
	    					// scaleRate = (1 - 1.5)/(1 - 2) = 0.5, giving width 360*(1 + 0.5) =
	    					// 540 and margins halfway.
	    					scaleRate = (1.0f-newValue)/(1.0f-fScaleFactorFinal);
	    	        	} else
	    	        	{
	    	        		scaleRate = (newValue - fFromOffsetFinal)/(fToOffsetFinal - fFromOffsetFinal) ;
	    	        	}
	    				if(mRelativeLayout!=null)
	    				{
	    					FrameLayout.LayoutParams  lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
				            lp.gravity = Gravity.TOP;
	    					// Both sizes and both margins follow the same progress, so the box
	    					// moves and resizes in step whatever value drives the animation.
	    					lp.width =  (int)(mVideoWidth*(1.0f-(1.0f-scaleWidthFactor)*scaleRate));
				            lp.height = (int)(mVideoHeight*(1.0f-(1.0f-scaleHeightFactor)*scaleRate));
				            lp.leftMargin =(int) (fromOffsetX +(toOffsetX - fromOffsetX)*scaleRate);
				            lp.topMargin = (int) (fromOffsetY+(toOffsetY-fromOffsetY)*scaleRate);
				            mRelativeLayout.setLayoutParams(lp);
	    				}
	    			}
    	        });
    	        
    	        
    	        resizeAnimator.addListener(new Animator.AnimatorListener() {
	    			@Override
	    			public void onAnimationStart(Animator animator) {
	    				
	    			}
	    			
	    			@Override
	    			public void onAnimationRepeat(Animator animator) {
	    				
	    			}
	    			
	    			@Override
	    			public void onAnimationEnd(Animator animator) {
	    				// Commits the final state so the next resize starts from here; calls made
	    				// during the animation still see the old origin and size.
	    				mVideoWidth = finalArWidth;
	    				mVideoHeight = finalArHeight;
	    				
	    				mVideoX = x;
	    				mVideoY = y;
	    				
	    				if(mRelativeLayout!=null)
	    				{
		    				FrameLayout.LayoutParams  lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
					        lp.gravity = Gravity.TOP;
		    				lp.width = mVideoWidth;
					        lp.height = mVideoHeight;
					        lp.leftMargin =(int) (x * mWidthRatio);
					        lp.topMargin = (int) (y *mHeightRatio);
					        mRelativeLayout.setLayoutParams(lp);
	    				}
					        
	    			}
	    			
	    			@Override
	    			public void onAnimationCancel(Animator animator) {
	    				
	    			}
    	        });
    	        
    	        // A zero duration makes the animator jump straight to its end values, so the
    	        // commit below still runs.
    	        AnimatorSet set = new AnimatorSet();
    	        set.play(resizeAnimator);
    	        set.start();
    	        
    		}
    	});
    }
    
    
    private static void resizeVideo(int width,int height,boolean pIsUpdate)
    {
    	Log.d("mMediaPlayer","resizeVideo"+ Integer.toString(mVideoWidth)+"x"+ Integer.toString(mVideoHeight));
        int arWidth;
        int arHeight;
    	if (width >height)
    	{
    		arWidth = (int) (width*mWidthRatio);
    		// Multiplying before dividing keeps integer precision in the aspect calculation.
    		arHeight =arWidth *mVideoHeight/mVideoWidth;
    	} else
    	{
    		arHeight =(int) (height*mHeightRatio);
    		arWidth = arHeight * mVideoWidth/mVideoHeight;
    	}
        
        // Centers the fitted box vertically inside the scaled design rectangle.
        final int arOffsetY = (int) (mVideoY*mHeightRatio + ((float) (height*mHeightRatio-arHeight))/2f);
        final int arOffsetX =(int) (mVideoX*mWidthRatio + ((float)(width*mWidthRatio-arWidth))/2f);
        final int finalArWidth = arWidth;
        final int finalArHeight =arHeight;
       
        sActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    	        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
    	        lp.gravity = Gravity.TOP;
    	         
    	        lp.topMargin = arOffsetY;
    	        
    	        mRelativeLayout.setLayoutParams(lp);
    	        sActivity.mFrameLayout.requestLayout();
				sActivity.mFrameLayout.invalidate();
				
				
    	        AnimatorSet set = new AnimatorSet();
    	        float scaleWidthFactor = ((float)finalArWidth)/((float)mVideoWidth);
    	         
    	        ValueAnimator scaleWidth = ValueAnimator.ofFloat(1.0f,scaleWidthFactor );
    	        scaleWidth.setDuration(200);
    	        scaleWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	    			@Override
	    			public void onAnimationUpdate(ValueAnimator animation) {
	    				Float newValue= (Float) animation.getAnimatedValue();
	    				if(mRelativeLayout!=null)
	    				{
		    				mRelativeLayout.setScaleX(newValue);
		    				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
				             lp.gravity = Gravity.TOP;
		    				 lp.width = (int) (mVideoWidth*newValue);
				             lp.height = (int) (mVideoHeight*newValue);
				             // The left edge moves by half the current width times the shrink
				             // amount. Example: origin 100 px, width 180 and factor 0.5 give 100 -
				             // 90*0.5 = 55. The width is halved as an integer first.
				             lp.leftMargin = (int)(((int)(mVideoX*mWidthRatio))- lp.width/2*(1-newValue));
				             
				        
		    				 mRelativeLayout.setLayoutParams(lp);
	    				}
	    			}
    	        });
    	        
    	        scaleWidth.addListener(new Animator.AnimatorListener() {
	    			@Override
	    			public void onAnimationStart(Animator animator) {
	    				
	    			}
	    			
	    			@Override
	    			public void onAnimationRepeat(Animator animator) {
	    				
	    			}
	    			
	    			@Override
	    			public void onAnimationEnd(Animator animator) {
	    				Float newValue= scaleWidthFactor;
	    				if(mRelativeLayout!=null)
	    				{
		    				mRelativeLayout.setScaleX(newValue);
		    				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
				             lp.gravity = Gravity.TOP;
		    				 lp.width = (int) (mVideoWidth*newValue);
				             lp.height = (int) (mVideoHeight*newValue);
				             lp.leftMargin = (int)(((int)(mVideoX*mWidthRatio))- lp.width/2*(1-newValue));
				             mRelativeLayout.setLayoutParams(lp);
				             
				             // Only when requested does the fitted size replace the stored size,
				             // so later calls scale from it.
				             if (pIsUpdate) {
				            	 mVideoWidth = finalArWidth;
				            	 mVideoHeight = finalArHeight;
				             }
	    				}
			             
	    				
	    			}
	    			
	    			@Override
	    			public void onAnimationCancel(Animator animator) {
	    				
	    			}
    	        });
    	        
    	        set.play(scaleWidth);
    	        set.start();
    			
    		}
    	});
    }
    
    
    private static void hideVideo(final boolean enable)
    {
    	Log.d("mMediaPlayer", "hideVideo = " + Boolean.toString(enable));
    	{
	    	sActivity.runOnUiThread(new Runnable() {
	    		@Override
				public void run() 
	    		{
	    			if(mRelativeLayout!=null)
	    			{
			    		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
			    		if (enable)
			    		{
			    			lp.width = 0;
			    			lp.height = 0;
			    		} else
			    		{
			    			lp.width = mVideoWidth;
			    			lp.height = mVideoHeight;
			    			
			    			
			    		}
			    		lp.gravity = Gravity.TOP;
			    		Log.d("mMediaPlayer", "hideVideo = "
			    				+ Integer.toString(mVideoX) + ":" 
			    				+ Integer.toString(mVideoY) + ":" 
			    				+ Integer.toString(mVideoWidth) + ":" 
			    				+ Integer.toString(mVideoHeight)
			    				);
	    				mRelativeLayout.setLayoutParams(lp);
			    		sActivity.mFrameLayout.requestLayout();
	    			    sActivity.mFrameLayout.invalidate(); 
	    			    
				    }
			    }
			});
    	}
    }

	/**
	 * Builds the player only when none exists: it binds the path and the holder, installs the
	 * callbacks and starts preparing. Playback itself begins in onPrepared.
	 */
	private static void playVideo(){
    	try {
    		// Only one player exists at a time, so callers release first to restart. If a call
    		// below throws after construction, the half-built player is released, so a later
    		// call can start again.
    		if (mMediaPlayer == null) {
    			
    			mMediaPlayer = new MediaPlayer(sActivity);
    			mMediaPlayer.setDataSource(mVideoPath);
    			mMediaPlayer.setDisplay(mHolder);
    			
    			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
    				@Override
					public void onPrepared(MediaPlayer mp) {
    					Log.d("mMediaPlayer", "onPrepared : "
        						+ Integer.toString(mVideoWidth) + "x" 
        						+ Integer.toString(mVideoHeight)
        						);
    					{
    						// The progress view, shown at surface creation, is hidden once the
    						// stream is ready.
    						mSurfaceViewProgress.setVisibility(View.INVISIBLE);
    						
    					}
    					mMediaPlayer.start();
    					// After starting, playback jumps to the 5000 ms position.
    					mMediaPlayer.seekTo(5000);
    					mIsPrepared=true;
    				}
    			});
    			
    			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
    				@Override
					public boolean onError(final MediaPlayer mp, int what, int extra) {
    					// wait, then restart playback from scratch
    					// The wait is posted, not slept, so the thread delivering this callback
    					// goes on. Every failure schedules another attempt until the player is
    					// released or replaced.
    					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
    						@Override
    						public void run() {
    							// Comparing with mp rather than testing for null means a player
    							// created by a reopen during the wait is left running.
    							if (mMediaPlayer == mp) {
    								releaseMediaPlayer();
    								playVideo();
    							}
    						}
    					}, 3000);
    					
    					// True tells the player the error has been handled here.
    					return true;
    				}
    			});
    			
    			mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
    				@Override
    				public void onVideoSizeChanged(MediaPlayer mp, final int width,final int height) {
    					Log.d("mMediaPlayer", "VideoSizeChanged = "
        						+ Integer.toString(mVideoX) + ":" 
        						+ Integer.toString(mVideoY) + ":" 
        						+ Integer.toString(width) + ":" 
        						+ Integer.toString(height)
        						);
    					
    					if (mp != null) {
    						
    						final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
    				
    						// Taller boxes skip fitting and keep the stored pixel size.
    						if(mVideoLayoutHeight<1080)
    						{
    							// fit the video into the layout box, keeping its aspect ratio
    							final float ratioH = ((float)mVideoLayoutHeight)*mHeightRatio/((float)height);
    							final float ratioW = ((float)mVideoLayoutWidth)*mWidthRatio/((float)width);
    							
    							if (((float)width) *ratioH < ((float) mVideoLayoutWidth*mWidthRatio))
    							{
		    						lp.height = (int)(((float)mVideoLayoutHeight)*mHeightRatio);
					    		    lp.width = (int) ((float)width*ratioH);
    							} else
    							if (((float)height) *ratioW < ((float) mVideoLayoutHeight*mHeightRatio))
    							{
		    						lp.width = (int)(((float)mVideoLayoutWidth)*mWidthRatio);
					    		    lp.height = (int) ((float)height*ratioW);
    							} else
    							{
		    						lp.width = (int)(((float)mVideoLayoutWidth)*mWidthRatio);
					    		    lp.height = (int) (((float)mVideoLayoutHeight)*mHeightRatio);
    							}
    							
    							
    							// The fitted size becomes the stored size that hide, show, move
    							// and resize work from.
    							mVideoWidth= lp.width;
    							mVideoHeight =lp.height;
    							
    							
    							lp.topMargin = (int) (mVideoY*mHeightRatio + ((float) (((float)mVideoLayoutHeight)*mHeightRatio-lp.height))/2f);
    							lp.leftMargin =(int) (mVideoX*mWidthRatio + ((float)(((float)mVideoLayoutWidth)*mWidthRatio-lp.width))/2f);
    							
    						}
    						
    						// Equals the fitted values in the branch above, and otherwise restores
    						// the previously stored size.
    						lp.width = mVideoWidth;
				    		lp.height = mVideoHeight;
    							
    					     {
	 						     // While hidden, the new margins are still applied, but hideVideo
	 						     // zeroes the size again so the box stays hidden.
	 						     if (!mIsHidden)
		  					     {
							    	mRelativeLayout.setLayoutParams(lp);
			    		    		sActivity.mFrameLayout.requestLayout();
			    		    		sActivity.mFrameLayout.invalidate(); 
		  					     } else
		  					     {
		  							mRelativeLayout.setLayoutParams(lp);
		  							hideVideo(true);
		  					     }
    					     }
    					}
    				}
    			});
    			
    			
    			// Returns at once; onPrepared or onError follows later.
    			mMediaPlayer.prepareAsync();
    			
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		releaseMediaPlayer();
    	}
    }

    /**
     * Can be called repeatedly; once the field is null, later calls do nothing, and the next
     * playVideo builds a fresh player.
     */
    public static void releaseMediaPlayer() {
    	if (mMediaPlayer != null) {
	    	mMediaPlayer.release();
	    	mMediaPlayer = null;
	    	mIsPrepared=false;
    	}
    }
    
    /**
     * Releases the player and the surface and detaches the layout. Nulling mRelativeLayout makes
     * the next RTMPVideoOpen build new views.
     */
    public static void releaseAll()
    {
    	releaseMediaPlayer();
    	if (mSurfaceView!=null){
    		mSurfaceView.getHolder().getSurface().release();
    		sActivity.mFrameLayout.removeView(mRelativeLayout);
    	}
    	mRelativeLayout = null;
    }
    
    /**
     * Only records the request; RTMPVideoReOpen, called directly or from a show, acts on it.
     */
    public static void RTMPVideoReClose() {
    	mReCreate = true;
    }
    
    /**
     * Stores the new design geometry at once and refits on the UI thread, keeping the aspect of
     * the stored pixel size.
     */
    public static void RTMPVideoMove(final int x,final int y,final int width,final int height,final int pIsBringToFront)
    {
    	 mVideoLayoutWidth = width;
         mVideoLayoutHeight = height;
    	 mVideoX = x;
     	 mVideoY = y;
     	 Log.d("mMediaPlayer", "RTMPVideoMove = "
         		+ Integer.toString(x) + ":" 
         		+ Integer.toString(y) + ":" 
         		+ Integer.toString(width) + ":" 
         		+ Integer.toString(height)
         		);
     	 Log.d("mMediaPlayer", "RTMPVideoMove (mVideoHeight:mVideoWidth)= "
          		+ Integer.toString(mVideoWidth) + ":"
     		    + Integer.toString(mVideoHeight)
          		);
       
        sActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() 
    		{
    	    	if (mRelativeLayout!=null)
    	    	{
    			    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
    				lp.gravity = Gravity.TOP;
    				lp.leftMargin = (int)(x*mWidthRatio);
    				// Wide box: fill its width and derive the height, capped at the box height.
    				// Example: ratio 0.5, a 960x540 box and a stored 360x270 give width 480 and
    				// height 360, capped to 270. Only the height changes when the cap applies.
    				if (width>height)
    				{
    					lp.width = (int) (mVideoLayoutWidth*mWidthRatio);
    					lp.height = (int) ((float)(lp.width*mVideoHeight)/(float)mVideoWidth);
    					if (lp.height>(int) (mVideoLayoutHeight*mHeightRatio))
    					{
    						lp.height = (int) (mVideoLayoutHeight*mHeightRatio);
    					}
    					
    					
    				} else
    				{
    					// Tall box: fill its height and derive the width, with no cap.
    					lp.height = (int) ((float)((mVideoLayoutHeight)*mHeightRatio));
    					lp.width = (int) ((float)(lp.height*mVideoWidth)/(float)mVideoHeight);
    				}
    				Log.d("mMediaPlayer", "RTMPVideoMove [topMargin]= " + Float.toString(mWidthRatio)+":"+Float.toString(mHeightRatio)+":" +Integer.toString(lp.width) +":"+Integer.toString(lp.height));
    				// Centers vertically within the scaled box height; the left edge is not
    				// centered.
    				lp.topMargin = (int) (y*mHeightRatio + ((float) (((float)mVideoLayoutHeight)*mHeightRatio-lp.height))/2f);
    				Log.d("mMediaPlayer","RTMPVideoMove [topMargin]= " + Float.toString(lp.topMargin));
    				
    				// Stored so later moves, hides and resizes carry this size and aspect forward.
    				mVideoWidth= lp.width;
    				mVideoHeight =lp.height;
    				
    				
    				mRelativeLayout.setLayoutParams(lp);
    				
    				sActivity.mFrameLayout.requestLayout();
    				sActivity.mFrameLayout.invalidate();
    		
    	    	}
    		}
        });

    }
    
    
    /**
     * Animates only the top margin to the new vertically centered position, with an overshoot,
     * over duration seconds. Example: y = 200, ratio 0.5, box height 540 and current height 270
     * give a target of 100 + (270 - 270)/2 = 100.
     */
    public static void  RTMPVideoBounceShiftY(final float duration,final int y)
    {
    	Log.d("mMediaPlayer","RTMPVideoBounceShiftY = " + Integer.toString(y) );
    	sActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() 
    		{
    			if (mRelativeLayout!=null)
    			{
	    			AnimatorSet set = new AnimatorSet();
	    			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();	
	    			int offsetY = (int) (y*mHeightRatio + ((float) (((float)mVideoLayoutHeight)*mHeightRatio-lp.height))/2f);
	    			
	    			// The new origin is stored immediately, before the animation runs.
	    			mVideoY = y;
	    			Log.d("mMediaPlayer", "RTMPVideoBounceShiftY = "
	    	         		+ Integer.toString(mVideoX) + ":" 
	    	         		+ Integer.toString(mVideoY) + ":" 
	    	         		+ Integer.toString(mVideoWidth) + ":" 
	    	         		+ Integer.toString(mVideoHeight)
	    	         		);

	    			ValueAnimator shiftY = ValueAnimator.ofInt(lp.topMargin,offsetY );
	    			shiftY.setDuration((long)(duration*1000f));
	    			shiftY.setInterpolator(new OvershootInterpolator());
	    			
	    			shiftY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() 
	    			{
	    				@Override
	    				public void onAnimationUpdate(ValueAnimator valueAnimator) 
	    				{
	    					Integer newValue = (Integer) valueAnimator.getAnimatedValue();
	    					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
	    					lp.topMargin = newValue;
	    					mRelativeLayout.setLayoutParams(lp);
	    				}
	    			});
	    			set.play(shiftY);
	    			set.start();
    			}
    		}
    	});
    	
    }
    
    /**
     * Reattaches the layout only if a ReClose is pending, the box is shown and the layout exists.
     * While hidden the flag stays set, and RTMPVideoSetVisible calls this again on show.
     */
    public static void RTMPVideoReOpen()
	{
    	sActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if ((!mIsHidden) && (mRelativeLayout!=null)&&(mReCreate))
    			{
    					mReCreate = false;
    					
    					if (sActivity.mFrameLayout.indexOfChild(mRelativeLayout)<0)
    					{
    						sActivity.mFrameLayout.addView(mRelativeLayout);
    					} else
    					{
    						// Removing and re-adding moves the layout to the end of the frame
    						// layout's child order.
    						sActivity.mFrameLayout.removeView(mRelativeLayout);
    						sActivity.mFrameLayout.addView(mRelativeLayout);
    					}
    					
    					{
	    					// The GL view is then moved after the video layout, matching the order
	    					// set at surface creation.
	    					sActivity.mFrameLayout.bringChildToFront(sActivity.getGLSurfaceView());
	    					sActivity.mFrameLayout.requestLayout();
	    					sActivity.mFrameLayout.invalidate();
    					} 
    					
    			}
    		}
    	});
	}
}
