/*
 * Keeps outgoing track points in one SQLite table. insertTrackPoints appends locations and drops
 * the oldest rows once the buffer passes the configured size. getTrackPoints reads the oldest rows
 * as JSON, and deleteTrackPoints removes rows named by id in a JSON array. Each method opens and
 * closes its own database handle. The sync size is counted once in the constructor; afterwards
 * insert and delete adjust it from their own results instead of re-counting.
 */
package com.telriria.RealtimeTracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Buffers track points in SQLite until they are deleted by id. StatusController.syncSize mirrors
 * the row count. bufferFull marks that the table once exceeded 2000 rows, so the file is vacuumed
 * after it empties.
 */
public class TrackPointDbHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "trackpoint_db";
	private final static int DATABASE_VERSION = 3;
	/**
	 * This 2000-row threshold only sets bufferFull. Trimming uses
	 * Configuration2.maxBufferedTrackPoints instead.
	 */
	private final int maxBufferSize = 2000;
	private boolean bufferFull;
	
	public TrackPointDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		bufferFull = false;
		
		// Counting rows opens the database right away, so building the helper already runs
		// onCreate or onUpgrade when needed.
		StatusController.setSyncSize(this.countTrackPoints());
		bufferFull |= StatusController.syncSize > maxBufferSize;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// ID INTEGER PRIMARY KEY makes SQLite assign row ids. CLIENT_TIME holds the location's
		// epoch milliseconds.
		db.execSQL("CREATE TABLE TRACKPOINT" + " ("
				+ "ID INTEGER PRIMARY KEY, " + "LONGITUDE DOUBLE, "
				+ "LATITUDE DOUBLE, " + "ALTITUDE DOUBLE, "
				+ "CLIENT_TIME TIME, " + "ACCURACY DOUBLE, " + "BEARING DOUBLE, "
				+ "SPEED DOUBLE, " + "SEND_TIME TIME, " + "PROVIDER STRING, " + "LOCFIX_TIME TIME);");
		// The unique index makes a second point with the same CLIENT_TIME fail to insert. insert
		// then returns -1, and the point is not counted.
		db.execSQL("create unique index IX_TP_CLIENT_TIME on trackpoint (CLIENT_TIME)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Upgrades by renaming the old table, creating the new schema, copying the rows and
			// dropping the old table. Rows from before version 2 have no provider, so they get
			// 'gps'. LOCFIX_TIME is NULL for every migrated row. Any failure marks an
			// unrecoverable error in Configuration2.
			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE TRACKPOINT RENAME TO TRACKPOINT_OLD");
				onCreate(db);
				db.execSQL("INSERT INTO TRACKPOINT (ID, LONGITUDE, LATITUDE, ALTITUDE, CLIENT_TIME, ACCURACY, BEARING, SPEED, SEND_TIME, PROVIDER, LOCFIX_TIME)"
						+ " SELECT ID, LONGITUDE, LATITUDE, ALTITUDE, CLIENT_TIME, ACCURACY, BEARING, SPEED, SEND_TIME, "
						+ (oldVersion < 2 ? "'gps'" : "PROVIDER")
						+ ", NULL" + " FROM TRACKPOINT_OLD");
				db.execSQL("DROP TABLE TRACKPOINT_OLD");
			}
		} catch (Exception ex) {
			Configuration2.setUnrecoverableError();
		}
	}

	/**
	 * Maps the wrapped Location and its fix timestamp onto the column names. SEND_TIME is always
	 * stored as NULL.
	 */
	public static ContentValues toContentValues(TimedLocation location) {
		ContentValues values = new ContentValues();

		values.put("LONGITUDE", location.location.getLongitude());
		values.put("LATITUDE", location.location.getLatitude());
		values.put("ALTITUDE", location.location.getAltitude());
		values.put("CLIENT_TIME", location.location.getTime());
		values.put("ACCURACY", location.location.getAccuracy());
		values.put("BEARING", location.location.getBearing());
		values.put("SPEED", location.location.getSpeed());
		values.put("SEND_TIME", (Integer) null);
		values.put("PROVIDER", location.location.getProvider());
		values.put("LOCFIX_TIME", location.timestamp);
		return values;
	}

	public void insertTrackPoints(List<TimedLocation> locations) {
		// Without the TrackSync privilege, nothing is stored and the sync size is left unchanged.
		if (Configuration2.hasPrivilege(FeatureFlag.TrackSync)) {
			SQLiteDatabase db = null;
			int i = 0;
			try {
				db = getWritableDatabase();
				// Trims only after passing the limit by more than 50 rows, so deletes come in
				// batches. For example, with a limit of 1000, a sync size of 1040 and 20 new
				// points, 1060 > 1050 triggers the trim. It deletes every row whose CLIENT_TIME is
				// at or below that of the 1001st newest row, then re-counts the table.
				if(StatusController.syncSize + locations.size() > 50 + Configuration2.maxBufferedTrackPoints)
				{
					//delete the oldest locations beyond maxBufferedTrackPoints
					db.execSQL("DELETE FROM TRACKPOINT WHERE CLIENT_TIME <= ( SELECT CLIENT_TIME FROM TRACKPOINT ORDER BY CLIENT_TIME DESC LIMIT 1 OFFSET " + Configuration2.maxBufferedTrackPoints + " )");
					ForegroundNotifier.addStatusMessage(StatusMessage.LocationBufferMaxSizeReached);
					StatusController.setSyncSize(DatabaseUtils.queryNumEntries(db, "TRACKPOINT"));
				}
				
				for (TimedLocation location : locations) {
					// insert returns the new row id, or -1 on failure, so only stored points are
					// added to i.
					if (db.insert("TRACKPOINT", null, toContentValues(location)) > 0) {
						++i;
					}
				}
			} catch (Throwable ex) {
				AppLogger.logError("Exception", ex);
				ForegroundNotifier.addStatusMessage(StatusMessage.LocationBufferError);
			} finally {
				// Runs even after a partial failure, so points inserted before an exception are
				// still added to the sync size. Once bufferFull becomes true, it stays true until
				// a vacuum clears it.
				if (db != null) {
					db.close();
					StatusController.setSyncSize(StatusController.syncSize + i);
					bufferFull |= StatusController.syncSize > maxBufferSize;
				}
			}
		}
	}

	/**
	 * Builds a clause such as "ID IN (7, 9, -1)". The trailing -1 closes the list after the last
	 * ", " and keeps the SQL valid for an empty array, and it matches no row SQLite assigns.
	 * Returns false if no row was deleted or an error occurred.
	 */
	public boolean deleteTrackPoints(JSONArray jsonLocations) {
		SQLiteDatabase db = null;
		boolean ok = false;
		try {
			db = getWritableDatabase();
			StringBuilder sbIds = new StringBuilder(jsonLocations.length() * 7);
			sbIds.append("ID").append(" IN (");
			for (int i = 0; i < jsonLocations.length(); i++) {
				sbIds.append(jsonLocations.getJSONObject(i).getLong("id"))
						.append(", ");
			}
			ok = db.delete("TRACKPOINT", sbIds.append(-1).append(")").toString(),
					null) > 0;
			// Vacuums only when the buffer had grown past 2000 rows and this delete is expected to
			// empty it. For example, a sync size of 30 with 30 ids gives 0, which is below 1.
			if(StatusController.syncSize - jsonLocations.length() < 1 && bufferFull){
				//vacuum for shrinking size
				db.execSQL("vacuum");
				bufferFull = false;
			}
		} catch (Exception ex) {
			AppLogger.logError("Exception", ex);
		} finally {
			if (db != null) {
				db.close();
				// Subtracts the number of ids sent, not the number of rows actually deleted, and
				// does so only when at least one row went.
				if (ok) {
					StatusController.setSyncSize(StatusController.syncSize
							- jsonLocations.length());
				}
			}
		}
		return ok;
	}

	/**
	 * Returns 0 if counting fails. An error while opening the database is not caught here.
	 */
	public long countTrackPoints() {
		SQLiteDatabase db = this.getReadableDatabase();
		long count = 0;
		try {
			count = DatabaseUtils.queryNumEntries(db, "TRACKPOINT");
		} catch (Exception ex) {
			AppLogger.logError("Exception", ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return count;
	}

	/**
	 * Returns up to limit rows, oldest CLIENT_TIME first, as JSON objects with short keys. On an
	 * error it logs and returns the rows read so far.
	 */
	public JSONArray getTrackPoints(int limit) {
		JSONArray locations = new JSONArray();
		SQLiteDatabase db = null;
		Cursor trackPoints = null;
		try {
			db = this.getReadableDatabase();
			trackPoints = db.query("TRACKPOINT", null, null, null, null, null,
					"CLIENT_TIME", String.valueOf(limit));

			int idColumn = trackPoints.getColumnIndex("ID");
			int clientTimeColumn = trackPoints.getColumnIndex("CLIENT_TIME");
			int altitudeColumn = trackPoints.getColumnIndex("ALTITUDE");
			int longitudeColumn = trackPoints.getColumnIndex("LONGITUDE");
			int latitudeColumn = trackPoints.getColumnIndex("LATITUDE");
			int accuracyColumn = trackPoints.getColumnIndex("ACCURACY");
			int bearingColumn = trackPoints.getColumnIndex("BEARING");
			int speedColumn = trackPoints.getColumnIndex("SPEED");
			int providerColumn = trackPoints.getColumnIndex("PROVIDER");
			int locFixTimeColumn = trackPoints.getColumnIndex("LOCFIX_TIME");

			// move(1) steps from before the first row, so the loop visits every row once.
			while (trackPoints.move(1)) {
				JSONObject jsonTrackPoint = new JSONObject();
				jsonTrackPoint.put("id", trackPoints.getLong(idColumn));
				jsonTrackPoint.put("clienttime",
						trackPoints.getLong(clientTimeColumn));
				jsonTrackPoint.put("alt", trackPoints.getDouble(altitudeColumn));
				jsonTrackPoint.put("lon",
						trackPoints.getDouble(longitudeColumn));
				jsonTrackPoint
						.put("lat", trackPoints.getDouble(latitudeColumn));
				jsonTrackPoint.put("acc",
						trackPoints.getFloat(accuracyColumn));
				jsonTrackPoint.put("bea", trackPoints.getFloat(bearingColumn));
				jsonTrackPoint.put("speed", trackPoints.getFloat(speedColumn));
				jsonTrackPoint.put("provider", trackPoints.getString(providerColumn));
				// A NULL LOCFIX_TIME, as on migrated rows, gives a null string, and JSONObject.put
				// with null leaves the locfixtime key out.
				jsonTrackPoint.put("locfixtime", trackPoints.getString(locFixTimeColumn));
				locations.put(jsonTrackPoint);
			}
		} catch (Exception ex) {
			AppLogger.logError("Exception", ex);
		} finally {
			if (trackPoints != null) {
				trackPoints.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return locations;
	}
}
