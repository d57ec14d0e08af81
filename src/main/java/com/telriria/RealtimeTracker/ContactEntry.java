/*
 * Holds one contact's first and middle name, nickname and email, and builds a one-line and a
 * two-line display string from whichever parts are non-empty.
 */
package com.telriria.RealtimeTracker;

/**
 * The format of the string contact info is: <em>firstname</em> <em>middlename</em> &lt;<em>nickname</em> <em>email</em>&gt; 
 *
 */
public class ContactEntry {
	public String nickname;
	public String email;
	public String firstName;
	public String middleName;
	
	/**
	 * Gives "first middle <nickname email>"; with first name "Ann" and nickname "annie" only this
	 * is "Ann <annie>", and with every part empty it is "<>".
	 */
	@Override
	public String toString()
	{
		String displayText = "";
		
		if(firstName!=null && firstName.length()>0)
		{
			displayText += firstName + " ";
		}
		
		if(middleName!=null && middleName.length()>0)
		{
			displayText += middleName + " ";
		}
		
		displayText += "<";
		
		if(nickname!=null && nickname.length()>0)
		{
			displayText += nickname + " ";
		}
		
		if(email!=null && email.length()>0)
		{
			displayText += email + " ";
		}
		
		displayText = displayText.trim();
		displayText += ">";
		
		return displayText.trim();
	}

	/**
	 * Same parts, with the names and the nickname/email split by a newline; the trim removes that
	 * newline when one side is empty, so nickname "annie" alone gives "annie".
	 */
	public String getDisplayText() {
		String displayText = "";
		
		if(firstName!=null && firstName.length()>0)
		{
			displayText += firstName + " ";
		}
		
		if(middleName!=null && middleName.length()>0)
		{
			displayText += middleName + " ";
		}
		
		displayText += "\n";
		
		if(nickname!=null && nickname.length()>0)
		{
			displayText += nickname + " ";
		}
		
		if(email!=null && email.length()>0)
		{
			displayText += email + " ";
		}
		
		displayText = displayText.trim();		
		return displayText.trim();
	}
	
	
}
