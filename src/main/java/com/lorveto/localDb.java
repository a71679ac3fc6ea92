package com.lorveto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store, database "Ddb": the signed-in member, the "how to" hints already seen
 * and the pushed notifications.
 */
public class localDb extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Ddb";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_MEMBER = "members";
	private static final String TABLE_HOWTO = "howto";
	private static final String TABLE_NOTIFICATION = "notifications";

	public localDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is what the callers read by index.
		db.execSQL("CREATE TABLE " + TABLE_MEMBER + " (MemberID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " Email TEXT, Password TEXT, Name TEXT, Contact TEXT, Address TEXT, Tone TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_HOWTO + " (HowtoID INTEGER PRIMARY KEY, Name TEXT, Status TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + " (NotID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " NotText TEXT, NotDesc TEXT, NotType TEXT, NotWeb TEXT, NotDate TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEMBER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOWTO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
		onCreate(db);
	}

	/**
	 * Stores the member who signed in, in place of any earlier one. The tone starts at 0, the
	 * default ringtone. Returns the new row id, or -1 on failure.
	 */
	public long InsertMember(String strEmail, String strPassword, String strName, String strContact, String strAddress) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_MEMBER, null, null);
		ContentValues values = new ContentValues();
		values.put("Email", strEmail);
		values.put("Password", strPassword);
		values.put("Name", strName);
		values.put("Contact", strContact);
		values.put("Address", strAddress);
		values.put("Tone", "0");
		long rows = db.insert(TABLE_MEMBER, null, values);
		db.close();
		return rows;
	}

	/**
	 * The signed-in member: [0] id, [1] email, [2] password, [3] name, [4] contact, [5] address,
	 * [6] tone; null when nobody has signed in. InsertMember keeps that member alone, so the
	 * argument selects nothing.
	 */
	public String[] SelectData(String strMemberID) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_MEMBER, null, null, null, null, null, null);
		String[] arrData = null;
		if (cursor.moveToFirst()) {
			arrData = new String[cursor.getColumnCount()];
			for (int i = 0; i < arrData.length; i++) {
				arrData[i] = cursor.getString(i);
			}
		}
		cursor.close();
		db.close();
		return arrData;
	}

	public long UpdateMemberData(String strName, String strContact, String strAddress) {
		ContentValues values = new ContentValues();
		values.put("Name", strName);
		values.put("Contact", strContact);
		values.put("Address", strAddress);
		return updateMember(values);
	}

	/**
	 * The notification tone chosen in Settings: 0 default ringtone, 1 vibrate, 2 ringtone with
	 * vibrate, 3 silent. Returns the number of rows changed.
	 */
	public long UpdateTone(String strTone) {
		ContentValues values = new ContentValues();
		values.put("Tone", strTone);
		return updateMember(values);
	}

	private long updateMember(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		long rows = db.update(TABLE_MEMBER, values, null, null);
		db.close();
		return rows;
	}

	public long InsertHowto(int id, String strName, String strStatus) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("HowtoID", id);
		values.put("Name", strName);
		values.put("Status", strStatus);
		long rows = db.insertWithOnConflict(TABLE_HOWTO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return rows;
	}

	/**
	 * [0] id, [1] name, [2] status ("yes" while the hint is still to be shown); null when none.
	 */
	public String[] SelectHowto(String strHowtoID) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_HOWTO, null, "HowtoID = ?", new String[] { strHowtoID }, null, null, null);
		String[] arrData = null;
		if (cursor.moveToFirst()) {
			arrData = new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2) };
		}
		cursor.close();
		db.close();
		return arrData;
	}

	public long UpdateHowto(int id, String strStatus) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Status", strStatus);
		long rows = db.update(TABLE_HOWTO, values, "HowtoID = ?", new String[] { String.valueOf(id) });
		db.close();
		return rows;
	}

	/**
	 * Stores a pushed message. Returns the new row id, or -1 on failure.
	 */
	public long InsertNotification(String strText, String strDesc, String strType, String strWeb, String strDate) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("NotText", strText);
		values.put("NotDesc", strDesc);
		values.put("NotType", strType);
		values.put("NotWeb", strWeb);
		values.put("NotDate", strDate);
		long rows = db.insert(TABLE_NOTIFICATION, null, values);
		db.close();
		return rows;
	}

	/**
	 * Every notification, newest first: [0] id, [1] text, [2] description, [3] type, [4] web
	 * link, [5] date; null when there are none.
	 */
	public String[][] SelectAllNotificationData() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NOTIFICATION, null, null, null, null, null, "NotID DESC");
		String[][] arrData = null;
		if (cursor.moveToFirst()) {
			arrData = new String[cursor.getCount()][cursor.getColumnCount()];
			int i = 0;
			do {
				for (int j = 0; j < cursor.getColumnCount(); j++) {
					arrData[i][j] = cursor.getString(j);
				}
				i++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return arrData;
	}

	/**
	 * Deletes one notification. Returns the number of rows deleted.
	 */
	public long DeleteData(String strNotID) {
		SQLiteDatabase db = getWritableDatabase();
		long rows = db.delete(TABLE_NOTIFICATION, "NotID = ?", new String[] { strNotID });
		db.close();
		return rows;
	}
}
