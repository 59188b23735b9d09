/*
 * Maps agenda events between the server's JSON, the event table and the screens. The Gson
 * annotations tie the server's keys to fields; create passes text through JSONParser.parseItem and
 * upserts a row, and compare and update use the same parsing so a stored row can be checked
 * against a new download. Every read goes through query, which builds models from the table's
 * columns only, so attributes, eventSpeakers and the lazy place, path and speakers start empty on
 * loaded rows. Favourites, attachment subscriptions and the user's own vote live in other tables
 * and are looked up by this event's id on each call. List helpers group, count and trim
 * DayEventsObject lists.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.AttributeModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.module.speakers.SpeakerModel;
import us.elrotro.conferenceapp2.notifications.local.LocalNotificationManager;

/**
 * Core item representing a single event of the agenda in the database. Start and end are Unix
 * seconds kept as text. Favourites are stored under the main user's id, and reminders through
 * LocalNotificationManager.
 */
public class EventModel {

    public static final String TABLE_NAME = "event";
    /**
     * Table name with a trailing dot, used to qualify columns in the joins of getForSpeaker and
     * getMyFavoritesEvents, where the joined table has columns of its own.
     */
    public static final String TABLE_NAME_RECALL = TABLE_NAME + ".";

    /**
     * query looks up every column by these names, and create and toValues write the same names, so
     * each must match a column of the event table.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_START = "start";
    public static final String COLUMN_NAME_END = "end";
    public static final String COLUMN_NAME_START_TIME = "start_time";
    public static final String COLUMN_NAME_END_TIME = "end_time";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_NOTE = "note";
    public static final String COLUMN_NAME_CTA_TEXT = "cta_text";
    public static final String COLUMN_NAME_CTA_URL = "cta_url";
    public static final String COLUMN_NAME_RATE_SUM = "rate_sum";
    public static final String COLUMN_NAME_RATE_COUNT = "rate_count";
    public static final String COLUMN_NAME_PLACE_ID = "place_id";
    public static final String COLUMN_NAME_PATH_ID = "path_id";
    public static final String COLUMN_NAME_DAY_ID = "day_id";

    // JSON
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Several JSON keys differ from the fields and columns: component_id fills moduleId,
     * description fills note, rate_counter fills rateCount and room_id fills placeId.
     */
    @Expose
    @SerializedName("component_id")
    private String moduleId;
    /**
     * start and end are parsed with Long.parseLong and ordered with CAST AS INTEGER, so they must
     * hold whole seconds written as digits.
     */
    @Expose
    @SerializedName("start")
    private String start;
    @Expose
    @SerializedName("end")
    private String end;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String note;
    @Expose
    @SerializedName("rate_sum")
    private int rateSum;
    @Expose
    @SerializedName("rate_counter")
    private int rateCount;
    @Expose
    @SerializedName("room_id")
    private String placeId;
    @Expose
    @SerializedName("path_id")
    private String pathId;
    @Expose
    @SerializedName("day_id")
    private String dayId;
    /**
     * Kept apart from start and end; in this class only create, toValues, normalised and query
     * touch them.
     */
    @Expose
    @SerializedName("start_time")
    private String startTime;
    @Expose
    @SerializedName("end_time")
    private String endTime;
    @Expose
    @SerializedName("cta_text")
    private String ctaText;
    @Expose
    @SerializedName("cta_url")
    private String ctaUrl;
    /**
     * attributes and eventSpeakers exist only on models built from JSON: no constructor argument
     * or column carries them, so models returned by query give null for both.
     */
    @Expose
    @SerializedName("attributes")
    private List<AttributeModel> attributes;
    @Expose
    @SerializedName("speakers")
    private List<SpeakerEventModel> eventSpeakers;

    /**
     * Loaded on first use, or all at once by getCompleteEvent.
     */
    private PlaceModel place;
    private PathModel path;
    /**
     * Cached once the lookup returns a list, even an empty one, whereas place and path stay null
     * and are looked up again when missing.
     */
    private List<SpeakerModel> speakers;

    //=================================================
    // Constructor
    //=================================================
    public EventModel(String id, String moduleId, String start, String end, String name, String note, int rateSum, int rateCount,
                      String placeId, String pathId, String dayId, String startTime, String endTime, String ctaText, String ctaUrl) {
        // The parameter order puts startTime and endTime after dayId, unlike the column order;
        // query and normalised pass them in this order.
        this.id = id;
        this.moduleId = moduleId;
        this.start = start;
        this.end = end;
        this.name = name;
        this.note = note;
        this.rateSum = rateSum;
        this.rateCount = rateCount;
        this.placeId = placeId;
        this.pathId = pathId;
        this.dayId = dayId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.ctaText = ctaText;
        this.ctaUrl = ctaUrl;
    }

    //=================================================
    // Static Methods
    //=================================================

    /**
     * Text fields go through JSONParser.parseItem before storing. CONFLICT_REPLACE makes this an
     * upsert; the row is then read back.
     */
    public static EventModel create(EventModel model) {
        ContentValues values = new ContentValues();

        // The id is parsed like the other text fields, and the same parsed id is what the
        // read-back below looks up, so both use one key.
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(model.getId()));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(model.getModuleId()));
        values.put(COLUMN_NAME_START, JSONParser.parseItem(model.getStart()));
        values.put(COLUMN_NAME_END, JSONParser.parseItem(model.getEnd()));
        values.put(COLUMN_NAME_START_TIME, JSONParser.parseItem(model.startTime));
        values.put(COLUMN_NAME_END_TIME, JSONParser.parseItem(model.endTime));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(model.getName()));
        values.put(COLUMN_NAME_NOTE, JSONParser.parseItem(model.getNote()));
        values.put(COLUMN_NAME_CTA_TEXT, JSONParser.parseItem(model.getCtaText()));
        values.put(COLUMN_NAME_CTA_URL, JSONParser.parseItem(model.getCtaUrl()));
        // The two counters are ints and go in as given, without parseItem.
        values.put(COLUMN_NAME_RATE_SUM, model.rateSum);
        values.put(COLUMN_NAME_RATE_COUNT, model.getRateCount());
        values.put(COLUMN_NAME_PLACE_ID, JSONParser.parseItem(model.placeId));
        values.put(COLUMN_NAME_PATH_ID, JSONParser.parseItem(model.pathId));
        values.put(COLUMN_NAME_DAY_ID, JSONParser.parseItem(model.dayId));

        // With CONFLICT_REPLACE SQLite deletes any row that clashes on a unique or primary key and
        // inserts the new one, so a second create for the same id overwrites instead of failing.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The caller gets the row as read back, with parsed values and no cached place, path or
        // speakers; null when nothing is stored under that id.
        return EventModel.get(JSONParser.parseItem(model.getId()));
    }

    /**
     * Returns null when no row matches.
     */
    public static EventModel get(String id) {
        // The id is bound as a ? argument rather than spliced into the SQL text.
        List<EventModel> list = query("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The event with its place, path and speakers already loaded, or null.
     */
    public static EventModel getCompleteEvent(String id) {
        EventModel event = get(id);
        // The three getters are called only to fill their caches; the results are dropped here and
        // come back later from the same getters.
        if (event != null) {
            event.getPlace();
            event.getPath();
            event.getSpeakers();
        }
        return event;
    }

    public static HashMap<String, EventModel> getAllAsMap() {
        HashMap<String, EventModel> map = new HashMap<>();
        // Keyed by event id; if two rows shared an id, the one read last would replace the other.
        for (EventModel event : query("SELECT * FROM " + TABLE_NAME, null)) {
            map.put(event.getId(), event);
        }
        return map;
    }

    /**
     * The events of one day of an agenda module, in order of start time.
     */
    public static List<EventModel> getForDay(String dayId, String moduleId) {
        // start is text, so it is cast to an integer to sort by value: as text "900" would sort
        // after "1000". Events starting in the same second are then ordered by name.
        return query("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_DAY_ID + " = ? AND " + COLUMN_NAME_MODULE_ID + " = ?"
                + " ORDER BY CAST(" + COLUMN_NAME_START + " AS INTEGER), " + COLUMN_NAME_NAME, new String[]{dayId, moduleId});
    }

    /**
     * The events a speaker takes part in, in order of start time.
     */
    public static List<EventModel> getForSpeaker(String speakerId) {
        // The join yields one row per speaker_event link; GROUP BY on the event id folds several
        // links to the same event into one row. Unlike getForDay there is no tie-break on name.
        return query("SELECT " + TABLE_NAME + ".* FROM " + TABLE_NAME + " JOIN speaker_event ON speaker_event.event_id = " + TABLE_NAME_RECALL + COLUMN_NAME_ID
                + " where speaker_event.speaker_id = ? GROUP BY " + TABLE_NAME_RECALL + COLUMN_NAME_ID
                + " ORDER BY CAST(" + TABLE_NAME_RECALL + COLUMN_NAME_START + " AS INTEGER)", new String[]{speakerId});
    }

    /**
     * The main user's favourite events, in order of start time.
     */
    public static List<EventModel> getMyFavoritesEvents() {
        String userId = MainUserModel.getInstance().getId();
        // Without a main user id there is nothing to match, so no query runs.
        if (userId == null) {
            return new ArrayList<>();
        }
        // GROUP BY on the event id keeps an event once even when several of this user's favourite
        // rows point at it.
        return query("SELECT " + TABLE_NAME + ".* FROM " + TABLE_NAME + " JOIN " + FavouriteModel.TABLE_NAME + " ON "
                + FavouriteModel.TABLE_NAME_RECALL + FavouriteModel.COLUMN_NAME_EVENT_ID + " = " + TABLE_NAME_RECALL + COLUMN_NAME_ID
                + " where " + FavouriteModel.TABLE_NAME_RECALL + FavouriteModel.COLUMN_NAME_USER_ID + " = ?"
                + " GROUP BY " + TABLE_NAME_RECALL + COLUMN_NAME_ID
                + " ORDER BY CAST(" + TABLE_NAME_RECALL + COLUMN_NAME_START + " AS INTEGER)", new String[]{userId});
    }

    /**
     * The main user's favourite events grouped by day, the days in the agenda's order. Only days
     * holding a favourite are listed.
     */
    public static List<DayEventsObject> getMyEvents() {
        HashMap<String, List<EventModel>> eventsByDay = new HashMap<>();
        // Events arrive sorted by start and are appended in that order, so each day's list stays
        // sorted by start.
        for (EventModel event : getMyFavoritesEvents()) {
            List<EventModel> dayEvents = eventsByDay.get(event.dayId);
            if (dayEvents == null) {
                dayEvents = new ArrayList<>();
                eventsByDay.put(event.dayId, dayEvents);
            }
            dayEvents.add(event);
        }
        List<DayEventsObject> result = new ArrayList<>();
        // Days come in DayModel.getAll order, and a favourite whose day_id matches none of their
        // ids is dropped. Example: favourites on days 2 and 5, with days 1 to 5 listed, give two
        // entries, day 2 then day 5.
        for (DayModel day : DayModel.getAll()) {
            if (eventsByDay.containsKey(day.getId())) {
                result.add(new DayEventsObject(day, eventsByDay.get(day.getId())));
            }
        }
        return result;
    }

    /**
     * The stored events among another user's favourites, given as the quoted comma list that
     * JSONParser.parseUserFavourites builds.
     */
    public static List<EventModel> getUserFavoritesEvents(String ids) {
        // parseIdList strips the quotes, so the text '7',"9" binds as 7 and 9. Ids with no stored
        // event are simply missing from the result.
        List<String> idList = parseIdList(ids);
        // With no ids there is nothing to match, so no query runs and an empty list comes back.
        if (idList.isEmpty()) {
            return new ArrayList<>();
        }
        // One ? per id, joined by commas: three ids give IN (?,?,?), and the ids go in as bind
        // arguments in the same order.
        String[] placeholders = new String[idList.size()];
        Arrays.fill(placeholders, "?");
        return query("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " IN (" + TextUtils.join(",", placeholders) + ")"
                + " ORDER BY CAST(" + COLUMN_NAME_START + " AS INTEGER)", idList.toArray(new String[0]));
    }

    /**
     * Counts the events of all the days, so days left empty by a search count for nothing.
     */
    public static int checkEventsSize(List<DayEventsObject> days) {
        // Example: days holding 2, 0 and 3 events give 5; an empty list of days gives 0.
        int size = 0;
        for (DayEventsObject day : days) {
            size += day.getEvents().size();
        }
        return size;
    }

    /**
     * Takes the event out of every day of the list; the days themselves stay.
     */
    public static List<DayEventsObject> removeEvent(List<DayEventsObject> days, String eventId) {
        // Each day's own list is changed through its iterator, which allows removal during the
        // loop; the same outer list is returned, not a copy.
        for (DayEventsObject day : days) {
            for (Iterator<EventModel> i = day.getEvents().iterator(); i.hasNext(); ) {
                // Every match is removed, so repeated copies of the event in one day all go.
                if (i.next().getId().equals(eventId)) {
                    i.remove();
                }
            }
        }
        return days;
    }

    /**
     * Deletes every event whose _id appears in the comma-separated list. Returns true only if at
     * least one row went.
     */
    public static Boolean clear(String items) {
        // Example: the text '12', "13" ,14 gives ids 12, 13 and 14 and deletes WHERE _id IN
        // (?,?,?). Null, empty or all-blank input deletes nothing and returns false.
        List<String> ids = parseIdList(items);
        if (ids.isEmpty()) {
            return false;
        }
        String[] placeholders = new String[ids.size()];
        Arrays.fill(placeholders, "?");
        String where = COLUMN_NAME_ID + " IN (" + TextUtils.join(",", placeholders) + ")";
        // delete returns the number of rows removed; ids with no row add nothing to it.
        int deletedItems = Database.getInstance().getDatabase().delete(TABLE_NAME, where, ids.toArray(new String[0]));
        return (deletedItems > 0);
    }

    /**
     * Splits a comma-separated id list; an id may be wrapped in single or double quotes.
     */
    private static List<String> parseIdList(String items) {
        List<String> ids = new ArrayList<>();
        // Null is treated as an empty list.
        if (items == null) {
            return ids;
        }
        for (String part : items.split(",")) {
            part = part.trim();
            // && binds tighter than ||, so the ends are stripped only when both are double quotes
            // or both are single quotes; a lone quote of length 1, or mixed quotes such as 'a",
            // stay as they are.
            if (part.length() >= 2 && (part.startsWith("\"") && part.endsWith("\"") || part.startsWith("'") && part.endsWith("'"))) {
                part = part.substring(1, part.length() - 1);
            }
            // Blank parts, as from ,, or a trailing comma, and a pair of quotes with nothing
            // inside are skipped.
            if (!part.equals("")) {
                ids.add(part);
            }
        }
        return ids;
    }

    private static List<EventModel> query(String sql, String[] selectionArgs) {
        List<EventModel> list = new ArrayList<>();
        // Columns are found by name, so SELECT * and the joins' SELECT event.* both work as long
        // as the result has these columns.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            list.add(new EventModel(
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_START)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_END)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_RATE_SUM)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_RATE_COUNT)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PLACE_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PATH_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DAY_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_START_TIME)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_END_TIME)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CTA_TEXT)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CTA_URL))));
        }
        // The cursor is closed once every row is copied into a model; the returned models hold no
        // link to it.
        cursor.close();
        return list;
    }

    //=================================================
    // Instance Methods
    //=================================================

    /**
     * Compares every stored field with the normalised values of the incoming event. The id is not
     * compared.
     */
    public boolean compare(EventModel model) {
        // This side is used as it is and only the incoming side is parsed, which matches a model
        // loaded from the table, whose text already went through parseItem in create. The rates
        // compare as integers.
        return toValues().equals(model.normalised().toValues());
    }

    /**
     * Writes the incoming event's normalised fields to the row with this id.
     */
    public Boolean update(EventModel model) {
        // The where clause uses this model's id; the incoming model's id is never written, since
        // toValues leaves _id out. Returns false when no row has this id.
        int result = Database.getInstance().getDatabase().update(TABLE_NAME, model.normalised().toValues(), COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        return (result > 0);
    }

    /**
     * Writes every stored column except _id back to the row with this id; nothing is inserted.
     */
    public Boolean save() {
        // Writes changes held in memory, such as those from setRateSum and setRateCount, to the
        // table. Returns false when no row has this id.
        int result = Database.getInstance().getDatabase().update(TABLE_NAME, toValues(), COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        return (result > 0);
    }

    /**
     * A copy with every text field passed through parseItem and the rates unchanged; the caches
     * and the JSON-only lists are not carried over.
     */
    private EventModel normalised() {
        return new EventModel(JSONParser.parseItem(id), JSONParser.parseItem(moduleId), JSONParser.parseItem(start),
                JSONParser.parseItem(end), JSONParser.parseItem(name), JSONParser.parseItem(note), rateSum, rateCount,
                JSONParser.parseItem(placeId), JSONParser.parseItem(pathId), JSONParser.parseItem(dayId),
                JSONParser.parseItem(startTime), JSONParser.parseItem(endTime), JSONParser.parseItem(ctaText),
                JSONParser.parseItem(ctaUrl));
    }

    /**
     * _id is left out so that update and save never change a row's key and compare ignores it.
     */
    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_START, start);
        values.put(COLUMN_NAME_END, end);
        values.put(COLUMN_NAME_START_TIME, startTime);
        values.put(COLUMN_NAME_END_TIME, endTime);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_NOTE, note);
        values.put(COLUMN_NAME_CTA_TEXT, ctaText);
        values.put(COLUMN_NAME_CTA_URL, ctaUrl);
        values.put(COLUMN_NAME_RATE_SUM, rateSum);
        values.put(COLUMN_NAME_RATE_COUNT, rateCount);
        values.put(COLUMN_NAME_PLACE_ID, placeId);
        values.put(COLUMN_NAME_PATH_ID, pathId);
        values.put(COLUMN_NAME_DAY_ID, dayId);
        return values;
    }

    //=================================================
    // Favourites, reminders, rates
    //=================================================

    public boolean isFavourite() {
        // Nothing is cached here; each call asks FavouriteModel.exists again for the main user and
        // this event.
        return FavouriteModel.exists(MainUserModel.getInstance().getId(), id);
    }

    /**
     * Stored with no request id; the server's id is filled in by JSONParser.parseAddFavourites.
     */
    public void addToFavourites() {
        // The check leaves an existing favourite as it is, so a repeated add does not create it
        // twice.
        if (!isFavourite()) {
            FavouriteModel.create(MainUserModel.getInstance().getId(), id, null);
        }
    }

    public void removeFromFavourites() {
        FavouriteModel.delete(MainUserModel.getInstance().getId(), id);
    }

    /**
     * The id the server gave the favourite, needed to remove it there, or null.
     */
    public Integer getFavouriteRequestId() {
        // Only the event id is passed, not the user id.
        FavouriteModel favourite = FavouriteModel.getForEvent(id);
        return favourite == null ? null : favourite.getRequestId();
    }

    /**
     * Sets an alarm at the given time, in milliseconds, unless the event has already started.
     * The minutes before the start go into the notification text.
     */
    public void addReminder(long notifyWhenTime, boolean beforeStart, int minutes) {
        // The method does not read the clock; the caller works out beforeStart, and when it is
        // false no alarm is set.
        if (beforeStart) {
            LocalNotificationManager.getInstance().addNotification(this, notifyWhenTime, minutes);
        }
    }

    public void removeReminder() {
        LocalNotificationManager.getInstance().deleteNotification(this);
    }

    /**
     * True once the main user has asked for the event's attachments.
     */
    public boolean isSubscribed() {
        return EventAttachmentsModel.exists(MainUserModel.getInstance().getId(), id);
    }

    /**
     * The average of the votes, to one decimal place, or 0 with no votes.
     */
    public float getServerRate() {
        // With no votes the division would be by zero, so 0 is returned instead.
        if (rateCount == 0) {
            return 0f;
        }
        // Example: rateSum 17 and rateCount 4 give 170 / 4 = 42.5, rounded to 43, then divided
        // back to 4.3.
        return Math.round(rateSum * 10f / rateCount) / 10f;
    }

    /**
     * The main user's own vote, or 0 before voting.
     */
    public float getMainUserRate() {
        RatedEventModel rated = RatedEventModel.get(id);
        // A stored vote may be null even when the row exists; both cases read as 0.
        return (rated == null || rated.getRate() == null) ? 0f : rated.getRate();
    }

    //=================================================
    // Getters & Setters
    //=================================================

    public String getId() {
        return id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public int getRateCount() {
        return rateCount;
    }

    /**
     * The setters change only this object; save writes them to the table.
     */
    public void setRateCount(int rateCount) {
        this.rateCount = rateCount;
    }

    public void setRateSum(int rateSum) {
        this.rateSum = rateSum;
    }

    public PlaceModel getPlace() {
        // A null or empty placeId gives null with no lookup. A lookup that finds nothing leaves
        // place null, so it runs again on the next call.
        if (place == null && placeId != null && !placeId.equals("")) {
            place = PlaceModel.get(placeId);
        }
        return place;
    }

    public PathModel getPath() {
        // Same rule as getPlace: no lookup for a null or empty pathId, and a lookup that finds
        // nothing is repeated next time.
        if (path == null && pathId != null && !pathId.equals("")) {
            path = PathModel.get(pathId);
        }
        return path;
    }

    public List<SpeakerModel> getSpeakers() {
        if (speakers == null) {
            speakers = SpeakerModel.getAllForEvent(id);
        }
        return speakers;
    }

    public List<AttributeModel> getAttributes() {
        return attributes;
    }

    public List<SpeakerEventModel> getEventSpeakers() {
        return eventSpeakers;
    }
}
