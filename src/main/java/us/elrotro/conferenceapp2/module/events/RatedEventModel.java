/*
 * Stores one integer rating per event in a local SQLite table keyed by event id, reached through
 * the shared Database singleton. Static methods insert or replace, read, test and delete rows
 * directly. An instance holds one row's values, and save writes its rate back to the row with the
 * same event id.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import us.elrotro.conferenceapp2.database.Database;

public class RatedEventModel
{

    public static final String TABLE_NAME = "rated_event";

    public static final String COLUMN_NAME_EVENT_ID = "event_id";
    public static final String COLUMN_NAME_RATE = "rate";

    /**
     * event_id is the primary key, so the table holds at most one rate per event, and a second
     * insert for the same event conflicts with the first row.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_NAME_EVENT_ID + " TEXT PRIMARY KEY," + COLUMN_NAME_RATE + " INTEGER" + ")";
    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private String eventId;
    private Integer rate;

    private RatedEventModel(String id, int rate)
    {
        this.eventId = id;
        this.rate = rate;
    }

    /**
     * Inserts with CONFLICT_REPLACE, so rating an event that already has a rate replaces the old
     * row instead of failing. For example, rating event "e1" with 3 and then 5 leaves a single row
     * with rate 5. The returned model is read back from the table, so it is null if no row was
     * written.
     */
    public static RatedEventModel create(String id, String eventId, int rate)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_EVENT_ID, eventId);
        values.put(COLUMN_NAME_RATE, rate);

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return RatedEventModel.get(eventId);
    }

    public static Boolean delete (String eventId) {
        String selection = RatedEventModel.COLUMN_NAME_EVENT_ID + " = ?";
        String[] selectionArgs = { String.valueOf(eventId) };

        // The result is true only when at least one row matched the event id.
        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, selectionArgs) > 0;
    }

    /**
     * Updates only and never inserts, so for an event with no stored row it changes nothing and
     * returns false. Only the rate column is written, matched by this object's event id.
     */
    public Boolean save () {
        ContentValues values = new ContentValues();
        values.put(RatedEventModel.COLUMN_NAME_RATE, this.rate);

        String selection = RatedEventModel.COLUMN_NAME_EVENT_ID + " = ?";
        String[] selectionArgs = { String.valueOf(this.eventId) };

        return Database.getInstance().getDatabase().update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    public static RatedEventModel get(String eventId)
    {
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + RatedEventModel.TABLE_NAME + " where " + RatedEventModel.COLUMN_NAME_EVENT_ID + " = ?", new String[] { String.valueOf(eventId) });

        RatedEventModel event = null;

        // Because event_id is the primary key, the query returns zero or one row. With zero rows
        // the loop never runs and null is returned.
        while (c.moveToNext())
        {
            int rate = c.getInt(c.getColumnIndex(RatedEventModel.COLUMN_NAME_RATE));

            event = new RatedEventModel(eventId, rate);
        }

        c.close();

        return event;
    }

    public static Boolean exists (String eventId) {
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + RatedEventModel.TABLE_NAME + " where " + RatedEventModel.COLUMN_NAME_EVENT_ID + " = ?", new String[] { String.valueOf(eventId) });

        // getCount counts the matching rows, which by the primary key is 0 or 1.
        int repeatCount = c.getCount();

        c.close();

        return repeatCount > 0;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }
}
