/*
 * Runs the tracker's map screen inside a tab of MainActivity; the parent is cast to MainActivity
 * for its window and tab widget. It receives the tracker callbacks and network results for that
 * screen. onCreate builds the map through MapManager and wires the buttons to small listener
 * classes that call back into the package-private methods here. It also either starts
 * TrackingService or asks the user to register. Location, track and friend updates are passed on
 * through runOnUiThread runnables, and friend lists from onResult become TrackMarker overlays
 * whose icons are cached per user id. The trackingService field mirrors TrackingService.instance
 * and sets how the service and GPS toggles look, while fullscreen mode and the private regions
 * panel share the menu panel and tab widget visibility.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implementing both callback interfaces lets onResume hand this same instance to
 * StatusController.setStatusView and NetworkService.setListener, and onPause detaches it from
 * both.
 */
public class GenericMapActivity extends Activity implements TrackerCallbacks, ResultCallback {

    /**
     * Text and checked state come from updateControls, driven by trackingService, rather than from
     * the user's tap, so a refused tap is visually undone.
     */
    ToggleButton serviceToggle;

    /**
     * Disabled while trackingService is null; otherwise its checked state follows
     * GpsController.isActive.
     */
    ToggleButton gpsToggle;

    /**
     * Its image is chosen in applyFullscreen from the menu panel visibility and the fullscreen
     * state.
     */
    ImageButton fadeButton;

    GpsStatusView gpsStatusView;

    MapManager mapManager;

    TextView viewerCountView;

    TextView statusInfoView;

    Drawable markerDrawable;

    /**
     * Base bitmap for friends without a loaded icon; markerHalfWidth and markerHeight give it a
     * bottom-centre anchor in buildFriendIcon.
     */
    Bitmap markerBitmap;

    int markerHalfWidth;

    int markerHeight;

    /**
     * Null while no service is known to this activity; set from TrackingService.instance in
     * onResume and onServiceStarted, and cleared in onServiceStopped.
     */
    private TrackingService trackingService;


    Animation fadeInAnimation, fadeOutAnimation;

    View menuPanel;

    /**
     * Plays fade in (400 ms), hold (1500 ms) and fade out (400 ms) on transparentPanel; the hold
     * step is index 1, which showTransparentPanel rewinds to.
     */
    AnimationChain fadeController;

    Animation panelSlideAnimation;

    TransparentPanel transparentPanel;

    /**
     * 320, or 240 on screens whose density factor is below 1.
     */
    int mapSizeDp;

    /**
     * Static, so it outlives activity recreation within the process: only the first onCreate
     * passes true to initAccountAsync.
     */
    private static boolean firstCreate = true;

	final int refreshIntervalMs=20000;


    @Override
    protected void finalize() throws Throwable{
    	super.finalize();
    }

    /**
     * Launches TrackingService only if both the GPS rule and the credentials hold. With
     * gpsOnServiceStart set and GPS off, checkGpsEnabled has already shown the enable dialog and
     * nothing else happens. With GPS acceptable but a null or empty username or password, the
     * registration dialog is shown instead.
     */
    private void startTrackingIfConfigured()
    {
            boolean configurationValid=true;
            if(Configuration2.gpsOnServiceStart)
            {
            	if(!checkGpsEnabled())
            	{
                    configurationValid = false;
            	}
            }
            if(configurationValid)
            {
            	if(Configuration2.getUsername()!=null && Configuration2.getUsername().length()>0
            		&& Configuration2.getPassword()!=null && Configuration2.getPassword().length()>0)
            	{
                    TrackingService.launch(this);
            	}
            	else
            	{
                    showRegisterDialog();
            	}
            }

    }

    /**
     * Callers must check trackingService for null first, as onGpsToggled does. With GPS off, the
     * enable dialog appears and the controller is not started.
     */
    private void startGpsTracking()
    {
    	if(checkGpsEnabled())
    	{
            trackingService.startController();
    	}
    }

    /**
     * Checks if GPS is enabled and shows a dialog if not.
     * @return false if GPS is disabled, true else (also if the check itself failed)
     */
    protected boolean checkGpsEnabled()
    {
    	// When the check throws, execution falls through to return true after the toast and log,
    	// so callers go on as if GPS were on.
    	boolean gpsEnabled=false;
        try
        {
            gpsEnabled=GpsController.isGpsEnabled(this);
            if(!gpsEnabled)
            {
            	showEnableGpsDialog();
            	return false;
            }
        }
        catch(Exception e)
        {
        	Toast.makeText(this, "An error occured when checking your GPS module. Please check if GPS is working properly on your phone.", Toast.LENGTH_SHORT).show();
            AppLogger.logError("Ex in checkGPSEnabled", e);
        }
        return true;
    }
	
	private void showEnableGpsDialog()
	{
        // Not cancelable, so the dialog can only be left through EnableGpsClickListener or
        // CancelDialogListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("The application's current configuration requires GPS. Would you like to enable it?")
               .setCancelable(false)
               .setPositiveButton("Enable GPS", new EnableGpsClickListener(this));
        builder.setNegativeButton("Cancel", new CancelDialogListener(this));     
        AlertDialog alert = builder.create();		
        alert.show();		
		
	}
	
	private void showRegisterDialog()
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because AlertDialog.Builder.setView attaches it.
        final View dialogView = inflater.inflate(R.layout.askregisterdialog, null);
        final TextView tvRegister = (TextView)dialogView.findViewById(R.id.tvRegisterVideo);
        final TextView tvRegisterInfo = (TextView)dialogView.findViewById(R.id.tvRegisterInfo);
        final TextView tvAskRegistration = (TextView)dialogView.findViewById(R.id.tvAskRegistration);

        tvRegister.setText(Html.fromHtml(getText(R.string.videoPreviewAsHtmlLink).toString()));
        tvRegister.setOnClickListener(new RegisterClickListener(this));
        // The video link row is hidden when no "register" video info exists.
        if(Configuration2.getVideoInfo("register") == null) {
        	tvRegister.setVisibility(View.GONE);
        }
        tvRegisterInfo.setText("To show your location to your friends you need to have a username. No personal data is required.");
        tvAskRegistration.setText("Would you like to choose your username now?");
        
        builder.setView(dialogView);         
        // Yes goes on to AccountSettingsConfirmListener and No to ServiceCancelListener; both
        // receive this activity.
        builder.setPositiveButton("Yes", new AccountSettingsConfirmListener(this));
        builder.setNegativeButton("No", new ServiceCancelListener(this));
        
        AlertDialog alert = builder.create();		        
        alert.show();		
	}
    final void openLocationSettings(){
    	try{ 
    		Intent intent=new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
    		// launchActivity goes straight to super.startActivity, so a failure reaches this catch
    		// and gives the GPS-specific toast instead of the generic one from the startActivity
    		// override.
    		launchActivity(intent);
    	}
        catch(Throwable e){
        	Toast.makeText(this,"Could not load location settings. Please open your Android settings manually and enable GPS.",Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Every startActivity call from this activity, openHelp included, goes through here: a failure
     * shows a warning toast and is logged instead of propagating.
     */
    @Override
    public void startActivity(Intent intent)
    {
    	try
    	{
    		super.startActivity(intent);
    	}
        catch(Exception e){
        	Toast.makeText(this,getString(R.string.warning_start_activity_failed),Toast.LENGTH_SHORT).show();
            AppLogger.logError("Error starting activity "+intent,e);
    	}
    }

	/**
	 * Skips the catching override so callers handle failures themselves, as openLocationSettings
	 * and handleMenuAction do.
	 */
	public void launchActivity(Intent intent){
		super.startActivity(intent);
	}
	

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: setContentView must precede the findViewById calls, the marker
		// resources must exist before MapManager is built, and the views read by updateControls
		// must be looked up before it runs.
		super.onCreate(savedInstanceState);

		firstStart = true;
        screenDensity = getResources().getDisplayMetrics().density;
        density = getResources().getDisplayMetrics().densityDpi;
        // A density factor below 1, such as a low-density screen at 0.75, selects the smaller 240
        // dp map size.
        mapSizeDp = 320;
        if(screenDensity < 1){
        	mapSizeDp=240;
        }
        NetworkService.loadVersionInfo(this);

		// Read before the layout is set; an account needs a non-empty username and a non-empty
		// password.
		final boolean hasAccount = (Configuration2.getUsername()!=null && Configuration2.getUsername().length()>0
				&& Configuration2.getPassword()!=null && Configuration2.getPassword().length()>0);
		
		setContentView(R.layout.map);
	
		// markerDrawable, anchored at its bottom centre, is MapManager's default marker;
		// markerBitmap is a separate decode of the same resource used as the base for friend
		// icons.
		markerDrawable = OsmMapOverlay.setBoundsBottomCenter(getResources().getDrawable(R.drawable.defaultmarker));
		markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defaultmarker);
        markerHalfWidth = markerBitmap.getWidth() / 2;
        markerHeight = markerBitmap.getHeight();
		transparentPanel = (TransparentPanel)findViewById(R.id.transparent_panel);

		ImageButton zoomInButton = (ImageButton) findViewById(R.id.buttonZoomIn);
		menuPanel = findViewById(R.id.MenuPanel);
        zoomInButton.setOnClickListener(new ZoomInClickListener(this));

		ImageButton zoomOutButton = (ImageButton) findViewById(R.id.buttonZoomOut);
        zoomOutButton.setOnClickListener(new ZoomOutClickListener(this));

		ImageButton myLocationButton = (ImageButton) findViewById(R.id.buttonMyLocation);
        myLocationButton.setOnClickListener(new MyLocationClickListener(this));

		fadeButton = (ImageButton) findViewById(R.id.buttonFade);
        fadeButton.setOnClickListener(new FullscreenToggleClickListener(this));

		transparentPanel.setAlpha(0);
		fadeInAnimation = new AlphaAnimation(0,1);
		fadeOutAnimation = new AlphaAnimation(1,0);
		
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setDuration(400);
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setFillBefore(false);
		fadeOutAnimation.setDuration(400);
		// A hold step between fade in and fade out that keeps the panel at full alpha for 1500 ms.
		panelSlideAnimation = new EmptyAnimation();
		panelSlideAnimation.setDuration(1500);
		
		fadeController = new AnimationChain(transparentPanel, fadeInAnimation, panelSlideAnimation, fadeOutAnimation);

		// A 20 ms animation from alpha 0 to 0 with fillAfter keeps the panel invisible until
		// fadeController first plays.
		Animation noAnim = new AlphaAnimation(0,0);
		noAnim.setFillAfter(true);
		noAnim.setDuration(20);
		transparentPanel.startAnimation(noAnim);

		
		LinearLayout mapBox = (LinearLayout) findViewById(R.id.mapviewContainer);
		MapType type = MapType.Google;
		org.osmdroid.tileprovider.tilesource.ITileSource tileSource = null;	
        // selectedMap 0 and 1 keep MapType.Google; from 2 on, it indexes mapProviders. For
        // example, selectedMap 3 gives osmIndex 1, the CYCLEMAP source, while selectedMap 6 gives
        // osmIndex 4, past the four providers, and selects Mapsforge.
        if (Configuration2.selectedMap > 1) {
            int osmIndex = Configuration2.selectedMap - 2;
            if (osmIndex < mapProviders.size()) {
                type = MapType.OSM;
                tileSource = mapProviders.get(osmIndex);
            } else {
                type = MapType.Mapsforge;
            }
        }
		mapManager = new MapManager(this,mapBox,markerDrawable, type, tileSource);
        // Only the OSM view gets the initial zoom of 13.
        if(mapManager.isOsmView())
              mapManager.setZoomLevel(13);

		statusInfoView = (TextView) findViewById(R.id.statusInfoView);
		gpsStatusView = (GpsStatusView) findViewById(R.id.vGpsStatus);
		serviceToggle = (ToggleButton) findViewById(R.id.bService);
        serviceToggle.setOnClickListener(new ServiceToggleClickListener(this));
		gpsToggle = (ToggleButton) findViewById(R.id.bGPS);
        gpsToggle.setOnClickListener(new GpsToggleClickListener(this));
		viewerCountView = (TextView) findViewById(R.id.viewercountView);
		// trackingService has not been assigned in this method yet, so both toggles start in their
		// off state.
		updateControls(false);

        if(Configuration2.unrecoverableError){
			// MapFinishCallback receives the dialog's close; the rest of onCreate still runs.
			AlertDialogUtil.showMessageDialog(this, "Unrecoverable error", "This app was not installed properly. To solve this issue please uninstall the app and reinstall it again.", new MapFinishCallback(this));
		}

		// With an account, the service may be launched at once; without one, a ServerSyncThread is
		// started instead.
		if(hasAccount) {
			startTrackingIfConfigured();
		}else{
			new ServerSyncThread(this).start();
		}

		// Because showCookieDialog(false) shows exactly when showCookieInfo is set, the cookie
		// dialog and the account init from onCreate are mutually exclusive.
		boolean cookieDlgShown = false;
		if (Configuration2.showCookieInfo) {
			cookieDlgShown = showCookieDialog(false);
		}
		if (!cookieDlgShown)
			initAccountAsync(firstCreate);
		firstCreate = false;
	}

	/**
	 * Cycles three states from the tab widget's visibility. Visible tabs lead to hidden menus in
	 * normal mode. Hidden tabs in normal mode lead to fullscreen, keeping the tab widget's current
	 * visibility. Hidden tabs while already fullscreen fall back to the defaults: menus visible
	 * and fullscreen off.
	 */
	final void syncFullscreenWithTabs(){
		int newVisibility = View.VISIBLE;
		boolean newFullscreen = false;
		int tabWidgetVisibility = ((MainActivity)getParent()).getTabHost().getTabWidget().getVisibility();
		if(tabWidgetVisibility == View.VISIBLE){
			newVisibility = View.GONE;
			newFullscreen = false;
		}
		else if(!fullscreen){
			newVisibility = tabWidgetVisibility;
			newFullscreen = true;
		}
		applyFullscreen(newVisibility,newFullscreen);
	}

	/**
	 * The window flags belong to the parent MainActivity's window, since this activity lives in
	 * its tab host. They change only when the fullscreen state actually flips, and FLAG_FULLSCREEN
	 * and FLAG_FORCE_NOT_FULLSCREEN are swapped as a pair.
	 */
	private void applyFullscreen(int menuPanelVisibility, boolean fullscreenNow){
		if(!fullscreen && fullscreenNow){
			fullscreen = true;
			((MainActivity)getParent()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			((MainActivity)getParent()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if(fullscreen && !fullscreenNow){
			fullscreen = false;
			((MainActivity)getParent()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((MainActivity)getParent()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		}
		// A visible panel shows the fullscreen image; a hidden panel shows fullscreenreal outside
		// fullscreen and normalscreen inside it.
		if(menuPanelVisibility == View.VISIBLE){
			fadeButton.setImageResource(R.drawable.fullscreen);
		}else{
			if(!fullscreenNow)
				fadeButton.setImageResource(R.drawable.fullscreenreal);
			else
				fadeButton.setImageResource(R.drawable.normalscreen);
		}
		// The menu panel and the tab widget always get the same visibility, after which the
		// transparent panel is flashed.
		menuPanel.setVisibility(menuPanelVisibility);
		((MainActivity)getParent()).getTabHost().getTabWidget().setVisibility(menuPanelVisibility);
		showTransparentPanel();
	}

	/**
	 * Undoes showPrivateRegionsPanel. It drains the region bounds from the map, removes the panel
	 * and restores the tab visibility saved in bottomPanelVisibility, keeping the current
	 * fullscreen state. Nulling privateRegionsPanel is how onBackPressed and
	 * showPrivateRegionsPanel see that the panel is gone.
	 */
	final void hidePrivateRegionsPanel(){
		mapManager.drainPrivateRegionBounds();
		final ViewGroup bottomPanel = (ViewGroup) findViewById(R.id.mapBottomPanel);
		bottomPanel.removeView(privateRegionsPanel);
		privateRegionsPanel = null;
		applyFullscreen(bottomPanelVisibility, fullscreen);
	}

	private void showPrivateRegionsPanel(){
		// A panel that is already shown is left alone, so repeated setprivateregions results do
		// not stack panels.
		if(privateRegionsPanel == null){
			final ViewGroup bottomPanel = (ViewGroup) findViewById(R.id.mapBottomPanel);
			privateRegionsPanel = getLayoutInflater().inflate(R.layout.map_privateregions_panel, bottomPanel,false);
			bottomPanel.addView(privateRegionsPanel);
			// Looked up on the activity after addView, so the views inside the freshly attached
			// panel are found.
			TextView tvVideoPreview = (TextView)findViewById(R.id.tvVideoPreviewLink);

			tvVideoPreview.setText(Html.fromHtml(getText(R.string.videoPreviewAsHtmlLink).toString()));
			tvVideoPreview.setOnClickListener(new PrivateRegionsVideoClickListener(this));
			tvVideoPreview.setVisibility(Configuration2.getVideoInfo("privateregions") != null ? View.VISIBLE : View.GONE);

			Button btSavePrivateRegions = (Button)findViewById(R.id.bSavePrivateRegions);
			Button btCancelPrivateRegions = (Button)findViewById(R.id.bCancelPrivateRegionsChanges);
			final CheckBox cbInversePrivateRegions = (CheckBox)findViewById(R.id.cbInversePrivateRegion);

			// Starts checked only when at least one private region exists and the first one is
			// inverse; an empty list leaves it unchecked.
			cbInversePrivateRegions.setChecked(Configuration2.getPrivateRegions().size() > 0 && Configuration2.getPrivateRegions().get(0).isInverse());
			cbInversePrivateRegions.setOnCheckedChangeListener(new PrivateRegionCheckListener(this, cbInversePrivateRegions));

			btSavePrivateRegions.setOnClickListener(new PrivateRegionsSaveClickListener(this, cbInversePrivateRegions));
			btCancelPrivateRegions.setOnClickListener(new PrivateRegionsCancelClickListener(this));
			privateRegionsPanel.setVisibility(View.GONE);
			// The panel fades in over 700 ms, speeding up, and keeps its final alpha.
			AlphaAnimation aa = new AlphaAnimation(0, 1);
			aa.setDuration(700);
			aa.setFillAfter(true);
			aa.setInterpolator(new AccelerateInterpolator());
			privateRegionsPanel.startAnimation(aa);
			privateRegionsPanel.setVisibility(View.VISIBLE);
			new LoadPrivateRegionsTask(this).execute(new Void[0]);
			// The tab widget visibility is saved before applyFullscreen(View.GONE, ...) hides it,
			// so hidePrivateRegionsPanel can restore it.
			bottomPanelVisibility = ((MainActivity) getParent()).getTabHost().getTabWidget().getVisibility();
			applyFullscreen(View.GONE, fullscreen);
		}
	}
	
	/**
	 * Non-null exactly while the private regions panel is attached to mapBottomPanel.
	 */
	private View privateRegionsPanel;
	
	private int bottomPanelVisibility;


	/**
	 * Starts a news fetch whose NewsResponseHandler carries the ad tracking flag; any exception
	 * from starting the fetch is swallowed.
	 */
	void initAccountAsync(boolean askAboutAdTracking){
		try{
	    	NetworkService.fetchNews(new NewsResponseHandler(this, askAboutAdTracking),true);
    	}
    	catch(Exception e){
    		
    	}		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private float screenDensity;

	/** Screen dpi, given to decoded friend icons with Bitmap.setDensity. */
	int density;
		
	/**
	 * Set true in onCreate and false in onStart.
	 */
	boolean firstStart=true;
	
	/**
	 * True from onPause until the next onResume; it starts true, so the activity counts as paused
	 * before its first resume.
	 */
	boolean paused=true;

	/**
	 * When true, the next onResume runs InitAdsRunnable again instead of resuming existing ads.
	 */
	boolean initAdsPending=false;

    boolean needsFriendsRefresh=true;
	
	/**
	 * The friend whose context menu is open; set before openContextMenu and cleared in
	 * onContextMenuClosed.
	 */
	private TrackedUser contextMenuFriend;
	
	private boolean fullscreen=false;
	
	/**
	 * Created with the activity and used to delay the first ad setup.
	 */
	Handler handler=new Handler();
	
	com.telriria.RealtimeTracker.ads.AdController adsController=null;
	
	private com.telriria.RealtimeTracker.ads.AdEventListener adsBanner=null;

    boolean firstResume = true;

    /**
     * Once set by startOrStopService, it makes further taps on the service toggle get refused.
     */
    boolean stoppingService = false;

		
	/**
	 * With notifications disabled, the first ad setup is delayed 7000 ms (7 s) on handler;
	 * otherwise it runs immediately on the calling thread.
	 */
	private void scheduleInitAds(){
        final boolean disableFirstAd = !Configuration2.notificationsEnabled;
        Runnable runnable = new InitAdsRunnable(this);
        if(disableFirstAd){
            handler.postDelayed(runnable,7000);
        }
        else{
            runnable.run();
        }

	}
	
	@Override
	protected void onPause()
	{
		// Mirrors onResume: the activity is detached from StatusController and NetworkService and
		// GPS status updates stop; paused is set first.
		paused = true;
		long started = SystemClock.elapsedRealtime();
		if(adsController != null)
		{
			adsController.onPause();
		}
		if(adsBanner != null)
		{
			adsBanner.onHidden();
		}	
		StatusController.setStatusView(null,started);
		gpsStatusView.stopUpdates();
		NetworkService.clearListener();
		super.onPause();
	}


	@Override
	protected void onResume() {
		paused = false;
		long started = SystemClock.elapsedRealtime();
		StatusController.setStatusView(this, started);
		// Re-read on every resume, so a service started or stopped while paused is picked up
		// before updateControls.
		trackingService = TrackingService.instance;
		if (trackingService != null) {
			checkNewMessages();
		}
		updateControls(false);
		gpsStatusView.startUpdates();
		needsFriendsRefresh = true;

		NetworkService.setListener(this);

		super.onResume();

		showShareDialog(this);

        // Ads are set up on the first resume, or on a later one when that setup ran while paused.
        // Other resumes just resume the existing ones.
        if(firstResume)
        {
        	firstResume = false;
        	scheduleInitAds();
        }
        else if(initAdsPending)
        {
        	initAdsPending = false;
        	new InitAdsRunnable(this).run();
        }
        else
        {
        	if(adsController != null)
        	{
        		adsController.onResume();
        	}
        	if(adsBanner != null)
        	{
        		adsBanner.onShown();
        	}
        }

	}

    /**
     * Back first closes the private regions panel, then lets the ad controller consume it; the
     * default back action runs only if neither handles it.
     */
    @Override
    public void onBackPressed()
    {
    	boolean handled = false;
    	if(privateRegionsPanel != null)
    	{
    		hidePrivateRegionsPanel();
    		handled = true;
    	}
    	if(!handled)
    	{
    		handled = isAdVisible();
    	}
    	if(!handled)
    	{
    		super.onBackPressed();
    	}
    }

    protected boolean isAdVisible()
    {
    	// With no ad controller, back is never consumed here; otherwise onLeavingApplication's
    	// result decides.
    	return adsController != null ? adsController.onLeavingApplication() : false;
   	}


	@Override
	public void onBubbleOpenedFirstTime() {
			// The bubble callbacks are forwarded to the ad controller when one exists and dropped
			// otherwise.
			if(adsController != null)
			{
				adsController.onBubbleOpenedFirstTime();
			}

	}
	
	@Override
	public void onBubbleOpened() {
		if(adsController != null)
		{
			adsController.onBubbleOpened();
		}
	}
	
	@Override
	public void onBubbleChanged() {
		if(adsController != null)
		{
			adsController.onBubbleChanged();
		}
	}

	@Override
	public void onBubbleClosed() {
		if(adsController != null)
		{
			adsController.onBubbleClosed();
		}
	}


    /**
     * The static shareDialogShown guard limits the dialog to once per process. It shows only while
     * the ask counter is below 5, askSupportSendUrl is set, a sendurl_af video exists and a
     * username is configured. Each showing increments the counter.
     */
    public static void showShareDialog(final Activity activity){
        if(Configuration2.getVideoInfo("sendurl_af") != null
            && Configuration2.askSupportSendUrlCounter < 5
            && Configuration2.askSupportSendUrl
            && !shareDialogShown
            && Configuration2.getUsername() != null
            && Configuration2.getUsername().length() > 0){
            shareDialogShown = true;
            Configuration2.incrementAskSupportCounter();
            LayoutInflater inflater = activity.getLayoutInflater();
            final View dialogLayout = inflater.inflate(R.layout.checkboxdialog, null);
            CheckBox dialogCb = (CheckBox) dialogLayout.findViewById(R.id.cbDontShowAgain);
            AlertDialogUtil.showCustomConfirmationDialog(activity,
                    "Congratulations",
                     "Your tracker is ready to start.\n\nWould you like to watch the instruction video \"How to share my location\"?",
                     "Yes","Not now",dialogLayout,new SendUrlConfirmListener(activity, dialogCb));
        }
    }

    private static boolean shareDialogShown;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater menuInflater = getMenuInflater();
    	menuInflater.inflate(R.menu.main_menu, menu);
    	return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	// The buy ad-free item is hidden once the AdFree privilege is held.
    	MenuItem adMenuItem = menu.findItem(R.id.miBuyAdFree);
    	if(adMenuItem != null)
    	{
    		adMenuItem.setVisible(!Configuration2.hasPrivilege(FeatureFlag.AdFree));
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Handled items still fall through to super.onOptionsItemSelected, whose result is
    	// returned. Shutdown only asks for confirmation, and StopTrackingListener receives the
    	// answer.
    	switch(item.getItemId())
    	{
    	case R.id.miBuyAdFree:
    		if(MainActivity.instance != null)
    		{
    			MainActivity.instance.askToBuyAdFreeLicense();
    		}
			break;
    	case R.id.miMapOptions:
    		showMapOptions();
    		break;
    	case R.id.miMapMode:
    		showMapModeDialog();
    		break;
    	case R.id.miShareUrl:
    		shareUrl();
    		break;
    	case R.id.miFriends:
    		showFriends();
    		break;
    	case R.id.miSettings:
            openSettings(false);
    		break;
    	case R.id.miSearch:
    		startSearch();
    		break;	
    	case R.id.miClearSearch:
    		clearSearch();
    		break;	

    	case R.id.miHelp:
    		openHelp();
    		break;
    	case R.id.miShutdownAll:
    		AlertDialogUtil.showConfirmationDialog(this, "Confirm Shutdown", "Would you really like to stop the service and exit the application?", new StopTrackingListener(this));
    		break;
    	}
    	return super.onOptionsItemSelected(item);
    }

    
    /**
     * Three cases. While a stop is in progress, the toggle is forced back to unchecked. With no
     * service, a start is attempted. Otherwise a StopServiceTask runs and stoppingService blocks
     * further taps.
     */
    final void startOrStopService()
    {
    	if(stoppingService)
    	{
    		serviceToggle.setChecked(false);
    		Toast.makeText(this, "Please wait a few seconds until the service has stopped.", Toast.LENGTH_SHORT).show();
    	}    	
    	else if(trackingService==null)
    	{
            startTrackingIfConfigured();

    		// Still shows Start after a launch, because trackingService stays null until
    		// onServiceStarted.
    		updateControls(false);
    	}
    	else
    	{
    		stoppingService = true;
    		new StopServiceTask(this).execute();
    	}
    }

    final void onGpsToggled()
    {
    	if(trackingService!= null)
    	{
    		// Acts on GpsController's current state: an inactive tracker gets started and an active
    		// one stopped. Only the GPS toggle is refreshed afterwards.
    		if(!GpsController.isActive)
    		{
    			startGpsTracking();
    		}
    		else
    		{
    			trackingService.stopController();
    		}
    	}
    	// Runs even without a service, which re-disables and unchecks the GPS toggle and undoes
    	// the tap.
    	updateControls(true);
    }

    /**
     * With onlyGps true, the service toggle is left untouched. With no service, the GPS toggle is
     * disabled and unchecked; with one, it is enabled and follows GpsController.isActive.
     * postInvalidate queues the GPS status redraw, so it may be called off the UI thread.
     */
    private void updateControls(boolean onlyGps)
    {
    	if(trackingService == null)
    	{
    		if(!onlyGps)
    		{
        		serviceToggle.setText("Start");
        		serviceToggle.setChecked(false);
    		}
    		gpsToggle.setText("GPS On");
			gpsToggle.setEnabled(false);
			gpsToggle.setChecked(false);
    	}
    	else
    	{
    		if(!onlyGps)
    		{
    	    	serviceToggle.setText("Stop");
        		serviceToggle.setChecked(true);
    		}
			if(GpsController.isActive)
			{
				gpsToggle.setText("GPS");
				gpsToggle.setChecked(true);
			}
			else
			{
				gpsToggle.setText("GPS");
				gpsToggle.setChecked(false);
			}
			gpsToggle.setEnabled(true);
    	}
		gpsStatusView.postInvalidate();
    }

    final void openSettings(boolean openAccountSettings)
    {
        try{
	        Intent intent = new Intent(this,PreferencesFromXml.class);
            if(openAccountSettings)
                intent.putExtra("configureaccount",true);
            // Request code 1, handled in onActivityResult; the configureaccount extra is added
            // only when account settings are requested.
            startActivityForResult(intent, 1);
        }
        catch(Exception e)
        {
            AppLogger.logError("MainActivity Exc", e);
        }

    }


    private void openHelp()
    {
        try{
	        // Goes through the catching startActivity override; the app version is sent as a query
	        // parameter.
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tracker.example/RealTimeTracker/index.php?page=intro&clientId=rtt&appversion="+NetworkService.getAppVersion()+"#helpstart")));
        }
        catch(Exception e)
        {
            AppLogger.logError("MainActivity Exc", e);
        }
    }

    /**
     * Updates the UI on the UI thread if new messages have been received.
     */
    @Override
    public void checkNewMessages()
    {
        
    	try{
    		// Queried on the calling thread; only the chat tab highlight is posted to the UI
    		// thread.
    		boolean hasNewMessages = NetworkService.hasMessages();

    		if(hasNewMessages)
    		{
    			runOnUiThread(new HighlightChatTabRunnable(this));
    		}
    	}
    	catch(Exception e)
    	{
    		AppLogger.logError("Error on checkReceivedMessageList", e);
    	}                
    }

	@Override
	protected void onStart()
	{
		super.onStart();
		firstStart=false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) 
	{
						
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1, 5 and 6 match the startActivityForResult calls in openSettings,
		// showFriends and handleIntent.
		switch(requestCode)
		{
			case 1:
                // Runs on every settings result, whatever the result code, so a changed username
                // reaches the map.
                mapManager.refreshUserInfo(Configuration2.getUsername());
				if(data!=null)
				{
					if(data.hasExtra("reason") && data.getStringExtra("reason").equals("remoteconfigchange"))
					{
						try
						{
							Toast.makeText(this, "Settings have been closed because of remote config change",Toast.LENGTH_LONG).show();
						}
						catch(Exception e){
						}
					}
					else if(data.hasExtra("cmd") && data.getStringExtra("cmd").equals("setprivateregions"))
					{
						showPrivateRegionsPanel();
					}
				}
				break;
			case 5:
				if(resultCode == Activity.RESULT_OK && data != null)
				{
					// A missing extra gives -1. The friend is looked up by userId in
					// FriendListUpdater.friends, and nothing happens if none matches.
					long userId = data.getLongExtra("friendId", -1);
					TrackedUser friend = null;
					if(FriendListUpdater.friends != null){
						for(Object o : FriendListUpdater.friends){
							TrackedUser u = (TrackedUser)o;
							if(u.userId == userId){
								friend = u;
								break;
							}
						}
					}
					if(friend != null){
						// Without a selectedEvent extra, null is passed and handleMenuAction
						// matches no branch.
						handleMenuAction(friend, data.hasExtra("selectedEvent") ? FriendAction.valueOf(data.getStringExtra("selectedEvent")) : null);
					}
				}
				break;
			case 6:
				if(resultCode == Activity.RESULT_OK)
				{
					// SearchActivity hands back its choice through a static field, not through the
					// result intent.
					SearchResult location = SearchActivity.selectedLocation;
					if(location != null)
					{
						mapManager.addSearchResult(location);
						mapManager.setZoomLevel(15);
						// Converted to integer microdegrees; latitude 48.1 becomes 48100000.
						mapManager.animateToCenter((int)(location.getLatitude() * 1e6), (int)(location.getLongitude() * 1e6));
					}
				}
				break;
		}
		// A null data intent from the settings or friends screen is reported to the ad controller
		// as a closed sub view.
		if(data == null && (requestCode == 5 || requestCode == 1))
		{
			onAdsActivityResult();
		}
	}
	
	protected void onAdsActivityResult()
	{
		if(adsController != null)
		{
			adsController.onSubViewOpened();
		}
	}

    /**
     * Dispatches one FriendAction; a null action does nothing. Sending a message is skipped when
     * no username is configured or the friend is the user's own account.
     */
    private void handleMenuAction(TrackedUser friend, FriendAction selectedEvent)
    {
		if(selectedEvent == FriendAction.SHOW_ON_EXTERNAL_APP || selectedEvent == FriendAction.LAUNCH_GOOGLE_NAVIGATION)
		{
			if(friend.lastPoint != null)
			{
				String uri;
				if(selectedEvent == FriendAction.SHOW_ON_EXTERNAL_APP)
				{
					// A geo URI at zoom 15. Both branches need a lastPoint for the coordinates, and
					// without one the action is ignored.
					uri = "geo:"+friend.lastPoint.latitude+","+ friend.lastPoint.longitude+"?z=15";
				}
				else
				{
					uri = "google.navigation:q="+friend.lastPoint.latitude+","+friend.lastPoint.longitude;
				}
				
				try
				{
					launchActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
				}
				catch(Exception e)
				{
					Toast.makeText(this, "Could not start application", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if(selectedEvent == FriendAction.SHOW_ON_MAP)
		{
	 		// Hands the friend to the map manager to follow on the map.
	 		mapManager.followUser(friend);
		}
		else if(selectedEvent == FriendAction.SEND_MESSAGE && Configuration2.getUsername() != null && !Configuration2.getUsername().equals(friend.username))
		{
			((MainActivity)getParent()).showChat(friend);
		}
		else if(selectedEvent == FriendAction.SHOW_DETAILS)
		{
			mapManager.showDetails(friend);			
		}

    }
    
	@Override
	protected void onDestroy() {
		if(mapManager != null)
		{
			// The Mapsforge resources are released before the ad controller and super are torn
			// down.
			mapManager.releaseMapsforge();
		}
		if(adsController != null)
		{
			adsController.onDestroy();
		}
		if(adsBanner != null)
		{
			adsBanner.onClicked();
		}
		super.onDestroy();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		
		// The ad controller is told first, then the framework.
		if(adsController != null)
		{
			adsController.onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The order defines map mode indexes: entry i is selectedMap i+2 in onCreate and choice i+2 in
	 * showMapModeDialog. Inserting a source shifts the Mapsforge index in both.
	 */
	final List<org.osmdroid.tileprovider.tilesource.ITileSource> mapProviders = java.util.Arrays.asList(new org.osmdroid.tileprovider.tilesource.ITileSource[]{org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK,org.osmdroid.tileprovider.tilesource.TileSourceFactory.CYCLEMAP,org.osmdroid.tileprovider.tilesource.TileSourceFactory.PUBLIC_TRANSPORT, org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPQUESTOSM});

	/**
	 * Keyed by userId, it keeps each friend's icon state (label, drawable, loaded and loading
	 * flags) across fetches; Hashtable rejects null keys and values.
	 */
	Map<Long,FriendIconEntry> iconCache = new Hashtable<Long,FriendIconEntry>();

	@Override
	public void onResult(List users, Map trackLists) 
	{
		// A null users list is ignored. Otherwise each user's trackPoints is rebuilt from the
		// trackLists entry under its userId, and the marker update is posted to the UI thread.
		if(users != null)
		{
			if(needsFriendsRefresh)
			{
                needsFriendsRefresh=false;
			}
            for(Object o : users)
            {
                TrackedUser user = (TrackedUser)o;
                user.trackPoints = new TrackPointList((TrackPointList)trackLists.get(user.userId));
            }
            runOnUiThread(new FriendMarkersUpdateRunnable(this, users));		
		}
	}


	/**
	 * Map mode numbers from 1 to 7.
	 */
	final int MODE_GOOGLE_MAPS = 1;	
	final int MODE_GOOGLE_SATELLITE = 2;	
	final int MODE_OSM = 3;
	final int MODE_MAPSFORGE = 4;	
	final int MODE_TRAFFIC = 5;
	final int MODE_ACCURACY = 6;	
	final int MODE_FRIENDS = 7;


	
	/**
	 * For each user, the method ensures an iconCache entry and finds the existing TrackMarker with
	 * the same userId. It then trims old track points, recomputes visible, rebuilds the icon when
	 * the status key changed, and collects the marker unless it is the user's own. The collected
	 * list replaces the map's track list, so friends missing from users lose their markers. An
	 * exception anywhere is logged and leaves the track list unchanged.
	 */
	public void updateFriendMarkers(List users) {
		try{
	        List overlayItems = mapManager.getTrackList();
            LinkedList<TrackMarker> filteredList = new LinkedList<TrackMarker>();
            String ownUsername = Configuration2.getUsername();
	        for(Object o : users) {
	            TrackedUser user = (TrackedUser)o;
	            if(!iconCache.containsKey(user.userId)){
	            	FriendIconEntry item = new FriendIconEntry(this);
	            	// A fresh entry has a null label, so the first status comparison below always
	            	// triggers an icon build.
	            	item.label = null;
	            	iconCache.put(user.userId, item);
	            }
	            Drawable iconDrawable = null;
	            if(iconCache.containsKey(user.userId)){
	            	iconDrawable = iconCache.get(user.userId).drawable;
	            }
		        TrackMarker existingUserItem = null;
	            for(Object overlayItem : overlayItems){
	            	if(((TrackMarker)overlayItem).track.userId==user.userId){
	            		existingUserItem=(TrackMarker)overlayItem;
	            		break;
	            	}
	            }
	            TrackPointList newTrackPoints = user.trackPoints;
	            if(user.trackConfig != null && newTrackPoints.size() > 0){
	            	long now = SystemClock.elapsedRealtime();
	            	// The minimum time is derived from the current elapsed time and the newest
	            	// sample's serverTime.
	            	user.trackConfig.computeMinTime(now, newTrackPoints.getLast().serverTime);
		            // After recording the newest sample, leading points whose time is below the
		            // trackConfig's computedMinTime are dropped. The list may end up empty.
		            while(newTrackPoints.size()>0){
		            	if(newTrackPoints.getFirst().serverTime < user.trackConfig.computedMinTime){
		            		newTrackPoints.removeFirst();
		            	}
		            	else{
		            		break;
		            	}
			        }

	            }
                // A user counts as visible only after being seen (lastSeen > 0) and when there is
                // no lastPoint, or the lastPoint's time is older than lastSeen.
                user.visible = user.lastSeen > 0 && (user.lastPoint == null || user.lastPoint.serverTime < user.lastSeen);
	            if(existingUserItem==null){
	            	// A new marker takes the next colour from mapManager; kept markers keep their
	            	// colour.
	            	existingUserItem = new TrackMarker(user,mapManager.nextColor(),getResources().getDisplayMetrics().density);
	            }
	            // Each fetch brings new user objects; the kept marker (colour, icon) shows the new one.
	            existingUserItem.track = user;
	            boolean needsUpdate = false;
	            String label = friendStatusKey(user);
	            // The key is "true" or "false", so a user going from visible to hidden rebuilds
	            // the icon once and later fetches reuse it.
	            if(!label.equals(iconCache.get(user.userId).label))
				{
	            	needsUpdate = true;
				}
	            if(needsUpdate){
	            	iconDrawable = buildFriendIcon(iconCache.get(user.userId).icon, user);
	                iconCache.get(user.userId).drawable = iconDrawable;
	                iconCache.get(user.userId).label = label;
	            }
	            // The icon is set when the marker has none yet or when it was just rebuilt.
	            if(iconDrawable != null && (existingUserItem.icon == null || needsUpdate)) {
	                existingUserItem.setIcon(iconDrawable);
	            }
	            // The user's own marker is left out of the map list but still gets a cache entry
	            // and an icon load.
	            if(user.username == null || !user.username.equals(ownUsername)) {
	                filteredList.add(existingUserItem);
	            }
	            if(user.hasIcon){
	            	if(!iconCache.get(user.userId).loaded && !iconCache.get(user.userId).loading){
	            		// loading is set before the load starts, so a later fetch does not start a
	            		// second one while it runs or after it has finished.
	            		iconCache.get(user.userId).loading = true;
		            	IconLoadCallback loader = new IconLoadCallback(this,user, ownUsername, existingUserItem);
		            	loader.onText(null);
	            	}
	            }
	        }
            mapManager.setTrackList(filteredList);
            mapManager.redrawAsync();
		}
		catch(Exception e)
		{
           AppLogger.logError("Exception getIconBytes outer: ", e);
		}

    }

    /**
     * The key holds only the visible flag as text, so icons are rebuilt only when visibility
     * flips.
     */
    String friendStatusKey(TrackedUser user){
        StringBuffer sb = new StringBuffer();
        sb.append(user.visible);
        return sb.toString();
    }

    /**
     * Without a loaded icon, the default marker is used with a bottom-centre anchor of
     * markerHalfWidth and markerHeight. The bitmap is copied as mutable so the badge can be drawn
     * on it; a null config falls back to ARGB_8888.
     */
    Drawable buildFriendIcon(Bitmap icon, TrackedUser user){
        double anchorX = user.iconAnchorX, anchorY = user.iconAnchorY;
        if(icon == null){
            icon = markerBitmap;
            anchorX = markerHalfWidth;
            anchorY = markerHeight;
        }
        Bitmap.Config cfg = icon.getConfig();
        if(cfg == null){
            cfg = Bitmap.Config.ARGB_8888;
        }
        Bitmap bitmapCopy = icon.copy(cfg, true);
        if(user.visible){
            // overlay the "last position" badge at the bottom left of the icon
            Canvas drawer = new Canvas(bitmapCopy);
            Bitmap lasttpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.private_region_lasttp);
            // The badge height is scaled by canvas density over badge density. A 20 px badge at
            // 160 dpi on a 320 dpi canvas counts as 40 px, so on a 64 px icon it starts at y 24;
            // max(0, ...) keeps it from starting above the top.
            drawer.drawBitmap(lasttpBitmap, 0, (int)Math.max(0,bitmapCopy.getHeight() - (double)lasttpBitmap.getHeight() * drawer.getDensity() / (double)lasttpBitmap.getDensity()), null);
        }
        icon = bitmapCopy;
        Drawable result;
        // Anchors are in bitmap pixels and are rescaled to the drawable's intrinsic size: anchor
        // 32 on a 64 px wide bitmap whose drawable is 96 wide gives offset 48. A zero or negative
        // anchor on either axis centres the drawable instead.
        if(anchorX > 0 && anchorY > 0){
            BitmapDrawable bmDraw = new BitmapDrawable(getResources(), icon);
            result = OsmMapOverlay.setBoundsOffset(bmDraw, (int)(anchorX * bmDraw.getIntrinsicWidth() / bitmapCopy.getWidth()), (int)(anchorY * bmDraw.getIntrinsicHeight() / bitmapCopy.getHeight()));
        }
        else{
            result = OsmMapOverlay.setBoundsCentered(new BitmapDrawable(getResources(), icon));
        }
        return result;
    }

    

    private void shareUrl(){
        // Sharing needs both a running NetworkService and no error state; each failing case has
        // its own toast.
        if(NetworkService.isRunning())
        {
        	if(!NetworkService.isInErrorState())
        	{
	        	Intent gotoShare = new Intent(this, ShareActivity.class);
	        	// A negative request code means onActivityResult is not called for this activity.
	        	startActivityForResult(gotoShare,-3);
        	}
        	else
        	{
        		Toast.makeText(this, "You have to be logged in. Please check your data connection and your username/password.", Toast.LENGTH_LONG).show();
        	}
        }
        else
        {
            Toast.makeText(this, "Please start the service first.", Toast.LENGTH_LONG).show();
        }
    }

	@Override
	public void restoreState() {
		// restoreState and refreshControls refresh only the GPS toggle.
		updateControls(true);
	}

	@Override
	public void refreshControls() {
		updateControls(true);
	}

	@Override
	public void onLocationUpdate(Location location, long updateTime) 
	{
		// Location, track history and cached location callbacks are each posted to the UI thread
		// as their own runnable.
		runOnUiThread(new LocationUpdateRunnable(this, location, updateTime));
	}

	@Override
	public void updateTrackHistory(LinkedList trackHistory, long updateTime)
	{
		runOnUiThread(new PathUpdateRunnable(this, trackHistory, updateTime));
	}

	
	@Override
	public void onCachedLocation(Location location, long updateTime)
	{
		runOnUiThread(new LocationOnlyRunnable(this, location, updateTime));
	}


    private void showMapOptions()
    {
        // The labels line up by index with chosenValues: traffic from mapManager, and the three
        // display flags from Configuration2.
        final String[] choiceArr = new String[] {"Traffic", "Own track", "Friends' tracks", "Accuracy circle"};
        boolean[] chosenValues = new boolean[] {
                                                  mapManager.isGoogleTrafficOn(),
                                                  Configuration2.displayOwnTrack,
                                                  Configuration2.displayFriendTracks,
                                                  Configuration2.displayAccuracyCircles
                                               };
        AlertDialog ad = new AlertDialog.Builder(this).setTitle("Map Options").setMultiChoiceItems(choiceArr, chosenValues, new LayerChoiceListener(this))
                          .setOnCancelListener(new DialogCancelListener(this)).create();
        ad.show();
    }


    private void showFriends()
    {
    	// The friends screen opens with request code 5 only while TrackingService.running is set.
    	if(TrackingService.running)
    	{
	        Intent intent = new Intent(this,FriendsActivity.class);
	        startActivityForResult(intent,5);   		
    	}
    	else
    	{
			Toast.makeText(this, "Please start the service first.", Toast.LENGTH_LONG).show();
    	}
    }
    
    private void startSearch()
    {
		onSearchRequested();
    }
    
    private void clearSearch()
    {
		// Clearing a search reloads the map settings.
		mapManager.reloadSettings();
    }
    
    @Override
    public void handleIntent(Intent intent)
    {
        final String action = intent.getAction();
        // Only search intents are handled: the query is forwarded to SearchActivity with request
        // code 6, and onActivityResult centres the map on the result.
        if (Intent.ACTION_SEARCH.equals(action)) 
        {
            final String query = intent.getStringExtra(SearchManager.QUERY);

            final Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.setAction(Intent.ACTION_SEARCH);
            searchIntent.putExtra(SearchManager.QUERY, query);
            startActivityForResult(searchIntent, 6);
    	}
    }
    /**
     * The choice list is Google Maps, Google Satellite, one entry per mapProviders source, then
     * Mapsforge. externalOffset is the Mapsforge index, 6 with the four providers, and is passed
     * to MapChoiceListener.
     */
    private void showMapModeDialog()
    {
        final List choiceList = new ArrayList(java.util.Arrays.asList("Google Maps","Google Satellite"));
        Iterator it = mapProviders.iterator();
        while(it.hasNext())
        {
            choiceList.add(((org.osmdroid.tileprovider.tilesource.ITileSource)it.next()).name());
        }
        int externalOffset = choiceList.size();
		choiceList.add("Mapnik (Mapsforge)");
		int mapMode = 0;
		if(mapManager.isGoogleNormalView())
		{
			mapMode = 0;
		}
		else if(mapManager.isGoogleSatelliteView())
		{
			mapMode = 1;
		}
		else if(mapManager.isOsmView())
		{
			// A null OSM source, or one not found in mapProviders, leaves the first entry
			// preselected.
			mapMode = 0;
			org.osmdroid.tileprovider.tilesource.ITileSource currentSource = mapManager.getTileSource();
			if(currentSource != null)
			{
				int counter = 0;
				Iterator i = mapProviders.iterator();
				while(i.hasNext())
				{
					if(i.next().equals(currentSource))
					{
						// Provider i maps to choice i+2, matching the selectedMap - 2 rule in
						// onCreate.
						mapMode = counter+2;
						break;
					}
					counter++;
				}
			}
		}
		else if(mapManager.isMapsforgeView())
		{
			mapMode = externalOffset;
		}
		
        AlertDialog ad = new AlertDialog.Builder(this).setTitle("Map Mode").setSingleChoiceItems((String[])choiceList.toArray(new String[0]),mapMode,new MapChoiceListener(this,
        														 externalOffset))
        														 .setOnCancelListener(new NoopCancelListener(this)).create();
        ad.show();
    }

	@Override
	public void onServiceStarted() {
		// Acts only while trackingService is null, so a second start notice changes nothing; the
		// first one also starts in-app purchase setup.
		if(trackingService == null)
		{
			trackingService = TrackingService.instance;
			updateControls(false);
			checkNewMessages();
	        MainActivity.initInAppPurchase(false);
		}
	}

	@Override
	public void onServiceStopped() 
	{
		// Unlike onServiceStarted, it always clears and refreshes; the status text is cleared on
		// the UI thread.
		trackingService = null;
		updateControls(false);
		runOnUiThread(new ClearTextRunnable(this));
		
	}
	
	@Override
	public void showTransparentPanel()
	{
		// An idle chain plays from the start. A running chain is rewound to step 1, the hold. If
		// rewindTo reports false, the chain starts from panelSlideAnimation.
		if(!fadeController.isActive())
		{
			fadeController.restart();
		}
		else if(!fadeController.rewindTo(1))
		{
			fadeController.startFrom(panelSlideAnimation);
		}
	}

	@Override
	public void removeAds() 
	{
		// Both references are dropped after notifying, so later lifecycle calls skip them.
		if(adsController != null)
		{
			adsController.removeAds();
			adsController = null;
		}
		if(adsBanner != null)
		{
			adsBanner.onReady();
            adsBanner = null;
		}
	}

	@Override
	public void redrawGpsStatus() 
	{
		gpsStatusView.postInvalidate();
	}	
	public boolean showCookieDialog(boolean onlyIfUserRegistered){

		// Shown when showCookieInfo is set and, if onlyIfUserRegistered is true, a username is
		// configured. The return value tells onCreate whether the dialog appeared.
		boolean show = Configuration2.showCookieInfo
		&&((!onlyIfUserRegistered)
		||(Configuration2.getUsername() != null && Configuration2.getUsername().length() > 0));


		if(show)
		{
	        LayoutInflater inflater = getLayoutInflater();
	        final View dialogView = inflater.inflate(R.layout.showcookiedialog, null);

			final TextView tvGoogleCookieMsg = (TextView)dialogView.findViewById(R.id.tvGoogleCookieMsg);
			tvGoogleCookieMsg.setText("We use device identifiers to personalise content and ads, to provide social media features and to analyse our traffic. We also share such identifiers and other information from your device with our social media, advertising and analytics partners.");

			
			AlertDialogUtil.showMessageDialogWithView(this, getString(R.string.title_information), null, dialogView, new CookieInfoAcknowledgeCallback(this));
			return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		// Item ids are FriendAction ordinals so onContextItemSelected can map them back. No items
		// are added for a friend without a lastPoint, and the message item is left out for the
		// user's own account.
		if(contextMenuFriend != null){

			if(contextMenuFriend.lastPoint != null){
		        contextMenu.setHeaderTitle("User "+contextMenuFriend.nickname);
                contextMenu.add(Menu.NONE, FriendAction.SHOW_ON_MAP.ordinal(), Menu.NONE, "Follow on map");
                contextMenu.add(Menu.NONE, FriendAction.SHOW_DETAILS.ordinal(), Menu.NONE, "Show detail box");
				if(Configuration2.getUsername() != null && !Configuration2.getUsername().equals(contextMenuFriend.username)){
                    contextMenu.add(Menu.NONE, FriendAction.SEND_MESSAGE.ordinal(), Menu.NONE, "Send message");
				}
                contextMenu.add(Menu.NONE, FriendAction.SHOW_ON_EXTERNAL_APP.ordinal(), Menu.NONE, "Send to external app");
                contextMenu.add(Menu.NONE, FriendAction.LAUNCH_GOOGLE_NAVIGATION.ordinal(), Menu.NONE, "Launch Google Navigation");

			}

		}

	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
		TrackedUser user = contextMenuFriend;
		FriendAction selectedEvent = null;
		// Maps the item id back by ordinal; ids matching no FriendAction leave selectedEvent null
		// and nothing runs.
		for(FriendAction action : FriendAction.values()){
			if(action.ordinal() == item.getItemId()){
				selectedEvent = action;
				break;
			}
		}
		if(selectedEvent != null && user != null){
			handleMenuAction(user,selectedEvent);
		}
    	return super.onContextItemSelected(item);
    }
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		contextMenuFriend = null;
	}

	@Override
	public void showFriendContextMenu(View v, TrackedUser user) {
		try{
	    	Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	    	// Pattern of 0 ms delay and 100 ms vibration, with -1 meaning no repeat; any failure
	    	// is ignored.
	    	vibrator.vibrate(new long[]{0,100},-1);
		}
		catch(Exception e){
			//NOOP
		}
	    // The view is registered only around openContextMenu, and contextMenuFriend is set before
	    // opening because onCreateContextMenu reads it.
	    registerForContextMenu(v);
		contextMenuFriend = user;
		openContextMenu(v);
        unregisterForContextMenu(v);

	}

	@Override
	public void redrawMap() {
		// Forwards to the map manager's asynchronous redraw.
		mapManager.redrawAsync();
	}

	@Override
	public void showMessage(String message) {
		statusInfoView.setText(message);
	}

	@Override
	public void showViewerCount(String text) {
		viewerCountView.setText(text);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean zoomIn() {
		// Returns whatever the map manager reports for the zoom step.
		return mapManager.zoomIn();
	}

	@Override
	public void onStatusViewDetached() {
		// A detached status view refreshes only the GPS toggle.
		updateControls(true);
	}

	@Override
	public void restartGpsStatusUpdates() {
        // Stopping before starting restarts the GPS status view's updates.
        gpsStatusView.stopUpdates();
        gpsStatusView.startUpdates();
	}

}
