/*
 * Maps one appointment venue between Gson-deserialized JSON, a SQLite table and display strings.
 * The static create writes a row through the shared Database connection, replacing any row with
 * the same _id, then reads it back with get, so callers receive what is actually stored. Instances
 * keep the raw timestamp string in date. getDateTime, getTime and getCalendar each reparse it on
 * demand, and getDateTime and getTime show the raw string when parsing fails. SQL_CREATE_TABLE and
 * SQL_DELETE_TABLE define the schema that create and get rely on.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import us.elrotro.conferenceapp2.database.Database;

public class AppointmentVenueModel {

    /**
     * Gson fills each field from the JSON key named in its SerializedName, and every value, ids
     * and timestamps included, is kept as a string.
     */
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("selected")
    private String selected;
    @Expose
    @SerializedName("room")
    private String room;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("appointment_id")
    private String appointmentId;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    public static final String TABLE_NAME = "appointment_venue";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_SELECTED = "selected";
    public static final String COLUMN_NAME_ROOM = "room";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_APPOINTMENT_ID = "appointment_id";
    public static final String COLUMN_NAME_CREATED_AT = "created_at";
    public static final String COLUMN_NAME_UPDATED_AT = "updated_at";

    /**
     * IF NOT EXISTS lets this statement run repeatedly without error. _id is the primary key, and
     * it is what the CONFLICT_REPLACE insert in create keys on.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY, " +
                    COLUMN_NAME_SELECTED + " TEXT," +
                    COLUMN_NAME_ROOM + " TEXT," +
                    COLUMN_NAME_DATE + " TEXT," +
                    COLUMN_NAME_APPOINTMENT_ID + " INTEGER," +
                    COLUMN_NAME_CREATED_AT + " TEXT," +
                    COLUMN_NAME_UPDATED_AT + " TEXT)";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public AppointmentVenueModel(String id, String selected, String room, String date, String appointmentId, String createdAt, String updatedAt) {
        this.id = id;
        this.selected = selected;
        this.room = room;
        this.date = date;
        this.appointmentId = appointmentId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Works as an upsert by id: because _id is the primary key, CONFLICT_REPLACE removes an
     * existing row with the same id before inserting. Calling this twice with one id therefore
     * leaves one row holding the second call's values. The result comes from get, so it is null if
     * no row with this id is stored.
     */
    public static AppointmentVenueModel create(String id, String selected, String room, String date, String appointmentId, String createdAt, String updatedAt) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_SELECTED, selected);
        values.put(COLUMN_NAME_ROOM, room);
        values.put(COLUMN_NAME_DATE, date);
        // appointmentId goes as a string into an INTEGER column; SQLite's type affinity stores
        // numeric text as an integer, and get reads it back with getString.
        values.put(COLUMN_NAME_APPOINTMENT_ID, appointmentId);
        values.put(COLUMN_NAME_CREATED_AT, createdAt);
        values.put(COLUMN_NAME_UPDATED_AT, updatedAt);
        SQLiteDatabase database = Database.getInstance().getDatabase();
        database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);
    }

    /**
     * Returns null when no row has this id. The loop keeps the last row it reads, but the primary
     * key allows at most one. The id argument, not the stored column, becomes the instance's id.
     */
    public static AppointmentVenueModel get(String id) {
        String selectedLocal = "";
        String roomLocal = "";
        String dateLocal = "";
        String appointmentIdLocal = "";
        String createdAtLocal = "";
        String updatedAtLocal = "";
        AppointmentVenueModel venue = null;
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?";
        SQLiteDatabase database = Database.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[] { id });

        while (cursor.moveToNext()) {
            selectedLocal = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SELECTED));
            roomLocal = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROOM));
            dateLocal = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DATE));
            appointmentIdLocal = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APPOINTMENT_ID));
            createdAtLocal = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
            updatedAtLocal = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UPDATED_AT));
            venue = new AppointmentVenueModel(id, selectedLocal, roomLocal, dateLocal, appointmentIdLocal, createdAtLocal, updatedAtLocal);
        }

        // The cursor is closed before returning so its resources are released, including when no
        // row matched.
        cursor.close();

        return venue;
    }

    public String getPlaceName() {
        return this.room;
    }

    /**
     * Formats as day.month.year, hours:minutes in the device's default time zone. For example, an
     * instant of 12:30 UTC shows as 14:30 on a device at UTC+2.
     */
    public String getDateTime() {
        return parseDate(date);
    }

    private String parseDate(String dateTime) {
        // Null or empty input is returned as is, so getDate is never reached with an empty string
        // from this path.
        if (dateTime == null || dateTime.isEmpty()) return dateTime;
        DateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        Date d = getDate();
        if (d != null) return outputFormat.format(d);
        else return dateTime;
    }

    /**
     * Shows only hours and minutes in the default time zone. When getDate returns null, the raw
     * stored string is shown instead.
     */
    public String getTime() {
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date d = getDate();
        if (d != null) return outputFormat.format(d);
        else return this.date;
    }

    /**
     * Parses in UTC and returns the formatter's own Calendar, which parse leaves holding the
     * parsed fields. A malformed date throws ParseException rather than returning null, which
     * keeps the NonNull contract.
     */
    @NonNull
    public Calendar getCalendar() throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        inputFormat.parse(this.date);
        return inputFormat.getCalendar();
    }

    public String getId() {
        return id;
    }

    /**
     * Strings ending in 'Z' go through Joda's ISO date-time parser; all others go through
     * SimpleDateFormat with a numeric offset suffix. A failure in either parser is printed and
     * yields null, which the callers turn into the raw string.
     */
    private Date getDate() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault());

        DateTimeFormatter format = ISODateTimeFormat.dateTime();
        try {
            if ((this.date.charAt(this.date.length() - 1)) == 'Z') {
                DateTime dateTime = format.parseDateTime(this.date);
                Date date = dateTime.toDate();
                return date;
            }

            return inputFormat.parse(this.date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
