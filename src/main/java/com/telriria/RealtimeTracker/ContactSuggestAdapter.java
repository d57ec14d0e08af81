/*
 * Adapter for a contact row's autocomplete. It shows ContactEntry items as their two-line display
 * text and gives the text view its own ContactSuggestFilter, which fills the adapter with contact
 * search results.
 */
package com.telriria.RealtimeTracker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

class ContactSuggestAdapter 
	extends ArrayAdapter
	implements AdapterView.OnItemClickListener, Filterable 
{
		final ContactField field;
		
		/**
		 * Returned by getFilter, so the text view runs the contact search instead of the default
		 * prefix filter of ArrayAdapter.
		 */
		Filter filter = new ContactSuggestFilter(this);

        public ContactSuggestAdapter(ContactField field) 
        {
              super(field.context, R.layout.custom_contact_autosuggest_row, field.suggestions);
              this.field = field;
        }

        @Override
        public Filter getFilter() {
              return filter;
        }

        /**
         * Builds a row through getDropDownView when none is recycled; every item must be a
         * ContactEntry, since its getDisplayText is what is shown.
         */
        @Override
        public View getView(int position, View convertView,
                    ViewGroup parent) {
              TextView tv;   
              if (convertView == null) {
                     tv = (TextView) getDropDownView(position, convertView, parent);
              } else{
                     tv = (TextView) convertView;
              }      
              tv.setText(((ContactEntry)getItem(position)).getDisplayText());
              return tv;
        }

		/**
		 * Item clicks do nothing here; on a pick the text view itself fills the box from the
		 * filter's result conversion, which by default is the item's toString, the "first middle
		 * <nickname email>" form.
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int pos,
				long id) {
		}

	}
