/*
 * Stores user id and event id pairs in SQLite, each row with its own autoincrement integer key.
 * Static helpers add links, remove them by key or by pair, test for a pair and list links or bare
 * ids from either side. The constructor is private, so instances come only from these readers, and
 * save writes an instance's ids back over its row. The schema puts no unique constraint on the
 * pair, so the same link can be stored more than once.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

public class EventAttachmentsModel {
    private Integer id;
    private String userId;
    private String eventId;

    private EventAttachmentsModel(Integer id, String userId, String eventId) {
        this.id = id;
        this.userId = userId;
        this.eventId = eventId;
    }

    public static final String TABLE_NAME = "event_attachments";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_USER_ID = "user_id";
    public static final String COLUMN_NAME_EVENT_ID = "event_id";

    /**
     * AUTOINCREMENT makes SQLite assign _id on insert without reusing the key of a removed row;
     * both text columns refer to the _id of the user and event tables.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME_USER_ID + " TEXT," +
                    COLUMN_NAME_EVENT_ID + " TEXT," +
                    "FOREIGN KEY(" + COLUMN_NAME_USER_ID + ") REFERENCES user(_id)," +
                    "FOREIGN KEY(" + COLUMN_NAME_EVENT_ID + ") REFERENCES event(_id)" +
                    ")";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Reads the new link back by the row id that insert returns, narrowed from long to int. On
     * failure insert returns -1, get(-1) finds nothing, and the result is null.
     */
    public static EventAttachmentsModel create(String userId, String eventId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_USER_ID, userId);
        contentValues.put(COLUMN_NAME_EVENT_ID, eventId);

        SQLiteDatabase db = Database.getInstance().getDatabase();
        long id = db.insert(
                TABLE_NAME,
                null,
                contentValues
        );
        return EventAttachmentsModel.get((int)id);
    }

    /**
     * True only when the row with this key was removed; a null key becomes the text null, which
     * equals no integer key.
     */
    public static Boolean delete(Integer id) {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        int affectedRows = db.delete(
                TABLE_NAME,
                selection,
                selectionArgs
        );
        return affectedRows > 0;
    }

    /**
     * Removes every row for the pair, duplicates included. String.valueOf turns a null id into the
     * text null, so a null argument matches only rows holding that text, never SQL NULL.
     */
    public static Boolean delete(String userId, String eventId) {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        String selection = COLUMN_NAME_USER_ID + " = ? AND "+COLUMN_NAME_EVENT_ID + " = ?";
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(eventId)};
        int affectedRows = db.delete(
                TABLE_NAME,
                selection,
                selectionArgs
        );
        return affectedRows > 0;
    }

    /**
     * Overwrites both ids of the row keyed by this id; false when that row no longer exists.
     */
    public Boolean save() {
        ContentValues newEvent = new ContentValues();
        newEvent.put(COLUMN_NAME_USER_ID, this.userId);
        newEvent.put(COLUMN_NAME_EVENT_ID, this.eventId);

        SQLiteDatabase db = Database.getInstance().getDatabase();
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(this.id)};
        int affectedRows = db.update(
                TABLE_NAME,
                newEvent,
                selection,
                selectionArgs
        );
        return affectedRows > 0;
    }

    /**
     * Null when no row has the key; the key argument is put into the object rather than read back.
     */
    public static EventAttachmentsModel get(Integer id) {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        EventAttachmentsModel event = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " +COLUMN_NAME_ID+ " = ?", new String[]{String.valueOf(id)});

        while (cursor.moveToNext()) {
            String userId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_USER_ID));
            String eventId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_EVENT_ID));

            event  = new EventAttachmentsModel(id, userId, eventId);
        }

        cursor.close();

        return event;
    }

    /**
     * Fetches the matching rows only to count them; any count above zero gives true.
     */
    public static Boolean exists(String userId, String eventId) {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " +COLUMN_NAME_USER_ID+ " = ? and "+COLUMN_NAME_EVENT_ID+" = ?", new String[]{String.valueOf(userId), String.valueOf(eventId)});
        count = cursor.getCount();
        cursor.close();

        if(count > 0) {
            return true;
        }

        return false;
    }

    /**
     * No ORDER BY, so the list follows whatever order SQLite returns.
     */
    public static List<EventAttachmentsModel> getAll() {
        List<EventAttachmentsModel> attachments = new ArrayList<>();
        SQLiteDatabase db = Database.getInstance().getDatabase();
        EventAttachmentsModel event = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        while (cursor.moveToNext()) {
            String userId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_USER_ID));
            String eventId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_EVENT_ID));
            Integer id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));

            event  = new EventAttachmentsModel(id, userId, eventId);
            attachments.add(event);
        }

        cursor.close();

        return attachments;
    }

    /**
     * The eventId argument is copied into each result; user ids and keys come from the rows.
     */
    public static List<EventAttachmentsModel> getForEvent(String eventId) {
        List<EventAttachmentsModel> attachments = new ArrayList<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();
        EventAttachmentsModel event = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " +COLUMN_NAME_EVENT_ID+ " = ?", new String[]{String.valueOf(eventId)});

        while (cursor.moveToNext()) {
            String userId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_USER_ID));
            Integer id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));

            event  = new EventAttachmentsModel(id, userId, eventId);
            attachments.add(event);
        }

        cursor.close();

        return attachments;
    }

    /**
     * One user id per matching row, so a pair stored twice lists its user twice.
     */
    public static List<String> getUserIdsForEvent(String eventId) {
        List<String> attachments = new ArrayList<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();
        String userId = null;
        Cursor cursor = db.rawQuery("SELECT "+COLUMN_NAME_USER_ID+" FROM " + TABLE_NAME + " where " +COLUMN_NAME_EVENT_ID+ " = ?", new String[]{String.valueOf(eventId)});

        while (cursor.moveToNext()) {
            userId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_USER_ID));
            attachments.add(userId);
        }

        cursor.close();

        return attachments;
    }

    /**
     * Works like getForEvent with the roles swapped: userId is copied in and event ids are read
     * from the rows.
     */
    public static List<EventAttachmentsModel> getForUser(String userId) {
        List<EventAttachmentsModel> attachments = new ArrayList<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();
        EventAttachmentsModel event = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " +COLUMN_NAME_USER_ID+ " = ?", new String[]{String.valueOf(userId)});

        while (cursor.moveToNext()) {
            String eventId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_EVENT_ID));
            Integer id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));

            event  = new EventAttachmentsModel(id, userId, eventId);
            attachments.add(event);
        }

        cursor.close();

        return attachments;
    }

    /**
     * One event id per matching row, with repeats kept as in getUserIdsForEvent.
     */
    public static List<String> getEventIdsForUser(String userId) {
        List<String> attachments = new ArrayList<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();
        String eventId = null;
        Cursor cursor = db.rawQuery("SELECT "+COLUMN_NAME_EVENT_ID+" FROM " + TABLE_NAME + " where " +COLUMN_NAME_USER_ID+ " = ?", new String[]{String.valueOf(userId)});

        while (cursor.moveToNext()) {
            eventId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_EVENT_ID));
            attachments.add(eventId);
        }

        cursor.close();

        return attachments;
    }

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

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
