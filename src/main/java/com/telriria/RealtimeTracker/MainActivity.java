/*
 * Hosts the map and messages tabs and keeps the live activity in a static field, so static helpers
 * can post closing, toasts, map refreshes and purchase setup to its UI thread. onCreate loads
 * Configuration2 before any of its flags are read. If setup throws, it either turns off Google
 * Maps and restarts itself or closes. Incoming intents are sent to the chat tab, to the map
 * activity's search handling, or to a message dialog. onPause and onResume switch StatusController
 * off and on, and restart the activity when the screen-always-on setting changed in between.
 */
package com.telriria.RealtimeTracker;

import android.app.SearchManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.telriria.RealtimeTracker.billing.BillingManager;
import com.telriria.RealtimeTracker.billing.BillingRequest;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MainActivity extends TabActivity {
	
	/**
	 * Snapshot of the screen-always-on setting, compared in onResume to decide whether to restart.
	 */
	private boolean lastScreenAlwaysOn;
	
	/**
	 * Set in onCreate and cleared in onDestroy; every static helper checks it for null before use.
	 */
	public static MainActivity instance=null;
	
    TabHost tabHost=null;
    Handler handler=new Handler();
	
    int currentTab=1;
    /**
     * Keyed by tab tag, so highlightTab can colour each indicator by comparing keys.
     */
    Map<String, View> tabIndicators=new Hashtable<String, View>();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try {
	        super.onCreate(savedInstanceState);
	        
	        // Must run first, because googleMapsSupported, lastCrashReason and the screen flags
	        // below read its state.
	        Configuration2.init(this);
	        
	        lastScreenAlwaysOn=WakeLockManager.isScreenAlwaysOn();
	        WakeLockManager.applyScreenFlags(this);
	        

	        setContentView(R.layout.main);
	
	        tabHost = getTabHost();  // The activity TabHost
	        MainActivity.instance=this;
	        
	        // Create an Intent to launch an Activity for the tab (to be reused)
	        Intent mapIntent;
	        if (Configuration2.googleMapsSupported)
	        	mapIntent=new Intent().setClass(this, GenericMapActivity.class);
	        else
	        	mapIntent=new Intent().setClass(this, GenericMapActivity.class);

	        TabIndicatorView mapTab=new TabIndicatorView(this, this);
	        mapTab.setText("Map");
	        mapTab.setGravity(Gravity.CENTER);
	
	        TabIndicatorView chatTab=new TabIndicatorView(this, this);
	        chatTab.setText("Messages");
	        chatTab.setGravity(Gravity.CENTER);
	
	        // Initialize a TabSpec for each tab and add it to the TabHost
	        TabHost.TabSpec spec=tabHost.newTabSpec("map").setIndicator(mapTab).setContent(mapIntent);
	        tabHost.addTab(spec);
	
	        Intent chatIntent = new Intent().setClass(this, ChatActivity.class);
	        spec = tabHost.newTabSpec("chat").setIndicator(chatTab).setContent(chatIntent);
	        tabHost.addTab(spec);
	
	        tabHost.setCurrentTab(0);
	        
	        tabIndicators.put("map", mapTab);
	        tabIndicators.put("chat", chatTab);

	        // Passing "map" leaves the tab widget's visibility unchanged, because only other tags
	        // make it visible.
	        highlightTab("map");	        
	        
	        tabHost.setOnTabChangedListener(new TabChangeListener(this));
	        
	        if (Configuration2.lastCrashReason!=null) {
	        	String msg=Configuration2.lastCrashReason.getMessage(this);
	        	// Cleared before the dialog is shown, so the crash message appears only once.
	        	Configuration2.setLastCrashReason(null);
	        	AlertDialogUtil.showMessageDialog(this, getString(R.string.title_sorry), msg, null);
	        }
				
    	}
    	catch (Throwable t) {
	        // When Google Maps is selected (selectedMap 0 or 1), this switches selectedMap to 2,
	        // clears googleMapsSupported and saves, then finishes and starts a fresh MainActivity
	        // so onCreate runs again with the new setting.
	        if (Configuration2.googleMapsSupported && (Configuration2.selectedMap==0 || Configuration2.selectedMap==1)) {
		        Configuration2.selectedMap=2;
	        	Configuration2.googleMapsSupported=false;
	        	Configuration2.savePreferences();
		        Toast.makeText(this, "Google Maps is incompatible with your device. Falling back to Open Street Map.", Toast.LENGTH_LONG).show();
		        Toast.makeText(this, "Google Maps is incompatible with your device. Falling back to Open Street Map.", Toast.LENGTH_LONG).show();
		        finish();
		        Intent intent = new Intent(this, MainActivity.class);
		        startActivity(intent);
	}
    		else {
    			Toast.makeText(this, "Sorry, this app is incompatible with your device.", Toast.LENGTH_LONG).show();
    			Toast.makeText(this, "Sorry, this app is incompatible with your device.", Toast.LENGTH_LONG).show();
    			// closeActivity goes through the static instance, so it acts only if setup got far
    			// enough to assign it.
    			closeActivity();
    		}
    	}
        
        // Outside the try, so the launch intent is handled after either fallback path too.
        handleIntent(this.getIntent());
    }

    /**
     * Shows the tab widget for any non-null tag other than "map" and never hides it. The indicator
     * whose key matches the tag gets the highlight colour, and all others get the dark colour.
     */
    void highlightTab(String tag) {
    	if (tag != null && !tag.equals("map"))
    		getTabWidget().setVisibility(View.VISIBLE);

    	for (Map.Entry<String, View> e:tabIndicators.entrySet()) {
        	if (e.getKey().equals(tag))
        		e.getValue().setBackgroundColor(Color.parseColor("#FF872A"));
        	else
        		e.getValue().setBackgroundColor(Color.parseColor("#414141"));
    	}
    }
    
	@Override
    protected void onPause() {
		// Re-read on pause, so a change made in another screen, such as preferences, is caught on
		// resume.
		lastScreenAlwaysOn = WakeLockManager.isScreenAlwaysOn();
		StatusController.setServiceEnabled(false);
	    
    	super.onPause();
    }

	@Override
	protected void onResume() {
		StatusController.setServiceEnabled(true);
		// Restarts with the same intent, so applyScreenFlags in the new onCreate applies the
		// changed setting.
		if (lastScreenAlwaysOn != WakeLockManager.isScreenAlwaysOn()) {
			Intent intent = this.getIntent();
			if (intent != null) {
				finish();
				startActivity(intent);
			}
		}
		super.onResume();
	}

	
	@Override
    protected void onDestroy() {
        super.onDestroy();
		MainActivity.instance=null;
    }

    /**
     * Static and posted through runOnUiThread, so it can be called from any thread; it does
     * nothing when no activity is live.
     */
    public static void closeActivity() {
    	try {
			MainActivity activity=MainActivity.instance;
			if (activity!=null)
				activity.runOnUiThread(new ActivityCloser(activity));				
    	} catch (Exception e) {
    		AppLogger.logError("Exception MainActicity.closeActivity", e);
    	}
    }
    
	public static void tryToastMessage(String error, int length) {
		try {
			MainActivity activity=MainActivity.instance;
			if (activity!=null)
				activity.runOnUiThread(new ToastRunnable(activity, error, length));
			
		} catch (Exception e) {
			AppLogger.logError("Exception MainActicity.tryToastMessage", e);
		}
	}    

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        handleIntent(intent);
    }

	/**
	 * A "tab" extra opens the chat tab, a search action is forwarded to the map tab's activity,
	 * and a "showmessage" extra opens a dialog.
	 */
	private void handleIntent(Intent intent) {
		if (intent!=null && intent.getExtras()!=null) {
			if (intent.getExtras().containsKey("tab")) {
				showChat(null);				
				ForegroundNotifier.refreshNotification();
			}

		}
		// Get the intent, verify the action and get the query
	    if (Intent.ACTION_SEARCH .equals(intent.getAction())) {
	      // The map tab's activity is fetched by its tag "map" and must implement
	      // TrackerCallbacks.
	      TrackerCallbacks callbacks= (TrackerCallbacks) getLocalActivityManager().getActivity("map" );	      
	      callbacks.handleIntent(intent);
	    }
	    if (intent!=null && intent.getStringExtra("showmessage")!=null) {
	    	String severity=intent.getStringExtra("severity");
	    	// Severity "0" gives "Notification"; any other value, including a missing one, gives
	    	// "Warning".
	    	severity="0".equals(severity)?"Notification":"Warning";
	    	// A msgtype of "geofencealert" overrides the severity title.
	    	AlertDialogUtil.showMessageDialog(this, "geofencealert".equals(intent.getStringExtra("msgtype"))?"Geo-fence notification": severity, 
	    			intent.getStringExtra("showmessage"), null);
	    	ForegroundNotifier.handleNotificationIntent(this, intent);
	    }
	    
	}	
    
    /**
     * Index 1 is the chat tab because it was added second. ChatActivity.current may still be null
     * if that tab was never shown.
     */
    public void showChat(TrackedUser friend) {
    	getTabHost().setCurrentTab(1);
    	if (ChatActivity.current!=null) {
    		ChatActivity.current.checkReceivedMessages();
    		if (friend!=null)
    			ChatActivity.current.selectFriend(friend);
    	}
    }
    
    /**
     * Any exception, for example from a map activity that is not created yet, is silently ignored.
     */
    public static void refreshMapTab() {
    	try {
    		MainActivity activity=MainActivity.instance;
    		if (activity!=null) {
    			TrackerCallbacks callbacks= (TrackerCallbacks) activity.getLocalActivityManager().getActivity("map" );
    			callbacks.showTransparentPanel();
    		}
    	}
    	catch(Exception e) {}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BillingManager gets the first chance, and only results it does not handle reach the base
		// class.
		boolean result=BillingManager.dispatchActivityResult(requestCode, resultCode, data);
		
		if (!result)
			super.onActivityResult(requestCode, resultCode, data);
	}    


	/**
	 * Bundles this activity, its UI handler and the application context for BillingManager.
	 */
	public BillingRequest createPurchaseConfig() {
		BillingRequest c=new BillingRequest();
		c.activity=this;
		c.handler=handler;
		c.context=Configuration2.appContext;
		return c;
	}	
	
	public void askToBuyAdFreeLicense() {
		AlertDialogUtil.showConfirmationDialog(this, "Please confirm", "Would you like to buy the ad-free (one year) license?\n\nThe license will expire after one year.",
				new ConnectConfirmListener(this));
}
    
	/**
	 * Does nothing when no MainActivity is live.
	 */
	public static void initInAppPurchase(boolean disableAds) {
		try {
			MainActivity activity=MainActivity.instance;
			if (activity!=null) 
				BillingManager.initInAppPurchase(disableAds, activity.createPurchaseConfig());
		}
		catch (Exception e) {
			AppLogger.logError("Exception MainActivity.initInApppurchase", e);
		}		
	}

	/**
	 * Uses the YouTube URL only when some installed activity can open it. Otherwise it opens the
	 * plain url, with the mime type if one is given. An unknown name starts nothing, and any
	 * Throwable is logged and shown as a short toast.
	 */
	public static void startVideo(Context context, String name ) {
		try {
			Intent intent=null;
			MediaInfo videoInfo=Configuration2.getVideoInfo(name);
			if (videoInfo!=null) {
				if (videoInfo.youtubeUrl!=null) {
					Intent probe=new Intent(Intent.ACTION_VIEW, Uri.parse(videoInfo.youtubeUrl));
					PackageManager pm=context.getPackageManager();
					List<ResolveInfo> infos = pm.queryIntentActivities(probe, PackageManager.MATCH_DEFAULT_ONLY);
					if (infos.size()!=0)
			        	intent = probe;
				}
				if (intent==null) {
					intent = new Intent(Intent.ACTION_VIEW);
					if (videoInfo.mimetype==null)
						intent.setData(Uri.parse(videoInfo.url));
					else
						intent.setDataAndType(Uri.parse(videoInfo.url), videoInfo.mimetype);	        
				}
			}
	        if (intent!=null)
	        	context.startActivity(intent);
			
		}
		catch(Throwable t) {
			AppLogger.logError("Exception startVideo", t);
			Toast.makeText(context, "Can not play this video on your phone. Please have a look at the Bluefield Channel on YouTube.", Toast.LENGTH_SHORT).show();
		}
	}   	
}
