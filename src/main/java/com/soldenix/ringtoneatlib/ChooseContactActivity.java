package com.soldenix.ringtoneatlib;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * Lists the contacts, narrowed by the typed name; the picked one gets the ringtone given as the
 * intent's data.
 */
public class ChooseContactActivity extends ListActivity implements TextWatcher {
	private SimpleCursorAdapter mAdapter;
	private Uri mRingtoneUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contact);
		mRingtoneUri = getIntent().getData();

		mAdapter = new SimpleCursorAdapter(this, R.layout.contact_row, getContacts(""),
				new String[] { Contacts.DISPLAY_NAME, Contacts.STARRED, Contacts.CUSTOM_RINGTONE },
				new int[] { R.id.row_display_name, R.id.row_starred, R.id.row_ringtone });
		// The two icons show only for starred contacts and for those with their own ringtone.
		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (view.getId() == R.id.row_display_name) return false;
				boolean on = view.getId() == R.id.row_starred ? cursor.getInt(columnIndex) != 0 : !cursor.isNull(columnIndex);
				view.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
				return true;
			}
		});
		setListAdapter(mAdapter);
		((EditText) findViewById(R.id.search_filter)).addTextChangedListener(this);
	}

	private Cursor getContacts(String name) {
		return managedQuery(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED, Contacts.CUSTOM_RINGTONE },
				Contacts.DISPLAY_NAME + " LIKE ?", new String[] { "%" + name + "%" }, Contacts.DISPLAY_NAME);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ContentValues values = new ContentValues();
		values.put(Contacts.CUSTOM_RINGTONE, mRingtoneUri.toString());
		getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), values, null, null);
		Toast.makeText(this, R.string.success_contact_ringtone, Toast.LENGTH_SHORT).show();
		finish();
	}

	public void afterTextChanged(Editable s) {
		mAdapter.changeCursor(getContacts(s.toString()));
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
