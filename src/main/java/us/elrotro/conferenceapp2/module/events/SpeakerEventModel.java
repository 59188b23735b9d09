/*
 * Keeps the links between speakers and events in a local SQLite table. Each row holds one
 * speaker-event pair with a sort position and its own autoincrement key. Static methods insert
 * rows, delete them by key, by event or by a list of keys, and read them back as single models,
 * lists, a map, or bare id lists filtered by event or speaker. An instance mirrors one row:
 * compare and update check it against another model whose ids are passed through
 * JSONParser.parseItem, and save or update write changes back to the row matched by id. All access
 * goes through the shared Database singleton.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

public class SpeakerEventModel
{

    public static final String TABLE_NAME_RECALL = "speaker_event.";
    public static final String TABLE_NAME_PREFIX = "speaker_event_";
    public static final String TABLE_NAME = "speaker_event";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_SPEAKER_ID = "speaker_id";
    public static final String COLUMN_NAME_EVENT_ID = "event_id";
    public static final String COLUMN_NAME_SORT = "sort";

    /**
     * The foreign keys point to the _id columns of the speaker and event tables; SQLite enforces
     * them only when foreign key support is switched on for the connection. Nothing in the schema
     * stops the same speaker and event pair from being stored twice.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_NAME_SPEAKER_ID + " TEXT," + COLUMN_NAME_EVENT_ID + " TEXT," + COLUMN_NAME_SORT + " INTEGER," + "FOREIGN KEY(" + COLUMN_NAME_SPEAKER_ID + ") REFERENCES speaker(_id)," + "FOREIGN KEY(" + COLUMN_NAME_EVENT_ID + ") REFERENCES event(_id)" + ")";
    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Expose
    @SerializedName("id")
    private String speakerId;
    @Expose
    @SerializedName("event_id")
    private String eventId;
    @Expose
    @SerializedName("sort")
    private int sort;
    private Integer id;

    private SpeakerEventModel(Integer id, String speakerId, String eventId, int sort)
    {
        this.id = id;
        this.speakerId = speakerId;
        this.eventId = eventId;
        this.sort = sort;
    }

    /**
     * insert returns the new row's key, which is cast to int and used to read the row back. If the
     * insert fails it returns -1, which matches no AUTOINCREMENT key, so the result is null.
     */
    public static SpeakerEventModel create(String speakerId, String eventId, int sort)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_SPEAKER_ID, speakerId);
        values.put(COLUMN_NAME_EVENT_ID, eventId);
        values.put(COLUMN_NAME_SORT, sort);

        long lid = Database.getInstance().getDatabase().insert(TABLE_NAME, null, values);

        return SpeakerEventModel.get((int) lid);
    }

    /**
     * ids is placed into the SQL as a comma-separated list of row keys; for example, "3,8,9"
     * deletes rows 3, 8 and 9. Returns true if any row was removed.
     */
    public static Boolean clear (String ids) {
        String selection = SpeakerEventModel.COLUMN_NAME_ID + " IN (" + ids + ")";

        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, null) > 0;
    }

    /**
     * Removes every link for one event; returns false when the event had none.
     */
    public static Boolean deleteForEvent (String eventId) {
        String selection = SpeakerEventModel.COLUMN_NAME_EVENT_ID + " = ?";
        String[] selectionArgs = { eventId };

        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, selectionArgs) > 0;
    }

    public static Boolean delete(Integer id){
        String selection = SpeakerEventModel.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };

        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, selectionArgs) > 0;
    }

    /**
     * This model's speakerId and eventId must be non-null, since equals is called on them. The
     * other model's ids are passed through JSONParser.parseItem before comparing, while sort is
     * compared directly. The row key is not compared.
     */
    public boolean compare(SpeakerEventModel speakerEventModel){
        if(!speakerId.equals(JSONParser.parseItem(speakerEventModel.getSpeakerId()))) return false;
        if(!eventId.equals(JSONParser.parseItem(speakerEventModel.getEventId()))) return false;

        if(sort!=speakerEventModel.getSort())   return false;
        return true;
    }

    /**
     * Builds an update holding only the columns whose values differ from the other model, using
     * the same comparisons as compare. For example, if only sort differs, with 1 here and 2 there,
     * only sort = 2 is written. When nothing differs, no database call is made and false is
     * returned, the same result as when no row matched. This object's own fields are left
     * unchanged.
     */
    public Boolean update(SpeakerEventModel speakerEventModel)
    {
        ContentValues values = new ContentValues();
        if(!speakerId.equals(JSONParser.parseItem(speakerEventModel.getSpeakerId()))) values.put(SpeakerEventModel.COLUMN_NAME_SPEAKER_ID, JSONParser.parseItem(speakerEventModel.getSpeakerId()));
        if(!eventId.equals(JSONParser.parseItem(speakerEventModel.getEventId()))) values.put(SpeakerEventModel.COLUMN_NAME_EVENT_ID, JSONParser.parseItem(speakerEventModel.getEventId()));
        if(sort!=speakerEventModel.getSort())   values.put(SpeakerEventModel.COLUMN_NAME_SORT, speakerEventModel.getSort());

        String selection = SpeakerEventModel.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(this.id) };

        // Returning early matters because Android's SQLiteDatabase.update throws
        // IllegalArgumentException for empty ContentValues.
        if (values.size() == 0) return false;
        return Database.getInstance().getDatabase().update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    /**
     * Writes all three columns from this object to the row with its id and never inserts. With a
     * null id it matches no row and returns false.
     */
    public Boolean save()
    {
        ContentValues values = new ContentValues();
        values.put(SpeakerEventModel.COLUMN_NAME_SPEAKER_ID, this.speakerId);
        values.put(SpeakerEventModel.COLUMN_NAME_EVENT_ID, this.eventId);
        values.put(SpeakerEventModel.COLUMN_NAME_SORT, this.sort);

        String selection = SpeakerEventModel.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(this.id) };

        return Database.getInstance().getDatabase().update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    public static SpeakerEventModel get(Integer id)
    {
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + SpeakerEventModel.TABLE_NAME + " where " + SpeakerEventModel.COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(id) });

        SpeakerEventModel speakerEvent = null;

        // The key is the primary key, so at most one row matches; with none, null is returned.
        while (c.moveToNext())
        {

            String speaker_id = c.getString(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_SPEAKER_ID));
            String event_id = c.getString(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_EVENT_ID));
            int sort = c.getInt(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_SORT));

            speakerEvent = new SpeakerEventModel(id, speaker_id, event_id, sort);
        }

        c.close();

        return speakerEvent;
    }

    public static List<SpeakerEventModel> getAll()
    {
        List<SpeakerEventModel> speakerEvents = new ArrayList<>();

        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + SpeakerEventModel.TABLE_NAME, null);

        while (c.moveToNext()) {

            String speaker_id = c.getString(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_SPEAKER_ID));
            String event_id = c.getString(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_EVENT_ID));
            Integer id = c.getInt(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_ID));
            int sort = c.getInt(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_SORT));

            speakerEvents.add(new SpeakerEventModel(id, speaker_id, event_id, sort));
        }

        c.close();

        return speakerEvents;
    }

    /**
     * Keys the map by speaker id, so when one speaker is linked to several events, only the last
     * of that speaker's rows returned by the cursor is kept.
     */
    public static HashMap<String, SpeakerEventModel> getAllAsMap()
    {
        HashMap<String, SpeakerEventModel> speakerEvents = new HashMap<>();

        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + SpeakerEventModel.TABLE_NAME, null);

        while (c.moveToNext()) {

            String speaker_id = c.getString(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_SPEAKER_ID));
            String event_id = c.getString(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_EVENT_ID));
            Integer id = c.getInt(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_ID));
            int sort = c.getInt(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_SORT));

            speakerEvents.put(speaker_id, new SpeakerEventModel(id, speaker_id, event_id, sort));
        }

        c.close();

        return speakerEvents;
    }

    public static List<SpeakerEventModel> getForEvent(String eventId)
    {
        List<SpeakerEventModel> speakerEvents = new ArrayList<>();

        // Rows come back in no set order; getSpeakerIdsForEvent is the only method here that sorts
        // by the sort column.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + SpeakerEventModel.TABLE_NAME + " where " + SpeakerEventModel.COLUMN_NAME_EVENT_ID + " = ?", new String[] { String.valueOf(eventId) });

        while (c.moveToNext()) {

            String speaker_id = c.getString(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_SPEAKER_ID));
            Integer id = c.getInt(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_ID));
            int sort = c.getInt(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_SORT));

            // The eventId argument is used for each model, since every returned row matched it in
            // the WHERE clause.
            speakerEvents.add(new SpeakerEventModel(id, speaker_id, eventId, sort));
        }

        c.close();

        return speakerEvents;
    }

    public static List<String> getSpeakerIdsForEvent(String eventId)
    {
        List<String> speakers = new ArrayList<>();

        // Ordered by sort ascending; for example, rows (s1, sort 2) and (s2, sort 0) give the list
        // ["s2", "s1"].
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT " + SpeakerEventModel.COLUMN_NAME_SPEAKER_ID + " FROM " + SpeakerEventModel.TABLE_NAME + " where " + SpeakerEventModel.COLUMN_NAME_EVENT_ID + " = ? ORDER BY " + SpeakerEventModel.COLUMN_NAME_SORT + " ASC", new String[] { String.valueOf(eventId) });

        while (c.moveToNext()) {
            speakers.add(c.getString(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_SPEAKER_ID)));
        }

        c.close();

        return speakers;
    }

    public static List<SpeakerEventModel> getForSpeaker(String speakerId)
    {
        List<SpeakerEventModel> speakerEvents = new ArrayList<>();

        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + SpeakerEventModel.TABLE_NAME + " where " + SpeakerEventModel.COLUMN_NAME_SPEAKER_ID + " = ?", new String[] { String.valueOf(speakerId) });

        while (c.moveToNext()) {

            String event_id = c.getString(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_EVENT_ID));
            Integer id = c.getInt(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_ID));
            int sort = c.getInt(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_SORT));

            speakerEvents.add(new SpeakerEventModel(id, speakerId, event_id, sort));
        }

        c.close();

        return speakerEvents;
    }

    public static List<String> getEventIdsForSpeaker(String speakerId)
    {
        List<String> events = new ArrayList<>();

        // Unlike the speaker lookup for an event, this list is not ordered by sort.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT " + SpeakerEventModel.COLUMN_NAME_EVENT_ID + " FROM " + SpeakerEventModel.TABLE_NAME + " where " + SpeakerEventModel.COLUMN_NAME_SPEAKER_ID + " = ?", new String[] { String.valueOf(speakerId) });

        while (c.moveToNext()) {
            events.add(c.getString(c.getColumnIndex(SpeakerEventModel.COLUMN_NAME_EVENT_ID)));
        }

        c.close();

        return events;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
