/*
 * Enumerates crash causes, each pairing an integer code with a string resource id, so a stored
 * code can be mapped back and turned into a localized message.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;

public enum CrashReason {
	OUT_OF_MEMORY(0,R.string.message_crash_reason_out_of_memory),
	AD_LIBRARY(1,R.string.message_crash_reason_ad_library),
	UNKNOWN(2,R.string.message_crash_reason_unknown);
	
	private int code;
	private int messageResId;
	
	private CrashReason(int code,int messageResId){
		this.code=code;
		this.messageResId=messageResId;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public String getMessage(Context context){
		return context.getString(this.messageResId);
	}
	
	/**
	 * Linear search over all constants; an unknown code such as 7 returns defaultval, which may
	 * itself be null.
	 */
	public static CrashReason fromCode(int code,CrashReason defaultval){
		for(CrashReason cr:values()){
			if(cr.code==code)
				return cr;
		}
		return defaultval;
	}
}
