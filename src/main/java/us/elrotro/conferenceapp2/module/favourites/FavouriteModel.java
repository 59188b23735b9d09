/*
 * Records which user has favourited which event in the SQLite table favourite, and maps its rows
 * to objects. Each static method takes the shared database from Database, runs a single insert,
 * delete, update or query, and closes any cursor before returning. Instances are plain row
 * holders, and save writes their fields back to the row whose key equals id. Reads look up columns
 * by name, so the order of columns in the table does not matter.
 */
package us.elrotro.conferenceapp2.module.favourites;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

public class FavouriteModel {

	public static final String TABLE_NAME_RECALL = "favourite.";
	public static final String TABLE_NAME = "favourite";
	public static final String TABLE_NAME_PREFIX = TABLE_NAME + "_";

	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_USER_ID = "user_id";
	public static final String COLUMN_NAME_EVENT_ID = "event_id";
	public static final String COLUMN_NAME_REQUEST_ID = "request_id";

	/**
	 * Each row links a text user id and a text event id, declared as foreign keys to the user and
	 * event tables, plus an integer request id; _id is assigned automatically. Nothing here makes
	 * a user/event pair unique, so the same pair can be stored more than once.
	 */
	public static final String SQL_CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
        COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        COLUMN_NAME_USER_ID + " TEXT," +
        COLUMN_NAME_EVENT_ID + " TEXT," +
        COLUMN_NAME_REQUEST_ID + " INTEGER," +
	    "FOREIGN KEY(" + COLUMN_NAME_USER_ID + ") REFERENCES user(_id)," +
	    "FOREIGN KEY(" + COLUMN_NAME_EVENT_ID + ") REFERENCES event(_id)" +
    ")";
    
    public static final String SQL_DELETE_TABLE =
        "DROP TABLE IF EXISTS " + TABLE_NAME;
    
    /**
     * Primary key of the row; the other fields mirror its columns.
     */
    private Integer id;
    
    private String userId;
    
    private String eventId;
    
    private Integer requestId;

    public FavouriteModel(Integer id, String userId, String eventId, Integer requestId) {
        this.id = id;
        this.userId = userId;
        this.eventId = eventId;
        this.requestId = requestId;
    }

    /**
     * Inserts the row and reads it back by its new key, so the returned object carries the
     * generated id. SQLiteDatabase.insert returns -1 on failure, and since no row has that key,
     * get then returns null.
     */
    public static FavouriteModel create(String user_id, String event_id, Integer request_id) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, user_id);
	    values.put(COLUMN_NAME_EVENT_ID, event_id);
	    values.put(COLUMN_NAME_REQUEST_ID, request_id);
        int newRowId = (int)Database.getInstance().getDatabase().insert(TABLE_NAME,
                null,
                values);
        return get(newRowId);
    }

    /**
     * Deletes by primary key and returns true only if a row was removed.
     */
    public static Boolean delete(Integer _id) {
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(_id)};

        int deletedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, selection,
                selectionArgs);
        return deletedRows > 0;
    }

    /**
     * Removes every row for the user/event pair, including duplicates, and returns true if at
     * least one was deleted.
     */
    public static Boolean delete(String user_id, String event_id) {
	    String selection = COLUMN_NAME_USER_ID + " = ? AND " + COLUMN_NAME_EVENT_ID + " = ?";
	    String[] selectionArgs = {String.valueOf(user_id), String.valueOf(event_id)};

	    int deletedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, selection,
			    selectionArgs);
	    return deletedRows > 0;
    }

    /**
     * Writes userId, eventId and requestId to the row whose _id equals this id. It never inserts,
     * and it returns false when no row has that id.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();
	    values.put(COLUMN_NAME_USER_ID, this.userId);
	    values.put(COLUMN_NAME_EVENT_ID, this.eventId);
	    values.put(COLUMN_NAME_REQUEST_ID, this.requestId);

        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(this.id)};

        int count = Database.getInstance().getDatabase().update(TABLE_NAME, values, selection,
                selectionArgs);
        return count > 0;
    }

    /**
     * Looks up a row by primary key and returns null when none matches. The loop keeps the last
     * row read, but since the key is unique at most one row comes back.
     */
    public static FavouriteModel get(Integer id) {
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where _id = ?", new String[]{String.valueOf(id)});

        FavouriteModel result = null;
	    while (cursor.moveToNext()) {
		    String user_id = cursor.getString(
				    cursor.getColumnIndex(COLUMN_NAME_USER_ID)
		    );
		    String event_id = cursor.getString(
				    cursor.getColumnIndex(COLUMN_NAME_EVENT_ID)
		    );
		    Integer request_id = cursor.getInt(
				    cursor.getColumnIndex(COLUMN_NAME_REQUEST_ID)
		    );
		    result = new FavouriteModel(id, user_id, event_id, request_id);
	    };
        cursor.close();
        return result;
    }

    /**
     * Null ids return false up front instead of being bound as query arguments. Otherwise the
     * result is true when the cursor holds at least one matching row.
     */
    public static Boolean exists(String user_id, String event_id) {
	    if (user_id == null || event_id == null) return false;

        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " +
		        COLUMN_NAME_USER_ID + " = ? and " +
		        COLUMN_NAME_EVENT_ID + " = ?",
        new String[] {user_id, event_id});

        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Loads every row in the table, for all users.
     */
    public static List<FavouriteModel> getAll() {
	    List<FavouriteModel> result = new ArrayList<FavouriteModel>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);
	    while (cursor.moveToNext()) {
		    String user_id = cursor.getString(
				    cursor.getColumnIndex(COLUMN_NAME_USER_ID)
		    );
		    String event_id = cursor.getString(
				    cursor.getColumnIndex(COLUMN_NAME_EVENT_ID)
		    );
		    Integer _id = cursor.getInt(
				    cursor.getColumnIndex(COLUMN_NAME_ID)
		    );
		    Integer request_id = cursor.getInt(
				    cursor.getColumnIndex(COLUMN_NAME_REQUEST_ID)
		    );
		    result.add(new FavouriteModel(_id, user_id, event_id, request_id));
	    };
        cursor.close();
        return result;
    }

	/**
	 * Lists the favourites of one event across all users; eventId is taken from the argument
	 * rather than read from the cursor.
	 */
	public static List<FavouriteModel> getAllForEvent(String event_id) {
		List<FavouriteModel> result = new ArrayList<FavouriteModel>();
		Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " +
						COLUMN_NAME_EVENT_ID + " = ?",
				new String[] {String.valueOf(event_id)});
		while (cursor.moveToNext()) {
			String user_id = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_USER_ID)
			);
			Integer _id = cursor.getInt(
					cursor.getColumnIndex(COLUMN_NAME_ID)
			);
			Integer request_id = cursor.getInt(
					cursor.getColumnIndex(COLUMN_NAME_REQUEST_ID)
			);
			result.add(new FavouriteModel(_id, user_id, event_id, request_id));
		};
		cursor.close();
		return result;
	}

	/**
	 * Unlike getAllForEvent, this keeps only one row: when several match, the last one the cursor
	 * returns wins. For example, if two users favourited event "7", the later row is returned.
	 * Returns null when no row matches.
	 */
	public static FavouriteModel getForEvent(String event_id) {
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " +
		        COLUMN_NAME_EVENT_ID + " = ?",
        new String[] {String.valueOf(event_id)});

		FavouriteModel result = null;
	    while (cursor.moveToNext()) {
		    String user_id = cursor.getString(
				    cursor.getColumnIndex(COLUMN_NAME_USER_ID)
		    );
		    Integer _id = cursor.getInt(
				    cursor.getColumnIndex(COLUMN_NAME_ID)
		    );
		    Integer request_id = cursor.getInt(
				    cursor.getColumnIndex(COLUMN_NAME_REQUEST_ID)
		    );

		    result = new FavouriteModel(_id, user_id, event_id, request_id);
	    };
        cursor.close();
        return result;
    }

    /**
     * Selects only the user_id column and returns the ids in cursor order, repeating any
     * duplicates.
     */
    public static List<String> getUserIdsForEvent(String event_id) {
		List<String> result = new ArrayList<String>();
		Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT " + COLUMN_NAME_USER_ID + " FROM " + TABLE_NAME + " where " +
						COLUMN_NAME_EVENT_ID + " = ?",
				new String[] {String.valueOf(event_id)});
		while (cursor.moveToNext()) {
			String user_id = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_USER_ID)
			);
			result.add(user_id);
		};
		cursor.close();
		return result;
	}

	/**
	 * Lists one user's favourites across all events, the counterpart of getAllForEvent.
	 */
	public static List<FavouriteModel> getAllForUser(String user_id) {
		List<FavouriteModel> result = new ArrayList<FavouriteModel>();
		Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " +
						COLUMN_NAME_USER_ID + " = ?",
				new String[] {String.valueOf(user_id)});
		while (cursor.moveToNext()) {
			String event_id = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_EVENT_ID)
			);
			Integer _id = cursor.getInt(
					cursor.getColumnIndex(COLUMN_NAME_ID)
			);
			Integer request_id = cursor.getInt(
					cursor.getColumnIndex(COLUMN_NAME_REQUEST_ID)
			);

			result.add(new FavouriteModel(_id, user_id, event_id, request_id));
		};
		cursor.close();
		return result;
	}

	/**
	 * Returns the event ids this user favourited in cursor order; a pair stored twice appears
	 * twice.
	 */
	public static List<String> getEventIdsForUser(String user_id) {
		List<String> result = new ArrayList<String>();
		Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT " + COLUMN_NAME_EVENT_ID + " FROM " + TABLE_NAME + " where " +
						COLUMN_NAME_USER_ID + " = ?",
				new String[] {String.valueOf(user_id)});
		while (cursor.moveToNext()) {
			String event_id = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_EVENT_ID)
			);
			result.add(event_id);
		};
		cursor.close();
		return result;
	}

    // Getters and setters

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String event_id) {
        this.eventId = event_id;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer request_id) {
        this.requestId = request_id;
    }

}
