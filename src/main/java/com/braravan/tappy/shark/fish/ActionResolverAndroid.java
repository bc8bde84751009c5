/*
 * Carries out the game's platform requests on Android, posting most work to a Handler so dialogs,
 * toasts, ads and view changes run on the thread that built this object. Many calls use static
 * fields of GameActivity and Game, so GameActivity.onCreate must have created the views and ad
 * object they touch. Scores, the current screen and a first-run flag live in a private
 * SharedPreferences file, and the leaderboard calls start Swarm on demand.
 */
package com.braravan.tappy.shark.fish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmLeaderboard;

public class ActionResolverAndroid implements ActionResolver
{

    Context appContext;
    boolean bExitAdFired = false;
    /**
     * Stays 0 until the welcome box has been shown or a stored 1 is loaded; it is saved under the
     * "update" key.
     */
    int iUpdateVersion = 0;
    
    public ActionResolverAndroid(Context context)
    {
        appContext = context;
    }
    /**
     * Built during construction, so posts run on that thread's looper, which is the main thread
     * here, even when a call comes from the game loop.
     */
    Handler uiThread = new Handler();
    
    @Override
    public void showToast(final CharSequence toastMessage, final int Duration)
    {
    	uiThread.post(new Runnable() {
    		@Override
    		public void run() {
           		Toast.makeText(appContext, toastMessage, Duration).show();
    		}
    	});
    }
    
    @Override
    public void showExitAlertBox()
    {
    	uiThread.post(new Runnable() {
    		@Override
    		public void run() {
                new AlertDialog.Builder(appContext)
                .setTitle("Exit App")
    			.setMessage("Are you sure you want to exit?")
    			.setCancelable(true).setPositiveButton("Yes", new
    				DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						// Yes only raises Game.bFireExit; closing the app is left to the code
    						// that reads that flag.
    						Game.bFireExit = true;
    					}
    				}).setNeutralButton("Rate App", new
    						DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int id) {
    								// With ads off, Rate App sends a store-specific intent action
    								// with a product extra; otherwise it opens the market URL
    								// through openUri.
    								if (!GameActivity.bShowAds)
    								{
    	    					    	Intent i = new Intent();    	
    		    					    i.setAction("com.bn.sdk.shop.details");
    		    					    i.putExtra("product_details_ean",  "2940147177396");
    						    		appContext.startActivity(i); 
    								}
    								else
    						    		openUri("https://market.android.com/details?id=com.braravan.tappy.shark.fish");
    							}
							}).setNegativeButton("No", null)
    			.show();
    		}
    	});
    }

    public void showUpdateBox()
    {
    	uiThread.post(new Runnable() {
    		@Override
    		public void run() {
                new AlertDialog.Builder(appContext)
                .setTitle("Welcome")
    			.setMessage("Remember to click the leaderboard button and log in to Swarm Connect to save your high scores.\n\nThank you for downloading this game.")
    			.setCancelable(true).setPositiveButton("Let's Play", null)
    			.show();
                // Set on the UI thread after the box appears; it reaches storage only when
                // savePreferences next runs.
                iUpdateVersion = 1;
    		}
    	});
    }

    @Override
    public void dismissDialog()
    {
    	uiThread.post(new Runnable() {
    		@Override
    		public void run() {
    			GameActivity.mDialog.dismiss();
    			GameActivity.layout.requestLayout();
    		}
    	});
    }
    
    @Override
    public void showAd()
    {
    	// Checked on the calling thread; with no connection nothing is posted and Game.bAdShowing
    	// is left as it was.
    	if (isNetworkAvailable())
    	{
    		uiThread.post(new Runnable() {
    			@Override
    			public void run() {
    				// Raised before the request; GameActivity's ad callbacks lower it again once
    				// an ad is displayed or the fallback ad fails.
    				Game.bAdShowing = true;
   					GameActivity.cb.showInterstitial();
    			}
    		});  		
    	}
    }
    
    @Override
    public void showMoreApps()
    {
    	uiThread.post(new Runnable() {
    		@Override
    		public void run() {
    			GameActivity.cb.showMoreApps();
    		}
    	});  		
    }
    
    @Override
    public void showHiScoreTable()
    {
    	// When Swarm is not initialized this call only starts it and shows nothing, so the
    	// leaderboard opens on a later call.
    	if (!Swarm.isInitialized()) 
    	{
			Swarm.init(GameActivity.mActivity, 0, "YOUR_SWARM_APP_KEY" );
    	}
    	else
    	{
			SwarmLeaderboard.showLeaderboard(13762);
    	}
    }
    
    @Override
    public void submitHiScore()
    {
		if ( !Swarm.isInitialized() ) 
		{
			Swarm.init(GameActivity.mActivity, 0, "YOUR_SWARM_APP_KEY" );
		}
		else 
		{
			// A score goes out only once Swarm is initialized and logged in; each earlier call
			// performs just the next setup step.
			if ( !Swarm.isLoggedIn() ) 
			{
		        Swarm.showLogin();        
			}
			else 
			{
				SwarmLeaderboard.submitScore(13762, Game.iHiScore);			
			}
		}
    }
    
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only an active network that is connected counts.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    @Override
    public void toggleBannerAd(boolean bShowAd)
    {
    	// GameActivity.wv exists only when bShowAds is true, so this check also keeps the
    	// Runnables from touching a null view.
    	if (isNetworkAvailable() && GameActivity.bShowAds)
    	{
    		if (bShowAd)
    		{
    	    		uiThread.post(new Runnable() {
    	    			@Override
    	    			public void run() {
    	    				GameActivity.wv.setVisibility(View.VISIBLE);
    	    				GameActivity.layout.requestLayout();
    	     			}
    	    		});    		
    		}
    		else
    		{
	    		uiThread.post(new Runnable() {
	    			@Override
	    			public void run() {
	    				GameActivity.wv.setVisibility(View.INVISIBLE);
	    				GameActivity.wv.reload();
	    			}
	    		});    		
    		}
    	}
    }
    
    @Override
    public void savePreferences()
    {
	    SharedPreferences pref = appContext.getSharedPreferences("stickmanbasketballscore", Context.MODE_PRIVATE); 
	    // Open the file for writing to save the high score
	    SharedPreferences.Editor editor = pref.edit();    // get an editor object
	    editor.putInt("score", Game.iScore);              // Remember the current score in a save file
	    editor.putInt("hiscore", Game.iHiScore);          // Save the new high score in case its the new high score
	    editor.putInt("screen", Game.mScreen);            // Save the current screen
	    editor.putInt("update", iUpdateVersion);          // Store just to know the first time app was downloaded
	    editor.commit();                                  // make it happen
    }

    @Override
    public void loadPreferences()
    {
	    SharedPreferences pref = appContext.getSharedPreferences("stickmanbasketballscore", Context.MODE_PRIVATE); 
	    Game.iScore = pref.getInt("score", 0);         // Restore the score saved from last session
	    Game.iHiScore = pref.getInt("hiscore", 0);     //  Get the users high score                   
	    Game.mScreen  = pref.getInt("screen", 0);      // Get the users last screen   
	    iUpdateVersion = pref.getInt("update", 0);     // Get the version (0 - never used before, fire up update)
	    // A stored value below 1, including the default 0 on first run, shows the welcome box,
	    // which then sets the flag to 1.
	    if (iUpdateVersion < 1)
	    {
	    	showUpdateBox();
	    }
	    
	    // A saved screen of 1 is never restored as such; the game resumes on screen 3 instead.
	    if (Game.mScreen == 1)
	    {  
			Game.mScreen = 3;
	    }
    }
    
    public void openUri(String uri)
    {
    	Uri myUri = Uri.parse(uri);
    	Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
    	appContext.startActivity(intent);   	
    }
}
