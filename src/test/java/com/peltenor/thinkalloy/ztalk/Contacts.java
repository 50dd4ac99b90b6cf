/*
 * Serves the rows that add collects as a MatrixCursor in the columns each query asks for; clear
 * empties them and registers the provider again, and AppHost.launch calls clear, so tests add
 * contacts after launching.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book under Robolectric: a contacts provider for com.android.contacts that
 * answers queries for phone rows (name, sort key, contact id, number). The sort key is the name,
 * as on a phone whose contacts are not sorted by pinyin.
 */
public class Contacts extends ContentProvider {
	/**
	 * Static, so rows given to add reach whichever provider instance Robolectric created; each
	 * entry is the name, then the number as given.
	 */
	private static final List<String[]> rows = new ArrayList<>();

	/** Empties the address book and registers it for this test. */
	public static void clear() {
		rows.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with one phone number, written as a person would ("138 0013 8000"). */
	public static void add(String name, String number) {
		rows.add(new String[] {name, number});
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// Selection, arguments and sort order are ignored: every query returns all rows in the
		// order they were added.
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				switch (projection[c]) {
					// Both columns get the name; columns this provider does not know stay null.
					case Phone.DISPLAY_NAME: case Phone.SORT_KEY_ALTERNATIVE: row[c] = rows.get(i)[0]; break;
					case Phone.NUMBER: row[c] = rows.get(i)[1]; break;
					// Ids start at 1, e.g. the third contact added gets 3.
					case Phone.CONTACT_ID: row[c] = i + 1; break;
					default: break;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
