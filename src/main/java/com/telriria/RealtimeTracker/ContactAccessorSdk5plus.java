/*
 * Searches the contacts provider's data table for phone and e-mail rows that match a query string,
 * and turns each row into a ContactEntry. The selection, its bound arguments and the sort order
 * are built first. Then a single cursor is walked to the end and closed in every case.
 */
package com.telriria.RealtimeTracker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact search through ContactsContract (API level 5 and later), loaded by name in
 * ContactAccessor.getInstance.
 */
public class ContactAccessorSdk5plus extends ContactAccessor {

  /**
   * No state is kept. The public no-argument constructor lets the class be created by name.
   */
  public ContactAccessorSdk5plus() {
  }

  /**
   * Returns an ArrayList of ContactEntry, one per phone number and e-mail address whose contact
   * name or value contains the query; the name goes to firstName, the number or address to email.
   * No provider or no match gives an empty list.
   */
  @Override
  public List searchContacts(ContentResolver contentResolver, String query) {
    ArrayList result = new ArrayList();
    // Putting % around the query makes LIKE match it anywhere in the text. For example, "555"
    // matches "+1 555 0100".
    String like = "%" + query + "%";
    String[] projection = new String[] {
        ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1 };
    // The four ? placeholders take args in order: the phone mime type, the e-mail mime type, then
    // the same pattern for the name and for the value.
    String selection = "(" + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?) AND ("
        + ContactsContract.Data.DISPLAY_NAME + " LIKE ? OR " + ContactsContract.Data.DATA1 + " LIKE ?)";
    String[] args = new String[] {
        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, like, like };
    // Rows are sorted by display name in ascending order, so the result list is ordered by name.
    Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, args,
        ContactsContract.Data.DISPLAY_NAME + " ASC");
    if (cursor == null) {
      return result;
    }
    try {
      while (cursor.moveToNext()) {
        // Column 1 is DATA1, the number or address, following the projection order.
        String value = cursor.getString(1);
        // Rows with a null or blank value are skipped rather than returned as empty entries.
        if (value == null || value.trim().length() == 0) {
          continue;
        }
        ContactEntry entry = new ContactEntry();
        entry.firstName = cursor.getString(0);
        entry.email = value.trim();
        result.add(entry);
      }
    } finally {
      // The cursor is closed in finally, so it is released even when reading a row throws.
      cursor.close();
    }
    return result;
  }
}
