package com.telriria.RealtimeTracker;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Editable list of contact inputs. contactFields and the children of contactsContainer must always
 * hold the same fields in the same order.
 */
public class ContactsField extends LinearLayout {
	public ContactsField(Context context)
	{
		super(context);
		initView(context);
	}
	public ContactsField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	private ViewGroup contactsContainer;
	
	List contactFields = new ArrayList();
	
	private Context context;
	
	private void initView(Context context)
	{
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.contactfields, this);
		contactsContainer = (ViewGroup)findViewById(R.id.llContacts);
		ImageView addButton = (ImageView)findViewById(R.id.ivAddContact);
		addButton.setOnClickListener(new ContactFieldAddClickListener(this));
		
		ImageView loadButton = (ImageView)findViewById(R.id.ivloadContactGroup);
		loadButton.setOnClickListener(new ContactFieldGroupClickListener(this));
		
		ImageView saveButton = (ImageView)findViewById(R.id.ivsaveContactGroup);
		saveButton.setOnClickListener(new ContactFieldSaveClickListener(this));
		
		// Starts with exactly one empty field.
		for(int i=0; i<1; i++) {
			addContactField();
		}
	}
	
	
	/**
	 * Removes the field from both the list and the layout so they stay in step.
	 */
	void removeContactField(ContactField field) {
		contactFields.remove(field);
		contactsContainer.removeView(field);
	}
	
	final void addContactField() {
		ContactField field = new ContactField(context, true, new ContactFieldRemoveCallbackImpl(this));
		field.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		contactFields.add(field);
		contactsContainer.addView(field);
	}
	
	/**
	 * Blank fields are skipped, so the result can be shorter than the number of fields.
	 */
	public List getContacts() {
		List contacts = new ArrayList();
		for(Iterator it = contactFields.iterator(); it.hasNext(); ) {
			ContactField cf = (ContactField)it.next();
			String value = cf.getContact();
			if (value.length() > 0) {
				contacts.add(value);
			}
		}
		return contacts;		
	}

	public void setContactGroup(ContactGroup group) {
		// Trims from the end, then adds fields, until there is exactly one field per contact.
		// Field i then gets contact i.
		while (contactFields.size() > group.contacts.size()) {
			removeContactField((ContactField)contactFields.get( contactFields.size()-1 ));
		}
		while (contactFields.size() < group.contacts.size()) {
			addContactField();
		}
		
		for(int i=0; i<contactFields.size(); i++) {
			((ContactField)contactFields.get(i)).setContact( (String)group.contacts.get(i) );
		}
	}
	
	public void saveContactGroup() {
		
		List contacts = getContacts();
		// A group with no non-blank contact is never saved.
		if (contacts.size() == 0) {
			String message = "Only contact groups containing at least one valid contact can be saved.";
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialogUtil.showInputDialog(getContext(), "Save contact group", "Please enter the name of the contact group", new ContactGroupNameListener(this), 6);		
	}
	
	/**
	 * foundAt is the index of an existing group with the same name, or negative for none. The
	 * replacement is appended, so an overwritten group moves to the end of the list.
	 */
	final void storeContactGroup(List allGroups, String name, int foundAt) {
		ContactGroup group = new ContactGroup();
		group.name = name;
		
		List contacts = getContacts();
		
		for(Iterator cit = contacts.iterator() ; cit.hasNext(); ) {
			group.contacts.add( (String)cit.next() );
		}
		
		if (foundAt >= 0) allGroups.remove(foundAt);
		allGroups.add(group);
						
		Configuration2.saveContactGroups(allGroups);
		String message = "Contact group '"+name+"' saved";
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	RemovableListAdapter adapter;
	
	final void loadContactGroup() {
		try
		{
			List allGroups = Configuration2.loadContactGroups();
		    if (allGroups == null || allGroups.size() == 0)
		    {
		    	String message = "The list of saved contact groups is empty";
			    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    
	    	// Names are kept at the same indices as allGroups, so a picked position selects the
	    	// matching group.
	    	List groupList = new ArrayList();
		    for(Iterator it = allGroups.iterator(); it.hasNext();)
		    {
		    	ContactGroup group = (ContactGroup)it.next();
		    	groupList.add(group.name);
		    }
	    
	    	Dialog dialog = new android.app.Dialog(getContext());
            dialog.setTitle("Select a contact group");
            dialog.setContentView(android.R.layout.list_content);
            dialog.setCancelable(true);
            ListView lvDialog = (ListView)dialog.findViewById(android.R.id.list);
            lvDialog.setOnItemClickListener(new ContactGroupPickListener(this, lvDialog, dialog, allGroups));

		    adapter = new RemovableListAdapter(getContext(), groupList, new ContactGroupDeleteListener(this, groupList, allGroups, dialog));
            lvDialog.setAdapter(adapter);
            dialog.show();
		} catch (Exception ex)
		{
			AppLogger.logError("ContactsField.loadcontacts", ex);
			Toast.makeText(context, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * An index past the last field is ignored.
	 */
	public void focusField(int index) {
		if (contactFields.size() > index) {
			((ContactField)contactFields.get(index)).requestFocus();
		}
	}
}
