/*
 * Stores push notification records in one SQLite table through the shared Database instance, which
 * must be set up before any method here runs. Static methods insert, update, delete and query
 * rows, and the query methods build NotificationModel objects from cursor rows. The instance
 * method save writes an object's fields back to its row. Rows are matched by the autoincrement
 * _id, or by notification_id, type or action, none of which the schema makes unique.
 */
package us.elrotro.conferenceapp2.notifications.push;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * Each instance mirrors one row: id is the table's _id, and notificationId is a separate value
 * supplied by callers.
 */
public class NotificationModel {
    public static final String TABLE_NAME = "notofication";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_NOTIFICATION_ID = "notification_id";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_ACTION = "action";
    public static final String COLUMN_NAME_CONTENT = "content";

    /**
     * IF NOT EXISTS lets this run on a database that already has the table, without error and with
     * existing rows left untouched.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME_NOTIFICATION_ID + " INTEGER," +
                    COLUMN_NAME_TYPE + " TEXT," +
                    COLUMN_NAME_ACTION + " TEXT," +
                    COLUMN_NAME_CONTENT + " TEXT" +")";

    /**
     * Drops the table with all its rows; running SQL_CREATE_TABLE afterwards gives an empty table.
     */
    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Row key read from _id; save locates the row by this value.
     */
    private int id;
    private int notificationId;
    private String type;
    private String action;
    private String content;

    public NotificationModel(
            final int id,
            final int notificationId,
            final String type,
            final String action,
            final String content
    ) {
        this.id = id;
        this.notificationId = notificationId;
        this.type = type;
        this.action = action;
        this.content = content;
    }

    /**
     * Inserts without checking for an existing notification_id and then reads back through get.
     * The result is the last row the query yields for that notification_id, or null when none
     * matches.
     */
    @Nullable
    public static NotificationModel create(
            int notificationId,
            final String type,
            final String action,
            final String content
    ) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_NOTIFICATION_ID, notificationId);
        values.put(COLUMN_NAME_TYPE, type);
        values.put(COLUMN_NAME_ACTION, action);
        values.put(COLUMN_NAME_CONTENT, content);

        Database.getInstance().getDatabase().insert(TABLE_NAME, null, values);

        return get(notificationId);
    }

    /**
     * Overwrites all four data columns of the row whose _id equals id. Returns false when no such
     * row exists, and never inserts.
     */
    public static boolean update(
            int id,
            int notificationId,
            String type,
            String action,
            String content
    ) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_NOTIFICATION_ID, notificationId);
        values.put(COLUMN_NAME_TYPE, type);
        values.put(COLUMN_NAME_ACTION, action);
        values.put(COLUMN_NAME_CONTENT, content);

        String where = COLUMN_NAME_ID + " = ?";
        String[] whereArgs = { String.valueOf(id) };

        int rowsAffected = Database.getInstance().getDatabase().update(TABLE_NAME, values, where, whereArgs);

        return (rowsAffected > 0) ? true : false;
    }

    /**
     * Removes every row with this notification_id, not a single row by _id. Returns true when at
     * least one row was deleted.
     */
    public static Boolean delete (
            @NonNull Integer notificationId
     ) {

        String where = COLUMN_NAME_NOTIFICATION_ID + " = ?";
        String[] whereArgs = { String.valueOf(notificationId) };

        int deletedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, where, whereArgs);

        return (deletedRows > 0) ? true : false;
    }

    /**
     * Deletes all rows whose type matches exactly; deleteByAction does the same on the action
     * column.
     */
    public static Boolean deleteByType (
            @NonNull final String type
    ) {

        String where = COLUMN_NAME_TYPE + " = ?";
        String[] whereArgs = { type };

        int deletedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, where, whereArgs);

        return (deletedRows > 0) ? true : false;
    }

    public static Boolean deleteByAction (
            @NonNull final String action
    ) {

        String where = COLUMN_NAME_ACTION + " = ?";
        String[] whereArgs = { action };

        int deletedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, where, whereArgs);

        return (deletedRows > 0) ? true : false;
    }

    /**
     * A null where clause deletes every row, so an already empty table returns false.
     */
    public static Boolean deleteAll () {

        int deletedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, null, null);

        return (deletedRows > 0) ? true : false;
    }

    /**
     * Writes this object's fields to the row with its _id. Like update, it never inserts, so an id
     * that matches no row returns false and nothing is stored.
     */
    public Boolean save () {

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_NOTIFICATION_ID, this.notificationId);
        values.put(COLUMN_NAME_TYPE, this.type);
        values.put(COLUMN_NAME_ACTION, this.action);
        values.put(COLUMN_NAME_CONTENT, this.content);

        String where = COLUMN_NAME_ID + " = ?";
        String[] whereArgs = { String.valueOf(this.id) };

        int rowsAffected = Database.getInstance().getDatabase().update(TABLE_NAME, values, where, whereArgs);

        return (rowsAffected > 0) ? true : false;
    }

    public static NotificationModel get(
            final int notificationId
    ) {

        // The bound parameter is passed as text; the column's INTEGER affinity makes SQLite
        // compare it as a number.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
                "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_NOTIFICATION_ID + " = ?",
                new String[] { String.valueOf(notificationId) }
        );

        NotificationModel notificationModel = null;

        // Each matching row replaces the previous one, so the last row the cursor yields wins; no
        // match leaves null.
        while(cursor.moveToNext()) {
            Integer id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
            String content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
            String action = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACTION));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));

            notificationModel = new NotificationModel(id, notificationId, type, action, content);
        }
        cursor.close();

        return notificationModel;
    }

    public static List<NotificationModel> getByType(
            @NonNull final String type
    ) {

        // Returns an empty list, never null, when no row has this type.
        List<NotificationModel> models = new ArrayList<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
                "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_TYPE + " = ?",
                new String[] { type }
        );

        while(cursor.moveToNext()) {
            int notificationId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NOTIFICATION_ID));
            Integer id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
            String content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
            String action = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACTION));

            NotificationModel notificationModel = new NotificationModel(id, notificationId, type, action, content);

            models.add(notificationModel);
        }
        cursor.close();

        return models;
    }

    /**
     * Works like get but is keyed by action: the last matching row wins, and null means none
     * matched.
     */
    public static NotificationModel getByAction(
            @NonNull final String action
    ) {

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
                "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_ACTION + " = ?",
                new String[] { action }
        );

        NotificationModel notificationModel = null;

        while(cursor.moveToNext()) {
            int notificationId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NOTIFICATION_ID));
            Integer id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
            String content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));

            notificationModel = new NotificationModel(id, notificationId, type, action, content);
        }
        cursor.close();

        return notificationModel;
    }

    /**
     * Reads every row in the order the query yields them, and returns an empty list for an empty
     * table.
     */
    public static List<NotificationModel> getAll() {

        List<NotificationModel> models = new ArrayList<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
                "SELECT * FROM " + TABLE_NAME,
                null
        );

        while(cursor.moveToNext()) {
            int notificationId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NOTIFICATION_ID));
            Integer id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
            String content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
            String action = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACTION));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));

            NotificationModel notificationModel = new NotificationModel(id, notificationId, type, action, content);

            models.add(notificationModel);
        }
        cursor.close();

        return models;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing id makes later save calls target a different row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Changes only the in-memory value; save writes it to the row still found by id.
     */
    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
