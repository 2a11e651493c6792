/*
 * Builds loader callbacks that query the device owner's profile raw contacts for a non-empty
 * display name and pass its first word to SwitchRowModelManager as the user name for custom
 * titles. The Context given to getLoaderCallback is captured and used to build the CursorLoader.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.app.LoaderManager.LoaderCallbacks;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import dorrarix.switches.SwitchRowModelManager;
import dorrarix.util.L;

public class FirstNameLoaderCallBack  {

	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] { Contacts._ID, 
		Contacts.DISPLAY_NAME };
	
	
	
public static LoaderCallbacks<Cursor> getLoaderCallback(final Context ctx){
	return new LoaderCallbacks<Cursor>() {
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Uri baseUri = ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI;
			String select = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND (" + Contacts.DISPLAY_NAME + " != '' ))";
			return new CursorLoader(ctx, 
					baseUri, CONTACTS_SUMMARY_PROJECTION, select, null,
					Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Only the first row of the name-sorted result is used, and a null or empty cursor
			// leaves the user name unchanged.
			if (data!=null && data.moveToFirst()){
				String fullName = data.getString(1);
				L.d("Full Name from Profile: "+fullName);
				if (fullName!=null){
					int endIndex = fullName.indexOf(' ');
					// Cuts at the first space, so "First Last" gives index 5 and "First". With no
					// space, or a space at index 0, the whole name is passed on.
					if (endIndex>0){
						String firstName = fullName.substring(0, endIndex);
						SwitchRowModelManager.setUserNameForCustomTitle(firstName);
					} else {
						SwitchRowModelManager.setUserNameForCustomTitle(fullName);
					}		
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	
	};
}
}
