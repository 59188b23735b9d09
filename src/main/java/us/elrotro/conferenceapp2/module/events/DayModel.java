/*
 * Maps one row of the SQLite day table to a Java object that Gson can also fill from JSON, and
 * holds the table's schema strings and its reads and writes as static helpers. Each helper takes
 * the shared handle from Database.getInstance().getDatabase() and opens no transaction of its own.
 * Writes go in through create as an upsert; compare and update work together to write only the
 * fields that differ. Readers build fresh DayModel objects from cursors, and getAllWithEvents
 * joins the event table so each day comes back with its events attached.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

public class DayModel {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("component_id")
    private String moduleId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Not exposed and not a column: set only by the second constructor, setEvents or
     * getAllWithEvents, and while null getEvents falls back to EventModel.getForDay.
     */
    private List<EventModel> events;

    /**
     * Leaves events null; every cursor-based reader below uses this form.
     */
    public DayModel(String id, String moduleId, String name, String date, long timestamp) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.date = date;
        this.timestamp = timestamp;
    }

    public DayModel(String id, String moduleId, String name, String date, long timestamp, List<EventModel> events) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.date = date;
        this.timestamp = timestamp;
        this.events = events;
    }

    public static final String TABLE_NAME = "day";
    public static final String TABLE_NAME_RECALL = "day.";
    /**
     * Prefix for the column aliases in getAllWithEvents, so day columns come back as day__id,
     * day_name and so on and do not clash with the event columns of the same name.
     */
    public static final String TABLE_NAME_PREFIX = "day_";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";

    /**
     * _id is a text primary key, which is what lets create's CONFLICT_REPLACE swap out a whole row
     * sharing the same id.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_MODULE_ID + " TEXT," +
                    COLUMN_NAME_DATE + " TEXT," +
                    COLUMN_NAME_NAME + " TEXT," +
                    COLUMN_NAME_TIMESTAMP + " TEXT," +
                    "FOREIGN KEY(" + COLUMN_NAME_MODULE_ID + ") REFERENCES module(_id)" +
                    ")";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Inserts or wholly replaces the row whose _id is eventId, then reads it back through get, so
     * the result is what the table now holds, or null if no row can be read.
     */
    public static DayModel create(String eventId, String moduleId, String name, String date, long timestamp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, eventId);
        contentValues.put(COLUMN_NAME_MODULE_ID, moduleId);
        contentValues.put(COLUMN_NAME_NAME, name);
        contentValues.put(COLUMN_NAME_DATE, date);
        contentValues.put(COLUMN_NAME_TIMESTAMP, timestamp);

        SQLiteDatabase db = Database.getInstance().getDatabase();
        db.insertWithOnConflict(
                TABLE_NAME,
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_REPLACE
        );
        return DayModel.get(eventId);
    }

    /**
     * Same upsert, but every string field, the id included, goes through JSONParser.parseItem
     * first and the read-back uses that parsed id; the timestamp is stored as given.
     */
    public static DayModel create(DayModel event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, JSONParser.parseItem(event.getId()));
        contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(event.getModuleId()));
        contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(event.getName()));
        contentValues.put(COLUMN_NAME_DATE, JSONParser.parseItem(event.getDate()));
        contentValues.put(COLUMN_NAME_TIMESTAMP, event.getTimestamp());

        SQLiteDatabase db = Database.getInstance().getDatabase();
        db.insertWithOnConflict(
                TABLE_NAME,
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_REPLACE
        );
        return DayModel.get(JSONParser.parseItem(event.getId()));
    }

    /**
     * True when a row with that _id was removed; as _id is the primary key, that is at most one
     * row.
     */
    public static Boolean delete(String id) {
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
     * Compares against the other day's parsed values, ignoring ids; this instance's fields are
     * used as stored, so a null moduleId, name or date here throws NullPointerException. Returns
     * true exactly when update would have nothing to write.
     */
    public boolean compare(DayModel event) {
        if(!this.moduleId.equals(JSONParser.parseItem(event.getModuleId()))) return false;
        if(!this.name.equals(JSONParser.parseItem(event.getName()))) return false;
        if(!this.date.equals(JSONParser.parseItem(event.getDate()))) return false;
        if(this.timestamp != event.getTimestamp()) return false;

        return true;
    }

    /**
     * Puts only columns whose parsed incoming value differs from this instance, and targets the
     * row with the other day's parsed id, not this.id. When all four match, the values are empty
     * and SQLiteDatabase.update throws IllegalArgumentException, which is the case where compare
     * returns true.
     */
    public Boolean update(DayModel event) {
        ContentValues contentValues = new ContentValues();
        if(!moduleId.equals(JSONParser.parseItem(event.getModuleId()))) contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(event.getModuleId()));
        if(!name.equals(JSONParser.parseItem(event.getName()))) contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(event.getName()));
        if(!date.equals(JSONParser.parseItem(event.getDate()))) contentValues.put(COLUMN_NAME_DATE, JSONParser.parseItem(event.getDate()));
        if(timestamp != event.getTimestamp()) contentValues.put(COLUMN_NAME_TIMESTAMP, event.getTimestamp());

        SQLiteDatabase db = Database.getInstance().getDatabase();
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(JSONParser.parseItem(event.getId()))};
        int affectedRows = db.update(
                TABLE_NAME,
                contentValues,
                selection,
                selectionArgs
        );
        return affectedRows > 0;
    }

    /**
     * Binds each id as its own ? argument, so "'a', 'b'" becomes _id IN (?,?) with arguments a and
     * b. Null or blank input gives _id IN (), which SQLite takes as an empty list matching
     * nothing, so the result is false.
     */
    public static Boolean clear(String ids) {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        String[] selectionArgs = splitIds(ids);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < selectionArgs.length; i++) {
            if (i > 0) placeholders.append(",");
            placeholders.append("?");
        }
        String selection = COLUMN_NAME_ID + " IN (" + placeholders + ")";
        int affectedRows = db.delete(
                TABLE_NAME,
                selection,
                selectionArgs
        );
        return affectedRows > 0;
    }

    /**
     * Splits on every comma before looking at quotes, so a quoted id cannot hold a comma. Each
     * piece is trimmed and, if wrapped in matching quotes, unwrapped with doubled quotes
     * collapsed: 'x', 'it''s', "y" gives x, it's, y. String.split keeps inner empty pieces but
     * drops trailing ones, so a,,b gives a, empty, b.
     */
    private static String[] splitIds(String ids) {
        if (ids == null || ids.trim().isEmpty()) return new String[0];
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1).replace("''", "'");
            } else if (part.length() >= 2 && part.startsWith("\"") && part.endsWith("\"")) {
                part = part.substring(1, part.length() - 1).replace("\"\"", "\"");
            }
            parts[i] = part;
        }
        return parts;
    }

    /**
     * Rewrites the row with this object's id from its current fields; false when no such row
     * exists, as it never inserts.
     */
    public Boolean save() {
        ContentValues newEvent = new ContentValues();
        newEvent.put(COLUMN_NAME_MODULE_ID, this.moduleId);
        newEvent.put(COLUMN_NAME_NAME, this.name);
        newEvent.put(COLUMN_NAME_DATE, this.date);
        newEvent.put(COLUMN_NAME_TIMESTAMP, this.timestamp);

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
     * Null when no row matches; the id argument is put into the object rather than read back.
     */
    public static DayModel get(String id) {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        DayModel event = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " +COLUMN_NAME_ID+ " = ?", new String[]{id});

        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_NAME));
            String date = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_DATE));
            long timestamp = cursor.getLong(cursor.getColumnIndex(
                    COLUMN_NAME_TIMESTAMP));

            event  = new DayModel(id, moduleId, name, date, timestamp);
        }

        cursor.close();

        return event;
    }

    /**
     * Every day, ordered by the timestamp column ascending, each with events left null.
     */
    public static List<DayModel> getAll() {
        List<DayModel> events = new ArrayList<>();
        SQLiteDatabase db = Database.getInstance().getDatabase();
        DayModel event = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY "+COLUMN_NAME_TIMESTAMP+" ASC", null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_NAME));
            String date = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_DATE));
            long timestamp = cursor.getLong(cursor.getColumnIndex(
                    COLUMN_NAME_TIMESTAMP));

            event  = new DayModel(id, moduleId, name, date, timestamp);
            events.add(event);
        }

        cursor.close();

        return events;
    }

    /**
     * Keys are the unique _id values, one entry per row; a HashMap keeps no order, so the query's
     * ORDER BY does not carry into iteration.
     */
    public static HashMap<String, DayModel> getAllAsMap() {
        HashMap<String, DayModel> events = new HashMap<String, DayModel>();
        SQLiteDatabase db = Database.getInstance().getDatabase();
        DayModel event = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY "+COLUMN_NAME_TIMESTAMP+" ASC", null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_NAME));
            String date = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_DATE));
            long timestamp = cursor.getLong(cursor.getColumnIndex(
                    COLUMN_NAME_TIMESTAMP));

            event  = new DayModel(id, moduleId, name, date, timestamp);
            events.put(id, event);
        }

        cursor.close();

        return events;
    }

    /**
     * The moduleId argument, not the column, is placed into each object.
     */
    public static List<DayModel> getByModuleId(String moduleId) {
        List<DayModel> events = new ArrayList<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();
        DayModel event = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " +COLUMN_NAME_MODULE_ID+ " = ? ORDER BY "+COLUMN_NAME_TIMESTAMP+" ASC", new String[]{moduleId});

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_NAME));
            String date = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_DATE));
            long timestamp = cursor.getLong(cursor.getColumnIndex(
                    COLUMN_NAME_TIMESTAMP));

            event  = new DayModel(id, moduleId, name, date, timestamp);
            events.add(event);
        }

        cursor.close();

        return events;
    }

    /**
     * One LEFT OUTER JOIN yields a row per day and matching event, or one row with null event
     * columns for a day without events. Consecutive rows are grouped by day id: a change of id
     * closes the current day, and the last row closes the final one. An empty result gives an
     * empty list.
     */
    public static List<DayModel> getAllWithEvents(String moduleId) {
        List<EventModel> events = new ArrayList<>();

        List<DayModel> days = new ArrayList<>();
        DayModel day = null;
        SQLiteDatabase db = Database.getInstance().getDatabase();
        String query = "SELECT "+
                TABLE_NAME+"."+COLUMN_NAME_ID+" AS "+TABLE_NAME_PREFIX+COLUMN_NAME_ID+", "+
                TABLE_NAME+"."+COLUMN_NAME_DATE+" AS "+TABLE_NAME_PREFIX+COLUMN_NAME_DATE+", "+
                TABLE_NAME+"."+COLUMN_NAME_NAME+" AS "+TABLE_NAME_PREFIX+COLUMN_NAME_NAME+", "+
                TABLE_NAME+"."+COLUMN_NAME_TIMESTAMP+" AS "+TABLE_NAME_PREFIX+COLUMN_NAME_TIMESTAMP+", "+
                "event."+COLUMN_NAME_ID+" AS event_"+COLUMN_NAME_ID+", "+
                "event."+COLUMN_NAME_NAME+" AS event_"+COLUMN_NAME_NAME+
                " FROM " + TABLE_NAME +
                " LEFT OUTER JOIN event ON " +TABLE_NAME+"."+COLUMN_NAME_ID+" = event.day_id"+
                " WHERE day."+COLUMN_NAME_MODULE_ID+" = ?"+
                " ORDER BY "+TABLE_NAME+"."+COLUMN_NAME_TIMESTAMP+" ASC";
        Cursor cursor = db.rawQuery(query, new String[]{moduleId});
        while (cursor.moveToNext()) {
            String eventId = cursor.getString(cursor.getColumnIndex(
                    "event_"+COLUMN_NAME_ID));
            String eventName = cursor.getString(cursor.getColumnIndex(
                    "event_"+COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(
                    TABLE_NAME_PREFIX+COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(
                    TABLE_NAME_PREFIX+COLUMN_NAME_NAME));
            String date = cursor.getString(cursor.getColumnIndex(
                    TABLE_NAME_PREFIX+COLUMN_NAME_DATE));
            long timestamp = cursor.getLong(cursor.getColumnIndex(
                    TABLE_NAME_PREFIX+COLUMN_NAME_TIMESTAMP));

            // Built for every row but added only when the joined event id is non-empty, so a day
            // without events ends with an empty list. Only the event id and name, the module id
            // and the day id come from the query.
            EventModel event  = new EventModel(eventId, moduleId, "", "", eventName, "", 0, 0,
                    "", "", id, "", "", "", "");
            DayModel newDay  = new DayModel(id, moduleId, name, date, timestamp);

            // Trace for rows (d1,e1), (d1,e2), (d2,none): row one starts d1 with [e1]; row two
            // adds e2; row three has a new id, so d1 gets [e1,e2] and is added, a fresh list
            // starts empty and d2 becomes current; being last, d2 closes with [].
            if(day == null) {
                day = newDay;
                if(eventId != null && !eventId.equals("")) events.add(event);
            } else if(!day.getId().equals(newDay.getId())) {
                day.setEvents(events);
                events = new ArrayList<>();
                if(eventId != null && !eventId.equals("")) events.add(event);
                days.add(day);
                day = newDay;
            } else if(eventId != null && !eventId.equals("")) {
                events.add(event);
            }

            // Runs after the branches so the final day, which no later id change would close, is
            // still added; with a single row this starts and closes the same day.
            if(cursor.isLast()) {
                day.setEvents(events);
                days.add(day);
            }
        }

        cursor.close();

        return days;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setEvents(List<EventModel> events) {
        this.events = events;
    }

    /**
     * Returns the set list even when empty; otherwise it calls EventModel.getForDay on every call
     * and keeps nothing.
     */
    public List<EventModel> getEvents() {
        if(events != null) {
            return this.events;
        } else {
            return EventModel.getForDay(this.id, this.moduleId);
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setId(String id) {
        this.id = id;
    }
}
