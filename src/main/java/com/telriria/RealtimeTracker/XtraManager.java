/*
 * Sends GPS provider extra commands through LocationManager, in this order: delete aiding data,
 * force time injection, force XTRA injection, each only if requested. The boolean each command
 * returns is stored in an XtraOperationResult. An exception stops the remaining commands, leaves
 * their flags false, and is logged rather than thrown.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import org.json.JSONObject;

public class XtraManager {
	public static XtraOperationResult sendExtraCommands(Context context,boolean sendTimeCommand,boolean sendXtraCommand,boolean deleteAidingData,JSONObject deleteAidingInfoRequest){
		XtraOperationResult result=new XtraOperationResult();
		try {
			// When GpsController.isActive is set, its timeout is enabled with 30000 before any
			// command goes out.
			if (GpsController.isActive){
				GpsController.enableGpsTimeout(30000);
			}
			LocationManager locationService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// A single empty bundle serves both injection commands, which carry no options.
			Bundle bundle = new Bundle();
	        if (deleteAidingData){
				result.deleteAidingSent=deleteAidingData(locationService,deleteAidingInfoRequest);
			}
	        if (sendTimeCommand ){
	        	result.timeInjected= locationService.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", bundle);
			}
	        if (sendXtraCommand ){
		        result.xtraInjected= locationService.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", bundle);
	        }
		} catch (Exception ex) {
			AppLogger.logError("Exception in GPS TOOL.sendGpsExtraCommand",ex);
		}
		return result;
		
		
	}
	
	/**
	 * A null request, or one with "all" true, deletes all aiding data. Otherwise every key that is
	 * true is sent. For example, with ephemeris and time both true, both are sent. If no key is
	 * true, the bundle goes out empty.
	 */
	private static boolean deleteAidingData(LocationManager locationService,JSONObject jsondata){
		
		Bundle bundle = new Bundle();
		// optBoolean gives false for a missing key. Only these twelve keys are read, and anything
		// else in the request is ignored.
		if (jsondata!=null && !jsondata.optBoolean("all")){
			if (jsondata.optBoolean("ephemeris")){
				bundle.putBoolean("ephemeris",true);
			}
			if (jsondata.optBoolean("almanac")){
				bundle.putBoolean("almanac",true);
			}
			if (jsondata.optBoolean("position")){
				bundle.putBoolean("position",true);
			}
			if (jsondata.optBoolean("time")){
				bundle.putBoolean("time",true);
			}
			if (jsondata.optBoolean("iono")){
				bundle.putBoolean("iono",true);
			}
			if (jsondata.optBoolean("utc")){
				bundle.putBoolean("utc",true);
			}
			if (jsondata.optBoolean("health")){
				bundle.putBoolean("health",true);
			}
			if (jsondata.optBoolean("svdir")){
				bundle.putBoolean("svdir",true);
			}
			if (jsondata.optBoolean("svsteer")){
				bundle.putBoolean("svsteer",true);
			}
			if (jsondata.optBoolean("sadata")){
				bundle.putBoolean("sadata",true);
			}
			if (jsondata.optBoolean("rti")){
				bundle.putBoolean("rti",true);
			}
			if (jsondata.optBoolean("celldb-info")){
				bundle.putBoolean("celldb-info",true);
			}
		}else{
			bundle.putBoolean("all",true);
		}
		// The provider's answer to this command is what the caller stores as deleteAidingSent.
		return locationService.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", bundle);
	}
}
