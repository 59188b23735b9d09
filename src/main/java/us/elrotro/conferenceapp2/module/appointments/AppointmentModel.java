/*
 * Keeps appointment requests between two users in a SQLite table whose columns mirror the JSON
 * fields Gson maps onto this class, with every value, ids and timestamps included, held as text.
 * create upserts a row through the shared Database instance and then reads it back with get. The
 * list queries filter by sender, recipient or accepted status and rebuild one model per cursor
 * row. Related users and the venue are resolved on demand by passing the stored ids to
 * UserModel.get and AppointmentVenueModel.get.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.module.networking.UserModel;

public class AppointmentModel {
    /**
     * These names are shared by SQL_CREATE_TABLE and every cursor lookup below, so a rename here
     * changes the schema and the reads together, while a table already created on a device keeps
     * its old columns.
     */
    public static final String TABLE_NAME = "appointment";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_MESSAGE = "message";
    public static final String COLUMN_NAME_SOURCE_USER_ID = "source_user_id";
    public static final String COLUMN_NAME_TARGET_USER_ID = "target_user_id";
    public static final String COLUMN_NAME_CREATED_AT = "created_at";
    public static final String COLUMN_NAME_UPDATED_AT = "updated_at";
    public static final String COLUMN_NAME_COMPONENT_ID = "component_id";
    public static final String COLUMN_NAME_ONE_DAY_REMINDER = "one_day_reminder";
    public static final String COLUMN_NAME_ONE_HOUR_REMINDER = "one_hour_reminder";
    public static final String COLUMN_NAME_APPOINTMENT_VENUES = "appointment_venues";
    /**
     * Every column, the id included, is TEXT, and IF NOT EXISTS lets this run on each open without
     * error. Because created_at is text, the ORDER BY clauses below sort it as strings, so
     * newest-first order matches time order only when timestamps share one fixed-width format.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, " + COLUMN_NAME_STATUS + " TEXT," + COLUMN_NAME_MESSAGE + " TEXT," + COLUMN_NAME_SOURCE_USER_ID + " TEXT," + COLUMN_NAME_TARGET_USER_ID + " TEXT," + COLUMN_NAME_CREATED_AT + " TEXT," + COLUMN_NAME_UPDATED_AT + " TEXT," + COLUMN_NAME_COMPONENT_ID + " TEXT," + COLUMN_NAME_ONE_DAY_REMINDER + " TEXT," + COLUMN_NAME_ONE_HOUR_REMINDER + " TEXT," + COLUMN_NAME_APPOINTMENT_VENUES + " TEXT)";
    /**
     * IF EXISTS keeps the drop from failing when the table was never created.
     */
    public static final String SQL_DETELE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * SerializedName ties each field to its JSON key, and Expose includes it when Gson is built to
     * honour only exposed fields; the keys match the column names above.
     */
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * status is matched against the literal accepted in getAllMeetings.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("source_user_id")
    @Expose
    private String sourceUserId;
    @SerializedName("target_user_id")
    @Expose
    private String targetUserId;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("component_id")
    @Expose
    private String componentId;
    @SerializedName("one_day_reminder")
    @Expose
    private String oneDayReminder;
    @SerializedName("one_hour_reminder")
    @Expose
    private String oneHourReminder;
    /**
     * Holds the single value passed to AppointmentVenueModel.get to load the venue.
     */
    @SerializedName("appointment_venues")
    @Expose
    private String appointmentVenues;

    /**
     * Only assigns fields and never touches the database, so the query methods use it to rebuild
     * models from cursor rows.
     */
    public AppointmentModel(String id, String status, String message, String sourceUserId, String targetUserId, String createdAt, String updatedAt, String componentId, String oneDayReminder, String oneHourReminder, String appointmentVenues) {
        this.id = id;
        this.status = status;
        this.message = message;
        this.sourceUserId = sourceUserId;
        this.targetUserId = targetUserId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.componentId = componentId;
        this.oneDayReminder = oneDayReminder;
        this.oneHourReminder = oneHourReminder;
        this.appointmentVenues = appointmentVenues;
    }

    /**
     * Upserts a row and returns it as stored: CONFLICT_REPLACE makes SQLite delete any row with
     * the same id and insert this one, so every column is overwritten rather than merged, and a
     * field passed as null becomes NULL instead of keeping its old value.
     */
    public static AppointmentModel create(String id, String status, String message, String sourceUserId, String targetUserId, String createdAt, String updatedAt, String componentId, String oneDayReminder, String oneHourReminder, String appointmentVenues) {

        ContentValues values = new ContentValues();
        // ContentValues keys are the column names, so each value lands in its matching column.
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_STATUS, status);
        values.put(COLUMN_NAME_MESSAGE, message);
        values.put(COLUMN_NAME_SOURCE_USER_ID, sourceUserId);
        values.put(COLUMN_NAME_TARGET_USER_ID, targetUserId);
        values.put(COLUMN_NAME_CREATED_AT, createdAt);
        values.put(COLUMN_NAME_UPDATED_AT, updatedAt);
        values.put(COLUMN_NAME_COMPONENT_ID, componentId);
        values.put(COLUMN_NAME_ONE_DAY_REMINDER, oneDayReminder);
        values.put(COLUMN_NAME_ONE_HOUR_REMINDER, oneHourReminder);
        values.put(COLUMN_NAME_APPOINTMENT_VENUES, appointmentVenues);
        // The returned row id is not checked; the get call below reads the table back, so a failed
        // insert with no earlier row for this id yields null.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);
    }

    /**
     * Looks up one appointment by id and returns null when no row matches.
     */
    public static AppointmentModel get(String id) {
        // The id is bound to the ? placeholder, so it is compared as a value and not parsed as
        // SQL.
        String rawQuery = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = new String[]{id};
        // Stays null unless the loop below finds a row.
        AppointmentModel user = null;
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(rawQuery, selectionArgs);
        // With id as primary key at most one row matches, so the loop runs zero or one time; the
        // id argument is reused instead of being read from the row.
        while (cursor.moveToNext()){
            // Columns are looked up by name, so their order in the table does not matter.
            String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
            String message = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE));
            String sourceUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SOURCE_USER_ID));
            String targetUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TARGET_USER_ID));
            String createdAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
            String updatedAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UPDATED_AT));
            String componentId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPONENT_ID));
            String oneDayReminder = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ONE_DAY_REMINDER));
            String oneHourReminder = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ONE_HOUR_REMINDER));
            String appointmentVenues = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APPOINTMENT_VENUES));
            user = new AppointmentModel(id, status, message, sourceUserId, targetUserId, createdAt, updatedAt, componentId, oneDayReminder, oneHourReminder, appointmentVenues);
        }
        cursor.close();
        return user;
    }

    /**
     * Returns every stored appointment in whatever order SQLite yields, as no ORDER BY is given;
     * an empty table gives an empty list, never null.
     */
    public static List<AppointmentModel> getAll() {
        List<AppointmentModel> users = new ArrayList<>();
        String rawQuery = "SELECT * FROM " + TABLE_NAME;

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(rawQuery, null);
        // Each pass builds a new model from the current row, so the list holds one model per row
        // in cursor order.
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
            String message = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE));
            String sourceUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SOURCE_USER_ID));
            String targetUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TARGET_USER_ID));
            String createdAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
            String updatedAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UPDATED_AT));
            String componentId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPONENT_ID));
            String oneDayReminder = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ONE_DAY_REMINDER));
            String oneHourReminder = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ONE_HOUR_REMINDER));
            String appointmentVenues = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APPOINTMENT_VENUES));
            AppointmentModel appointment = new AppointmentModel(id, status, message, sourceUserId, targetUserId, createdAt, updatedAt, componentId, oneDayReminder, oneHourReminder, appointmentVenues);
            users.add(appointment);
        }
        cursor.close();
        return users;
    }

    /**
     * Returns appointments whose source_user_id equals id, newest created_at first; e.g. rows with
     * created_at "10" and "09" come back in that order, and an unknown id gives an empty list.
     */
    public static List<AppointmentModel> getAllSentByMe(String id) {
        List<AppointmentModel> users = new ArrayList<>();
        // Filtering and sorting happen in SQL, so the loop below only copies rows.
        String rawQuery = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_SOURCE_USER_ID + " = ?" + " ORDER BY " + COLUMN_NAME_CREATED_AT + " DESC";
        String[] selectionArgs = new String[]{id};

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(rawQuery, selectionArgs);
        while (cursor.moveToNext()) {
            String appointmentId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
            String message = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE));
            String sourceUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SOURCE_USER_ID));
            String targetUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TARGET_USER_ID));
            String createdAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
            String updatedAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UPDATED_AT));
            String componentId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPONENT_ID));
            String oneDayReminder = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ONE_DAY_REMINDER));
            String oneHourReminder = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ONE_HOUR_REMINDER));
            String appointmentVenues = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APPOINTMENT_VENUES));
            AppointmentModel appointment = new AppointmentModel(appointmentId, status, message, sourceUserId, targetUserId, createdAt, updatedAt, componentId, oneDayReminder, oneHourReminder, appointmentVenues);
            users.add(appointment);
        }
        cursor.close();
        return users;
    }

    /**
     * Same as getAllSentByMe but filters on target_user_id, so it returns the requests the given
     * user received.
     */
    public static List<AppointmentModel> getAllSentToMe(String id) {
        List<AppointmentModel> users = new ArrayList<>();
        String rawQuery = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_TARGET_USER_ID + " = ?" + " ORDER BY " + COLUMN_NAME_CREATED_AT + " DESC";
        String[] selectionArgs = new String[]{id};

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(rawQuery, selectionArgs);
        while (cursor.moveToNext()) {
            String appointmentId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
            String message = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE));
            String sourceUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SOURCE_USER_ID));
            String targetUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TARGET_USER_ID));
            String createdAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
            String updatedAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UPDATED_AT));
            String componentId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPONENT_ID));
            String oneDayReminder = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ONE_DAY_REMINDER));
            String oneHourReminder = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ONE_HOUR_REMINDER));
            String appointmentVenues = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APPOINTMENT_VENUES));
            AppointmentModel appointment = new AppointmentModel(appointmentId, status, message, sourceUserId, targetUserId, createdAt, updatedAt, componentId, oneDayReminder, oneHourReminder, appointmentVenues);
            users.add(appointment);
        }
        cursor.close();
        return users;
    }

    /**
     * Returns appointments whose status is accepted, regardless of which user sent or received
     * them, newest created_at first.
     */
    public static List<AppointmentModel> getAllMeetings() {
        List<AppointmentModel> users = new ArrayList<>();
        String rawQuery = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_STATUS + " = ?" + " ORDER BY " + COLUMN_NAME_CREATED_AT + " DESC";
        // SQLite compares text case-sensitively by default, so only the exact lowercase string
        // accepted matches; a row stored as Accepted would be left out.
        String[] selectionArgs = new String[]{"accepted"};

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(rawQuery, selectionArgs);
        while (cursor.moveToNext()) {
            String appointmentId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
            String message = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE));
            String sourceUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SOURCE_USER_ID));
            String targetUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TARGET_USER_ID));
            String createdAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
            String updatedAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UPDATED_AT));
            String componentId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPONENT_ID));
            String oneDayReminder = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ONE_DAY_REMINDER));
            String oneHourReminder = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ONE_HOUR_REMINDER));
            String appointmentVenues = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APPOINTMENT_VENUES));
            AppointmentModel appointment = new AppointmentModel(appointmentId, status, message, sourceUserId, targetUserId, createdAt, updatedAt, componentId, oneDayReminder, oneHourReminder, appointmentVenues);
            users.add(appointment);
        }
        cursor.close();
        return users;
    }

    /**
     * Resolves the sender through UserModel.get on each call with no caching, so the result
     * follows later changes in that store.
     */
    public UserModel getSourceUser() {
        return UserModel.get(sourceUserId);
    }

    /**
     * Same lookup for the recipient, using targetUserId.
     */
    public UserModel getTargerUser() {
        return UserModel.get(targetUserId);
    }

    /**
     * Loads the venue by the stored appointmentVenues value on each call.
     */
    public AppointmentVenueModel getAppointmentVenue() {
        return AppointmentVenueModel.get(appointmentVenues);
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getId(){return id;}
}
