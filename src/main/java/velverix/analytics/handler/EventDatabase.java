/*
 * Keeps a queue of connection strings in a SQLite database named "ContextAnalytics" at schema
 * version 1. addConnection appends rows, getFirstConnection reads the oldest and removeConnection
 * deletes one by ID, so the rows drain in insertion order. Each method first calls openDatabase to
 * reuse or reopen the one cached handle. Most failures are caught and printed rather than thrown,
 * so callers get default results.
 */
package velverix.analytics.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class EventDatabase extends SQLiteOpenHelper {

	private SQLiteDatabase database = null;

	EventDatabase(Context context) {
		super(context, "ContextAnalytics", null, 1);
		openDatabase();
	}

	private void openDatabase() {
		try {
			if (database == null || !database.isOpen()) {
				database = getReadableDatabase();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finalize() {
		try {
			if(database!=null && database.isOpen())
				database.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Runs only when the database file is first created; AUTOINCREMENT makes CONNECTIONS
			// IDs keep growing without reuse, which the oldest-first read relies on.
			db
					.execSQL("CREATE TABLE CONNECTIONS (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CONNECTION TEXT NOT NULL);");
			db
					.execSQL("CREATE TABLE EVENTS (ID INTEGER UNIQUE NOT NULL, EVENT TEXT NOT NULL);");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {

	}

	public void removeConnection(String id) {
		try {
			openDatabase();
			database.execSQL("DELETE FROM CONNECTIONS WHERE ID = ?;", new Object[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns {ID, CONNECTION} of the lowest-ID row, e.g. {"3", ...} when rows 3 and 7 exist; both
	 * slots stay null if the table is empty or the query fails.
	 */
	public String[] getFirstConnection() {
		synchronized (this) {
			openDatabase();
			String[] connection = new String[2];
			Cursor cursor = null;
			try {

				// Null columns select every column in table order, so index 0 is ID and index 1 is
				// CONNECTION.
				cursor = database.query("CONNECTIONS", null, null, null, null,
						null, "ID ASC", "1");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					connection[0] = cursor.getString(0);
					connection[1] = cursor.getString(1);
				}

				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			return connection;
		}
	}

	public void addConnection(String connection) {
		try {
			openDatabase();
			// String.valueOf turns a null argument into the text "null", so the NOT NULL column
			// always receives a value.
			database.execSQL("INSERT INTO CONNECTIONS(CONNECTION) VALUES(?);",
					new Object[] { String.valueOf(connection) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isConnectionsEmpty() {
		Cursor cursor = null;
		// Stays false if the query throws, so an error reads as "not empty".
		boolean isEmpty = false;
		try {
			openDatabase();
			cursor = database.query("CONNECTIONS", null, null, null, null,
					null, "ID ASC", "1");

			if (cursor == null) {
				isEmpty = true;
			} else if (cursor.getCount() <= 0) {
				isEmpty = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isEmpty;
	}

}
