package com.braravan.tappy.shark.fish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.swarmconnect.Swarm;

public class GameActivity extends AndroidApplication
{
	/**
	 * Guards every use of cb, revmob, fullscreen and wv, which are created only when this is true.
	 */
	static boolean bShowAds = true;   // This is the on/off setting for ads - TRUE means show ads, FALSE means hide ads
	/**
	 * Static references let ActionResolverAndroid reach this activity's views and ad objects.
	 */
	static Activity mActivity;     // Used for various activity related functions besides the main activity
	static Dialog mDialog;         // Dialog object for the splash screen
	static RelativeLayout layout;  // main layout    
	static WebView wv;             // Webview for html ad banners
	static RelativeLayout.LayoutParams adParams;   //  layout settings for the ad banner and the splash
    static final int DIALOG_YES_NO_MESSAGE = 999;  // Enum for a dialog type
    ActionResolverAndroid actionResolver;          // Bridge from the game to the native Android functions

    private RevMobFullscreen fullscreen;           // Revmob fullscreen ad
	static Chartboost cb;                  			// Main Chartboost ad
	static RevMob revmob;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {	
		super.onCreate(savedInstanceState);
	    mActivity = this;
	   
		// Get this things started and running first
		if (bShowAds)
		{
			cb = Chartboost.sharedChartboost();
			String appId = "YOUR_CHARTBOOST_APP_ID";
			String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
			cb.onCreate(this, appId, appSignature, chartBoostDelegate);
			
			// Kick off the second ad network
			revmob = RevMob.start(this);
			// Short timeout keeps the fallback ad from holding the splash on screen for long.
			revmob.setTimeoutInSeconds(2);
			fullscreen = revmob.createFullscreen(this, null);
		}
		
 		// Window settings
     	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
     	this.getWindow( ).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
     	this.getWindow( ).addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

    	// Connect out action resolver so we can communicate with the native java app
	    actionResolver = new ActionResolverAndroid(this);
	    
	    // Enable Swarm, hi score admin tool
		Swarm.enableAlternativeMarketCompatability();  
 		Swarm.setAllowGuests(true); // Allow users that have not signed in to use the app
 	       
 		// Initialize Swarm and set this Activity to active so popups know how to behave
 		Swarm.setActive(this);
 		
        // Create Ad Views
		final float SCALE = getResources().getDisplayMetrics().density;
        // dp to pixels with rounding: at density 2.0, 50 * 2 + 0.5 gives 100 px.
        int valuePixels = (int)(50.0f * SCALE + 0.5f);  // 50 dp tall (standard)
	    
    	// Create main layout to hold everything
     	layout = new RelativeLayout(this);      // main layout is relative layout
 		// The game gets the resolver so it can call back into Android from its own thread.
 		View gameView = initializeForView(new Game(actionResolver, null), false);   // create game view
 		layout.addView(gameView);                // Add it to the layout so it can be drawn properly
 	
 		// Banner ad
 		if (bShowAds)
 		{
	 	    wv = new WebView(this);              // sort of a web browser 
		    wv.getSettings( ).setJavaScriptEnabled(true);
		    wv.setBackgroundColor(Color.TRANSPARENT);            // See through background
		    wv.setWebViewClient(new MyWebViewClient());   // Links open outside the app
		    // Stays hidden until the game calls toggleBannerAd(true).
		    wv.setVisibility(View.INVISIBLE);    
		    // Screens under 320 px wide get the smaller asset and a 37 dp banner, e.g. 37 px at
		    // density 1.0.
		    if (getResources( ).getDisplayMetrics( ).widthPixels < 320  )  // downgrade for low res screen size
	    	{
		        wv.loadUrl("file:///android_asset/ad_lores.htm");   // Change the HTML to a lower resolution
		        valuePixels = (int)(37.0f * SCALE + 0.5f);  // Cut down the webview size if the screen resolution is too low 
		    }
		    else
		    {
			    wv.loadUrl("file:///android_asset/ad.htm");     // Normal definition of 50 dp tall (standard banner)	    	
		    }
		    adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, valuePixels );   // Set webview size
		    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);             // Set to show on the bottom
		    adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); 
		    layout.addView(wv, adParams);                                                          // Add the ad banner to the layout			 
 		}
 
		// The splash dialog is shown only after the content view is set, so it sits above the
		// game.
		setContentView(layout);                      // Make this the main view and layout to display
	 
		// The field is reused for the splash layout below; the banner keeps the params it was
		// added with.
		adParams = null;    // Clean up a little by nulling the param we were using
	       
		// Create the splash and show it just like a dialog
		valuePixels = (int)(309.0f * SCALE + 0.5f);
		adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, valuePixels );   // Set splash size
		adParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);                 // Center vertically
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); 
		RelativeLayout myLayout = new RelativeLayout(this);
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.robot15));
		myLayout.addView(imageView, adParams);
		mDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// The splash cannot be dismissed by the user; only an ad callback or dismissDialog closes
		// it.
		mDialog.setCancelable(false);
		mDialog.setContentView(myLayout);
		mDialog.show();

		// Show the interstitial ad - Errors will fall back to a Revmob ad
		if (bShowAds)
		{
			cb.onStart(this);
			cb.startSession();
			// If this ad fails to load, the delegate falls back to a RevMob fullscreen ad.
			cb.showInterstitial();
		}
    }
 
    @Override
    protected void onStart() {
    		super.onStart();
    		// onStop stops the ad SDK, so it starts again each time the activity comes back.
    		if (bShowAds) cb.onStart(this);
    }
 
    public void onPause()
    {
    	super.onPause();
    	// Unset the current activity from our active state so Swarm stops trying to display popups
    	Swarm.setInactive(this);
    }
 
    public void onResume()
    {
    	super.onResume();
    	// Set this current activity as Swarm's active Activity so it can display popups
    	Swarm.setActive(this);
    }
 
    @Override
    protected void onStop()
    {
    	super.onStop();
    	if (bShowAds)
    	{
    		cb.onStop(this);
    	}
    }
 
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	if (bShowAds)
    	{
    		cb.onDestroy(this);
    	}
    }
   
	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it. otherwise continue as normal.
		if (!bShowAds || (bShowAds && !cb.onBackPressed()))
			super.onBackPressed();
	}
	
    /**
     * Sends every non-null link to an external viewer instead of loading it inside the WebView.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            if(url != null){
                view.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                result = true;
            }
            return result;
        }
    }
     
    
    // Track chartboost results and fire off a revmob fullscreen ad if one fails
    private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
        @Override
		public void didDismissInterstitial(String location)
        {
        }
        
		@Override
		public void didFailToLoadInterstitial(String location) {
			// Switch over to revmob as a backup.
  			revmob.showFullscreen(GameActivity.this, revmobListener);
		}

		@Override
		public void didFailToLoadMoreApps() {
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public void didShowInterstitial(String location) {
            // Clears the splash and the ad flag once an ad is on screen, so the game can proceed.
            if (mDialog.isShowing())
            {
            	mDialog.dismiss();
            }

            Game.bAdShowing = false;
		}

		@Override
		public void didCloseInterstitial(String location) {
		}

		@Override
		public void didClickInterstitial(String location) {
		}

		@Override
		public void didCacheMoreApps() {
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			return true;
		}

		@Override
		public void didShowMoreApps() {
		}

		@Override
		public void didCloseMoreApps() {
		}

		@Override
		public void didDismissMoreApps() {
		}

		@Override
		public void didClickMoreApps() {
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public void didFailToLoadUrl(String location) {
		}
   };
 	    
   // Listen for revmob events
   RevMobAdsListener revmobListener = new RevMobAdsListener() {
        
        @Override
        public void onRevMobAdNotReceived(String message) {
            // A failed fallback ad also clears the splash; otherwise the non-cancelable dialog
            // would stay up.
            if (mDialog.isShowing())
            {
            	mDialog.dismiss();
            }
            Game.bAdShowing = false;
        }
        
        @Override
        public void onRevMobAdDisplayed() {
            if (mDialog.isShowing())
            {
            	mDialog.dismiss();
            }
            Game.bAdShowing = false;
        }
        
        @Override
        public void onRevMobAdClicked() {}
        
        @Override
        public void onRevMobAdReceived() {}
        
        @Override
        public void onRevMobAdDismiss() {}
        
        @Override
        public void onRevMobEulaIsShown() {}

        @Override
        public void onRevMobEulaWasAcceptedAndDismissed() {}

        @Override
        public void onRevMobEulaWasRejected() {}

        @Override
        public void onRevMobSessionIsStarted() {}

        @Override
        public void onRevMobSessionNotStarted(String message) {
        }
    };
    
}
