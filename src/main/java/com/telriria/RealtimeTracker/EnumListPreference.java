/*
 * List preference built from the constants of an enum whose constants implement ValueLabel: labels
 * become the shown entries, and integer values, as strings, become the entry values. Storage is
 * redirected to an int preference, so the selected string is parsed on save and the stored int is
 * turned back into a string on read.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public abstract class EnumListPreference extends ListPreference  {
	
	Enum value;
	Enum[] constants;
	
	public EnumListPreference(Context context,Enum defaultConstant) {
		super(context);
		this.value=defaultConstant;
		// getDeclaringClass gives the enum type even for constants with bodies, so every constant
		// of the enum is listed.
		this.constants=(Enum[])defaultConstant.getDeclaringClass().getEnumConstants();
		this.updateEntries();
	}
	
	public EnumListPreference(Context context, AttributeSet attr,Enum defaultConstant){
		super(context,attr);
		this.value=defaultConstant;
		this.constants=(Enum[])defaultConstant.getDeclaringClass().getEnumConstants();
		this.updateEntries();
	}
	
	private void updateEntries(){
		CharSequence[] entries=new CharSequence[this.constants.length];
		CharSequence[] entryValues=new CharSequence[this.constants.length];
		
		for(int i=0;i<this.constants.length;i++){
			// The cast throws ClassCastException if the enum does not implement ValueLabel.
			entries[i]=((ValueLabel)this.constants[i]).getLabel();
			entryValues[i]=Integer.toString(((ValueLabel)this.constants[i]).getValue());
		}
		
		this.setEntries(entries);
		this.setEntryValues(entryValues);
		// The default is the given constant's value; for example, value 2 becomes the default "2".
		this.setDefaultValue(Integer.toString(((ValueLabel)this.value).getValue()));
	}
	
	protected String getPersistedString(String defaultReturnValue) {
		// The passed default is ignored; with nothing stored, -1 is read and "-1" is returned.
		return String.valueOf(getPersistedInt(-1));
	}
	
	protected boolean persistString(String value) {
		// Integer.valueOf throws NumberFormatException for a non-numeric string; the entry values
		// built above are numeric.
		return persistInt(Integer.valueOf(value));
	}
}
