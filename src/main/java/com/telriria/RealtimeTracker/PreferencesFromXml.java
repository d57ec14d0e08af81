/*
 * Builds the settings screen from the preferences XML and writes each preference's current value
 * into its summary. The descriptive sentence is kept, and any earlier "Current value(s):" part is
 * replaced. Shared preference changes are forwarded to PreferenceChangeHandler on the UI thread.
 * On pause, Configuration2 is reloaded and pushed to the running TrackingService and to
 * NetworkService. The listener registered in onCreate is removed in onDestroy.
 */
package com.telriria.RealtimeTracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import java.util.HashMap;
import java.util.Map;

public class PreferencesFromXml extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	SharedPreferences prefs;
	
	Handler handler=new Handler();

	/**
	 * Maps each child key to the key of its enclosing PreferenceScreen. It is filled during
	 * updateSummaries, and the account credentials screen is excluded.
	 */
	Map<String, CharSequence> screenKeys=new HashMap<String, CharSequence>();
	
	/**
	 * Captured when the activity object is constructed, before onCreate runs.
	 */
	long remoteChangeMsAtOpen = Configuration2.lastRemoteChangeMs;
	boolean initialized = false;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		

		// -1 when unset, so the move-monitor threshold is enabled only for a positive minimum
		// distance.
		int minGpsDistance=prefs.getInt("minGPSDistanceMeters", -1);
		
		Preference sameLocMonitorTh=findPreference("sameLocationCounterMoveMonitorThreshold");
		if (sameLocMonitorTh!=null)
			sameLocMonitorTh.setEnabled(minGpsDistance>0);
		
        prefs.registerOnSharedPreferenceChangeListener(this);     
        
        // Walks the top-level entries and recurses into categories and screens.
        for (int i=0; i<getPreferenceScreen().getPreferenceCount(); i++) {
        	updateSummaries(getPreferenceScreen().getPreference(i));
        }
        
		Intent intent = getIntent();
		if (intent!=null) {
			// The "configureaccount" extra immediately opens AccountActivity on top of the
			// preferences.
			if (intent.hasExtra("configureaccount")) {
				Intent accountIntent = new Intent(this, AccountActivity.class);
				startActivity(accountIntent);
			}
		}
		
		Preference privateRegion=findPreference("prefPrivateRegion");
				
        if (privateRegion!=null)
        	privateRegion.setOnPreferenceClickListener(new PrivateRegionsPreferenceClickListener(this));
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
		runOnUiThread(new PreferenceChangeHandler(this, key, sharedPreferences));
	}

	
	/**
	 * Categories only recurse, with no summary of their own. Screens get their own summary and
	 * then recurse. The account credentials screen falls through to updateSummary as a single
	 * item, so its children are neither visited nor mapped.
	 */
	private void updateSummaries(Preference p) {
    	if (p instanceof PreferenceCategory) {
    		PreferenceCategory cat = (PreferenceCategory) p;
    		for (int i=0; i<cat.getPreferenceCount(); i++) 
    			updateSummaries(cat.getPreference(i));
    	}
    	else if (p instanceof PreferenceScreen && (p.getKey()==null ||!p.getKey().equals("account_credentials_preference"))) {
    		PreferenceScreen ps=(PreferenceScreen) p; 
    		updateSummary(ps);
    		for (int i=0; i<ps.getPreferenceCount(); i++) {
    			screenKeys.put(ps.getPreference(i).getKey(), ps.getKey());
    			updateSummaries(ps.getPreference(i));
    		}
    	}
    	else updateSummary(p);
	}
	

	
	
	final void updateSummary(Preference p) {
		
		// The password is masked with one asterisk per character, so "abc" shows as "***". If
		// either value is empty, a prompt is shown instead.
		if (p!=null && p.getKey()!=null && p.getKey().equals("account_credentials_preference")) {
			String username=prefs.getString("username", "");
			String password=prefs.getString("password", "");
			String summary=null;
			if (username!=null && username.length()>0 && password!=null && password.length()>0) {
				summary="Username: "+username+", Password: ";
				for (int i=0; i<password.length(); i++)
					summary+="*";
			}
			else
				summary="Enter username and password";
			
			p.setSummary(summary);
		} 
		else {
			// These are separate ifs rather than else-if; the interval screen is matched by key,
			// not by type.
			if (p instanceof ListPreference) {
				ListPreference listPref = (ListPreference) p;
				CharSequence entry=listPref.getEntry();
				setSummaryValue(p, (entry!=null? entry.toString():""), true);
			}
	
			if (p instanceof EditTextPreference) {
				setSummaryValue(p, ((EditTextPreference) p).getText(), true);
			}
	
			if (p instanceof RingtonePreference) {
				try {
					RingtonePreference rp=(RingtonePreference) p;
					String ring=prefs.getString(rp.getKey(), "");
					if (ring==null || ring.length()==0)
						ring="Disabled";
					else {
						// A ringtone URI is turned into its title; if no ringtone is found, the
						// raw URI string is shown.
						Ringtone ringTone = RingtoneManager.getRingtone(this, Uri.parse(ring));
						if (ringTone!=null)
							ring=ringTone.getTitle(this);
					}
					setSummaryValue(p, ring, true);
				} catch (Exception e) {}
			}
			
			// With nothing stored, the summary reads "15/default/default/120/600". Passing false
			// selects the plural "Current values:" label.
			if (p!=null && p.getKey()!=null && p.getKey().equals("gpsInterval_preferencescreen")) {
				int gpsInterval=prefs.getInt("gpsUpdateIntervalSec", 15);
				int viewersInterval=prefs.getInt("gpsUpdateIntervalSecOnViewers", -1);
				int chargingInterval=prefs.getInt("gpsUpdateIntervalSecOnCharging", -1);
				int networkInterval=prefs.getInt("networkLocationSendIntervalSec", 120);
				int batteryInterval=prefs.getInt("batteryMonitorIntervalSec", 600);
				setSummaryValue(p, gpsInterval+"/"+(viewersInterval<1?"default":""+viewersInterval)+"/"+(chargingInterval<1?"default":""+chargingInterval)+"/"+networkInterval+"/"+batteryInterval, false);
			}			
		}
	}
	
	private void setSummaryValue(Preference p, String val, boolean allowEmpty) {
		// allowEmpty only chooses between singular and plural here; false is used only for the
		// interval screen.
		String valuesString="Current value"+(allowEmpty?"":"s")+":";
		
		String summ="";
		if (p.getSummary()!=null)
			summ=p.getSummary().toString();
		
		// Cuts off the earlier value section so repeated updates don't pile up. For example,
		// "Interval. Current value: 30" keeps "Interval." before the new value is added.
		int valRef=summ.indexOf(valuesString);
		String text=(valRef>-1? summ.substring(0, valRef):summ).trim();
		
		if (val==null)
			val="";
		
		// For these keys, -1 or empty is shown as a label instead of a number.
		if (p.getKey().equals("gpsUpdateIntervalSecOnViewers"))
			if (val.equals("") || val.equals("-1"))
				val="Default GPS interval";
		
		if (p.getKey().equals("gpsUpdateIntervalSecOnCharging"))
			if (val.equals("") || val.equals("-1"))
				val="Disabled";

		// These four keys show "Disabled" for -1 or empty, and keep any other value as it is.
		if (p.getKey().equals("gpsTimeoutCounterThresholdUseMoveMonitor"))
			if (val.equals("") || val.equals("-1"))
				val="Disabled";
			else 
				;
		else if (p.getKey().equals("gpsMoveAlternateBackOffTimeSec"))
			if (val.equals("") || val.equals("-1"))
				val="Disabled";			
			else 
				;
		else if (p.getKey().equals("sameLocationCounterMoveMonitorThreshold"))
			if (val.equals("") || val.equals("-1"))
				val="Disabled";
			else
				;
		else if (p.getKey().equals("gpsShortBackOffTimeCounterLimit"))
			if (val.equals("") || val.equals("-1"))
				val="Disabled";
			else
				;
		
		// val was set to "" when null, so this block always runs.
		if (val != null) {
			// Adds a period so the value section always starts after a full sentence.
			if (!text.endsWith("."))
				text+=".";
			
			// The keyword summary replaces the whole text instead of being appended.
			if (p.getKey().equals("smsInvocationKeyword")) {
				if (val==null || val.length()==0)
					text="Configure the password needed to start/stop service via text messaging. Current values: "+ "Disabled";
				else
					text=SmsBroadcastReceiver.getKeywordSummary(PreferencesFromXml.this, val);
			}
			else if (p.getKey().equals("minGPSDistanceMeters")) {
				// 0 or -1 shows "Disabled". "5" with imperial units gives "Current value: 5
				// yards", while "1" stays singular.
				if (val.length()>0 && !val.equals("0") && !val.equals("-1")) {
					String unit="meter";
					if (Integer.valueOf(val)>0 && Configuration2.unit==DistanceUnit.Imperial)					
						unit="yard";
					if (!val.equals("1"))
						unit=unit+"s";
					text+=" "+valuesString+" "+val+" "+unit;
				}
				else
					text+=" "+valuesString+" "+"Disabled";
			}	
			else
				if (val.length()>0)
					text+=" "+valuesString+" "+val;
		}
		
		p.setSummary(text);
	}
	
	
	
	
	@Override
	protected void onPause() {
		// Reloads settings from preferences, then pushes them to the running service and the
		// network credentials before the base pause.
		Configuration2.init(this.getApplicationContext());
		TrackingService service=TrackingService.instance;
		if (service!=null)
			service.refreshSettings();

		NetworkService.refreshCredentials();
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so no callback arrives after the activity is
		// gone.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
