/*
 * Static SQLite helpers for four tables: beacon models, events per beacon, beacon components and a
 * record of beacons already shown. The string constants give each table's CREATE and DROP
 * statements. Each read method runs a raw query through Database.getInstance(), maps every cursor
 * row with a private mapper, and closes the cursor. Each write method builds ContentValues and
 * calls insertWithOnConflict with CONFLICT_REPLACE, so writing an existing id deletes the old row
 * and inserts the new one. Uuids are lowercased on write and again on read, so lookups by uuid
 * match whatever case the caller uses.
 */
package us.elrotro.conferenceapp2.module.beacons.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconEvent;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconModel;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconShown;
import us.elrotro.conferenceapp2.module.beacons.model.ComponentBeacon;

public class BeaconDbHelper {

    /**
     * Column names shared by the CREATE statements and the ContentValues writers. The cursor
     * mappers repeat these names as string literals, so a rename here must also be made there.
     */
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String UUID = "uuid";
    private static final String COMPONENT_ID = "component_id";

    // Event constants
    private static final String BEACON_ID = "beacon_id";
    /**
     * beacon_event columns. The writers put each one only when the event's value is non-null, so
     * any of them can hold NULL.
     */
    private static final String ACTION_TYPE = "action_type";
    private static final String TARGET_COMPONENT_ID = "target_component_id";
    private static final String TARGET_EVENT_ID = "target_event_id";
    private static final String TARGET_SURVEY_ID = "target_survey_id";
    private static final String TARGET_EXHIBITOR_ID = "target_exhibitor_id";
    private static final String ACTION_MENU = "action_menu";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";


    /**
     * Table names, public so that schema setup elsewhere can run the CREATE and DROP strings
     * below.
     */
    public static final String TABLE_NAME_BEACON_MODEL = "beacon_model";
    public static final String TABLE_NAME_BEACON_EVENT = "beacon_event";
    public static final String TABLE_NAME_BEACON_COMPONENT = "beacon_component";
    public static final String TABLE_NAME_BEACON_SHOWN = "beacon_shown";

    /**
     * id is supplied by the caller rather than generated, so storing a beacon again with the same
     * id replaces its row.
     */
    public static final String SQL_CREATE_TABLE_MODEL =
            "CREATE TABLE " + TABLE_NAME_BEACON_MODEL + " (" +
                    ID + " INTEGER PRIMARY KEY," +
                    NAME + " TEXT, " +
                    UUID + " TEXT, " +
                    COMPONENT_ID + " INTEGER)";

    /**
     * IF EXISTS makes the drop a no-op when the table is absent.
     */
    public static final String SQL_DELETE_TABLE_MODEL =
            "DROP TABLE IF EXISTS " + TABLE_NAME_BEACON_MODEL;

    public static final String SQL_CREATE_TABLE_EVENT =
            "CREATE TABLE " + TABLE_NAME_BEACON_EVENT + " (" +
                    ID + " INTEGER PRIMARY KEY," +
                    BEACON_ID + " INTEGER, " +
                    ACTION_TYPE + " TEXT, " +
                    TARGET_COMPONENT_ID + " INTEGER, " +
                    TARGET_EVENT_ID + " INTEGER, " +
                    TARGET_SURVEY_ID + " INTEGER, " +
                    TARGET_EXHIBITOR_ID + " INTEGER, " +
                    ACTION_MENU + " TEXT, " +
                    TITLE + " TEXT, " +
                    DESCRIPTION + " TEXT)";

    public static final String SQL_DELETE_TABLE_EVENT =
            "DROP TABLE IF EXISTS " + TABLE_NAME_BEACON_EVENT;


    public static final String SQL_CREATE_TABLE_COMPONENT =
            "CREATE TABLE " + TABLE_NAME_BEACON_COMPONENT + " (" +
                    ID + " INTEGER PRIMARY KEY," +
                    NAME + " TEXT)";

    public static final String SQL_DELETE_TABLE_COMPONENT =
            "DROP TABLE IF EXISTS " + TABLE_NAME_BEACON_COMPONENT;

    /**
     * Although id is AUTOINCREMENT, updateShown always supplies the id itself, so with REPLACE
     * each id holds at most one uuid.
     */
    public static final String SQL_CREATE_TABLE_SHOWN =
            "CREATE TABLE " + TABLE_NAME_BEACON_SHOWN + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    UUID + " TEXT)";

    public static final String SQL_DELETE_TABLE_SHOWN =
            "DROP TABLE IF EXISTS " + TABLE_NAME_BEACON_SHOWN;

    /**
     * moveToNext starts before the first row and returns false when rows run out, so an empty
     * table yields an empty list rather than null.
     */
    public static List<BeaconEvent> getAllEvents() {
        Cursor all = Database.getInstance().getDatabase().rawQuery("SELECT * FROM beacon_event", null);
        List<BeaconEvent> list = new ArrayList<>();
        while (all.moveToNext()) {
            list.add(setBeaconEventData(all));
        }
        all.close();
        return list;
    }

    /**
     * Every row for the beacon is mapped, but each result overwrites the previous one. When a
     * beacon has several events, only the last row returned is kept, and null comes back when none
     * match. id must be non-null, since Integer.toString unboxes it.
     */
    public static BeaconEvent getEvent(Integer id) {
        Cursor all = Database.getInstance().getDatabase().rawQuery("SELECT * FROM beacon_event where beacon_id = ?",
                new String[]{Integer.toString(id)});
        BeaconEvent event = null;
        while (all.moveToNext()) {
            event = setBeaconEventData(all);
        }
        all.close();
        return event;
    }

    /**
     * getInt returns a primitive, so an integer column left NULL by updateEvent cannot come back
     * as null here.
     */
    private static BeaconEvent setBeaconEventData(Cursor c) {
        BeaconEvent event = new BeaconEvent();
        event.setId(c.getInt(c.getColumnIndex("id")));
        event.setBeaconId(c.getInt(c.getColumnIndex("beacon_id")));
        event.setActionType(c.getString(c.getColumnIndex("action_type")));
        event.setTargetComponentId(c.getInt(c.getColumnIndex("target_component_id")));
        event.setTargetEventId(c.getInt(c.getColumnIndex("target_event_id")));
        event.setTargetSurveyId(c.getInt(c.getColumnIndex("target_survey_id")));
        event.setTargetExhibitorId(c.getInt(c.getColumnIndex("target_exhibitor_id")));
        event.setActionMenu(c.getString(c.getColumnIndex("action_menu")));
        event.setTitle(c.getString(c.getColumnIndex("title")));
        event.setDescription(c.getString(c.getColumnIndex("description")));
        return event;
    }

    public static List<BeaconModel> getallBeacons() {
        Cursor all = Database.getInstance().getDatabase().rawQuery("SELECT * FROM beacon_model", null);
        List<BeaconModel> list = new ArrayList<>();
        while (all.moveToNext()) {
            list.add(setBeaconModelData(all));
        }
        all.close();
        return list;
    }

    /**
     * The argument is lowercased to match the lowercase form the writers store. uuid must be
     * non-null, and as in getEvent the last matching row wins, with null returned when none match.
     */
    public static BeaconModel getBeacon(String uuid) {
        Cursor all = Database.getInstance().getDatabase().rawQuery("SELECT * FROM beacon_model where uuid = ?", new String[]{uuid.toLowerCase()});
        BeaconModel eventSelected = null;
        while (all.moveToNext()) {
            eventSelected = setBeaconModelData(all);
        }
        all.close();
        return eventSelected;
    }

    /**
     * The id is passed as a string because rawQuery binds its arguments as strings. The result is
     * null when no row has that id.
     */
    public static BeaconModel getBeaconById(String id) {
        Cursor all = Database.getInstance().getDatabase().rawQuery("SELECT * FROM beacon_model where id = ?", new String[]{id});
        BeaconModel eventSelected = null;
        while (all.moveToNext()) {
            eventSelected = setBeaconModelData(all);
        }
        all.close();
        return eventSelected;
    }

    private static BeaconModel setBeaconModelData(Cursor c) {
        BeaconModel beaconModel = new BeaconModel();
        beaconModel.setId(c.getInt(c.getColumnIndex("id")));
        beaconModel.setComponentId(c.getInt(c.getColumnIndex("component_id")));
        beaconModel.setName(c.getString(c.getColumnIndex("name")));
        // A stored uuid can be NULL, which can happen when updateModel skips a null uuid; it
        // is then read back as null.
        String uuid = c.getString(c.getColumnIndex("uuid"));
        beaconModel.setUuid(uuid != null ? uuid.toLowerCase() : null);
        return beaconModel;
    }

    /**
     * Loads the whole beacon_shown table on each call and scans it. A match needs both an equal id
     * and a uuid equal apart from case, and a null beaconId never matches because equals(null) is
     * false.
     */
    public static boolean containsShown(Integer beaconId, String uuid) {
        List<BeaconShown> shown = getAllBeaconsShown();
        if (shown != null) {
            for (BeaconShown beacon : shown) {
                if (beacon.getUuid().equalsIgnoreCase(uuid) && beacon.getId().equals(beaconId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<BeaconShown> getAllBeaconsShown() {
        Cursor all = Database.getInstance().getDatabase().rawQuery("SELECT * FROM beacon_shown", null);
        List<BeaconShown> list = new ArrayList<>();
        while (all.moveToNext()) {
            list.add(setBeaconShowData(all));
        }
        all.close();

        return list;
    }

    private static BeaconShown setBeaconShowData(Cursor c) {
        BeaconShown shown = new BeaconShown();
        shown.setId(c.getInt(c.getColumnIndex("id")));
        // Calls toLowerCase without a null check. This holds only because updateShown refuses a
        // null uuid before writing.
        shown.setUuid(c.getString(c.getColumnIndex("uuid")).toLowerCase());
        return shown;
    }

    /**
     * Example: updateShown(5, "ABC") followed by updateShown(5, "def") leaves a single row with id
     * 5 and uuid "def". Returns true when the insert yields a row id and false when it returns -1.
     */
    public static boolean updateShown(Integer id, String uuid) {
        if (id == null || uuid == null) {
            return false;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, id);
        contentValues.put(UUID, uuid.toLowerCase());

        return Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME_BEACON_SHOWN, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) > -1;
    }

    /**
     * A null component returns false without touching the table. Otherwise the component's id and
     * name replace any row with that id.
     */
    public static boolean updateComponent(ComponentBeacon componentBeacon) {
        if (componentBeacon == null)
            return false;
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, componentBeacon.getComponentId());
        contentValues.put(NAME, componentBeacon.getComponentName());
        return Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME_BEACON_COMPONENT, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) > -1;
    }

    /**
     * Keeps storing after a failure. For example, with three events where the second fails, the
     * first and third are still written and the method returns false. An empty list returns true.
     */
    public static boolean updateEvents(List<BeaconEvent> eventList) {
        if (eventList == null) {
            return false;
        }
        boolean wasSuccessfulyStored = true;

        for (BeaconEvent event : eventList)
            if (!updateEvent(event)) {
                wasSuccessfulyStored = false;
            }

        return wasSuccessfulyStored;
    }

    /**
     * REPLACE removes the old row before inserting, so a field skipped here because it is null
     * ends up NULL rather than keeping its earlier value.
     */
    private static boolean updateEvent(BeaconEvent event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, event.getId());
        if (event.getBeaconId() != null) {
            contentValues.put(BEACON_ID, event.getBeaconId());
        }
        if (event.getActionType() != null) {
            contentValues.put(ACTION_TYPE, event.getActionType());
        }
        if (event.getTargetComponentId() != null) {
            contentValues.put(TARGET_COMPONENT_ID, event.getTargetComponentId());
        }
        if (event.getTargetEventId() != null) {
            contentValues.put(TARGET_EVENT_ID, event.getTargetEventId());
        }
        if (event.getTargetSurveyId() != null) {
            contentValues.put(TARGET_SURVEY_ID, event.getTargetSurveyId());
        }
        if (event.getTargetExhibitorId() != null) {
            contentValues.put(TARGET_EXHIBITOR_ID, event.getTargetExhibitorId());
        }
        if (event.getActionMenu() != null) {
            contentValues.put(ACTION_MENU, event.getActionMenu());
        }
        if (event.getTitle() != null) {
            contentValues.put(TITLE, event.getTitle());
        }
        if (event.getDescription() != null) {
            contentValues.put(DESCRIPTION, event.getDescription());
        }

        return Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME_BEACON_EVENT, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) > -1;
    }

    /**
     * Same contract as updateEvents: null gives false, an empty list gives true, and any failed
     * row makes the result false while the other rows are still written.
     */
    public static boolean updateModels(List<BeaconModel> beaconModelList) {
        if (beaconModelList == null) {
            return false;
        }
        boolean wasSuccessfulyStored = true;

        for (BeaconModel beaconModel : beaconModelList)
            if (!updateModel(beaconModel)) {
                wasSuccessfulyStored = false;
            }

        return wasSuccessfulyStored;
    }

    /**
     * The uuid is stored lowercased so that getBeacon, which lowercases its argument, finds the
     * row whatever case the source used.
     */
    private static boolean updateModel(BeaconModel beaconModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, beaconModel.getId());
        if (beaconModel.getUuid() != null) {
            contentValues.put(UUID, beaconModel.getUuid().toLowerCase());
        }
        if (beaconModel.getName() != null) {
            contentValues.put(NAME, beaconModel.getName());
        }
        if (beaconModel.getComponentId() != null) {
            contentValues.put(COMPONENT_ID, beaconModel.getComponentId());
        }

        return Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME_BEACON_MODEL, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) > -1;
    }

    /**
     * True only when beacon_model has at least one row. It reads every row to find that out.
     */
    public static boolean exists() {
        List<BeaconModel> list = BeaconDbHelper.getallBeacons();
        if (list == null || list.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * A null where-clause deletes every row but keeps the table, so containsShown returns false
     * for every pair afterwards.
     */
    public static void clearShown() {
        Database.getInstance().getDatabase().delete(TABLE_NAME_BEACON_SHOWN, null, null);
    }
}
