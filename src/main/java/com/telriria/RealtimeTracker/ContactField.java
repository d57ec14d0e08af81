/*
 * Inflates one contact row made of an autocomplete text box and a remove icon. Text typed in the
 * box goes through ContactSuggestAdapter, whose filter searches contacts and refills the
 * suggestions. A click on the remove icon is reported to the given callback, which decides whether
 * the row is removed or cleared.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ContactField extends LinearLayout{

    Context context;

    AutoCompleteTextView autoCompleteView = null;

    /**
     * List handed to the adapter at construction; ContactSuggestFilter replaces this field with
     * each search result.
     */
    List suggestions = new ArrayList();

    public ContactField(Context context, boolean canRemove, ContactFieldRemoveCallback callback){
        super(context);
        setUp(context, canRemove, callback);
        
    }

    private ContactSuggestAdapter suggestAdapter;
    
    /**
     * The layout must provide ivRemoveContact and tbContact, and it is inflated before they are
     * looked up. With canRemove false the icon is INVISIBLE, so it keeps its space and its click
     * listener.
     */
    private void setUp(Context context, boolean canRemove, ContactFieldRemoveCallback callback) {

        this.context = context;

        LayoutInflater li = LayoutInflater.from(context);

        li.inflate(R.layout.contactfield, this);

        ImageView ivRemove = (ImageView) this.findViewById(R.id.ivRemoveContact);
        
        if(!canRemove)
        {
        	ivRemove.setVisibility(android.view.View.INVISIBLE);
        }
        
        ivRemove.setOnClickListener(new ContactFieldRemoveListener(this, callback));

        // The adapter reads context and suggestions from this row, so it is built only after
        // context is set.
        suggestAdapter = 
              new ContactSuggestAdapter(this);

        autoCompleteView = (AutoCompleteTextView) findViewById(R.id.tbContact);

        autoCompleteView.setAdapter(suggestAdapter);  
        autoCompleteView.setOnItemClickListener(suggestAdapter);
    }

    public String getContact()
    {
    	return autoCompleteView.getText().toString();
    }
    
    public void setContact(String contact)
    {
    	 autoCompleteView.setText(contact);
    }
    
    
}
