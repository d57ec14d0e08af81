/*
 * Runs contact searches for the autocomplete box. The search in performFiltering runs on the
 * filter's worker thread; publishResults then replaces the row's suggestion list and refills the
 * adapter with the results.
 */
package com.telriria.RealtimeTracker;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class ContactSuggestFilter extends Filter
{
	final ContactSuggestAdapter adapter;
	
	ContactSuggestFilter(ContactSuggestAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
    protected Filter.FilterResults performFiltering(CharSequence aConstraint) {

          FilterResults filterResults = new FilterResults();

          // A null constraint becomes "", so the accessor always gets a string to search for.
          String constraint = aConstraint != null ? aConstraint.toString() : "";

          List filteredList = ContactAccessor.getInstance().searchContacts(adapter.field.context.getContentResolver(), constraint);

          filterResults.values = filteredList;
          // searchContacts must not return null, or size() throws here.
          filterResults.count = filteredList.size();

          return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
          // The results must be an ArrayList or null, and null becomes an empty list.
          adapter.field.suggestions = (ArrayList) results.values;
		
          if(adapter.field.suggestions == null)
          {
        	  adapter.field.suggestions = new ArrayList();
          }
          
          // The adapter keeps its own item list, so results reach the dropdown only through clear
          // and add followed by the notify below.
          adapter.clear();
          
          for(Object entry : adapter.field.suggestions)
          {
        	 adapter.add(entry);
          }
          
          // refresh to get results on screen:
          adapter.notifyDataSetChanged();

    }
}
