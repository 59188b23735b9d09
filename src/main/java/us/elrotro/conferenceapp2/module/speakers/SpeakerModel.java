/*
 * Stores conference speakers in the SQLite table "speaker" and turns its rows into SpeakerModel
 * objects, while Gson annotations on the same fields map the JSON feed into instances. Static
 * methods run queries on the one database handed out by Database.getInstance(), read each cursor
 * row by column name and call a constructor. The color-aware queries join speaker_event, event and
 * path to attach a path color. create inserts or replaces a whole row, while compare and update
 * check a stored instance against another one and write only the columns that differ.
 * SQL_CREATE_TABLE must have run before any query here, since none of them creates the table.
 */
package us.elrotro.conferenceapp2.module.speakers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.AttributeModel;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.SpeakerEventModel;

/**
 * Core item representing a single speaker in the database
 */
public class SpeakerModel {

    public static final String TABLE_NAME = "speaker";
    /**
     * Prefix for the column aliases in the joined queries, giving for example "speaker__id" for
     * the _id column, so these names cannot clash with the _id columns of event and path.
     */
    public static final String TABLE_NAME_PREFIX = TABLE_NAME +  "_";
    /**
     * Qualifies a column with its table, as in "speaker._id", which the joined queries need
     * because event and path also have an _id column.
     */
    public static final String TABLE_NAME_RECALL = TABLE_NAME +  ".";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_NOTE = "rote";
    public static final String COLUMN_NAME_ROLE = "role";
    public static final String COLUMN_NAME_ORGANIZATION = "organization";
    public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String COLUMN_NAME_PHOTO_THUMB_URL = "photo_thumb_url";
    public static final String COLUMN_NAME_SORT = "sort";
    public static final String COLUMN_NAME_COUNTRY = "country";


    /**
     * The text _id is the primary key, so inserting with CONFLICT_REPLACE in create replaces a row
     * with the same id instead of adding a second one. Column order here does not matter to the
     * readers, since every row is read by column name.
     */
    public static final String SQL_CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
            COLUMN_NAME_MODULE_ID + " TEXT," +
            COLUMN_NAME_NAME + " TEXT," +
            COLUMN_NAME_NOTE + " TEXT," +
            COLUMN_NAME_ROLE + " TEXT," +
            COLUMN_NAME_ORGANIZATION + " TEXT," +
            COLUMN_NAME_PHOTO_URL + " TEXT," +
            COLUMN_NAME_SORT + " INTEGER," +
            COLUMN_NAME_PHOTO_THUMB_URL + " TEXT," +
            COLUMN_NAME_COUNTRY + " TEXT," +
            "FOREIGN KEY("+COLUMN_NAME_MODULE_ID+") REFERENCES module(_id)" +
            ")";

    public static final String SQL_DELETE_TABLE =
        "DROP TABLE IF EXISTS " + TABLE_NAME;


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
    @SerializedName("description")
    private String note;

    @Expose
    @SerializedName("position")
    private String role;

    @Expose
    @SerializedName("organization")
    private String organization;

    @Expose
    @SerializedName("photo_url")
    private String photoUrl;

    @Expose
    @SerializedName("photo_thumb_url")
    private String photoThumbUrl;

    @Expose
    @SerializedName("sort")
    private int sort;

    @Expose
    @SerializedName("country")
    private String country;

    /**
     * attributes comes only from JSON; no query or write in this class reads or stores it, so
     * instances loaded from the database have null attributes.
     */
    @Expose
    @SerializedName("attributes")
    private List<AttributeModel> attributes;


    private String color;//Objects item color
    
    //=================================================
    // Constructor
    //=================================================
    public SpeakerModel(String id, String moduleId, String name, String note, String role, String organization, String photoUrl, String photoThumb, int sort, String country) {
        // Builds an instance without a color, for rows read straight from the speaker table.
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.note = note;
        this.role = role;
        this.organization = organization;
        this.photoUrl = photoUrl;
        this.photoThumbUrl = photoThumb;
        this.sort = sort;
        this.country = country;
    }

    /**
     * Same as the first constructor but also sets color, for rows from the queries that join the
     * path table.
     */
    public SpeakerModel(String id, String moduleId, String name, String note, String role, String organization, String photoUrl, String photoThumb, String color, int sort, String country) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.note = note;
        this.role = role;
        this.organization = organization;
        this.photoUrl = photoUrl;
        this.photoThumbUrl = photoThumb;
        this.color = color;
        this.sort = sort;
        this.country = country;
    }

    //=================================================
    // Static Methods
    //=================================================

    public static SpeakerModel create(String id, String moduleId, String name, String note, String role, String organization, String photoUrl, String photoThumb, int sort, String country){

        // Writes all ten columns and inserts with CONFLICT_REPLACE, so an existing row with the
        // same id is replaced as a whole rather than failing. The result is read back through get,
        // so the caller receives what the table now holds, with color null.
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_NOTE, note);
        values.put(COLUMN_NAME_ROLE, role);
        values.put(COLUMN_NAME_ORGANIZATION, organization);
        values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumb);
        values.put(COLUMN_NAME_SORT, sort);
        values.put(COLUMN_NAME_COUNTRY, country);

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return SpeakerModel.get(id);
    }

    /**
     * Same upsert as the other create, but each text value from the model passes through
     * JSONParser.parseItem first, except country, which is taken through getCountry and so is
     * stored as an empty string when null. Sort is stored as is.
     */
    public static SpeakerModel create(SpeakerModel model){

        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_ID, JSONParser.parseItem(model.getId()));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(model.getModuleId()));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(model.getName()));
        values.put(COLUMN_NAME_NOTE, JSONParser.parseItem(model.getNote()));
        values.put(COLUMN_NAME_ROLE, JSONParser.parseItem(model.getRole()));
        values.put(COLUMN_NAME_ORGANIZATION, JSONParser.parseItem(model.getOrganization()));
        values.put(COLUMN_NAME_PHOTO_URL, JSONParser.parseItem(model.getPhotoUrl()));
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, JSONParser.parseItem(model.getPhotoThumbUrl()));
        values.put(COLUMN_NAME_SORT, model.getSort());
        values.put(COLUMN_NAME_COUNTRY, model.getCountry());

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return SpeakerModel.get(model.getId());
    }

    public static Boolean delete(String id){
        String[] selectionArgs = { String.valueOf(id) };
        // Deletes by primary key; true means a row with this id existed and was removed, false
        // means no row matched.
        int result = Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", selectionArgs);

        return (result > 0);
    }

    public static SpeakerModel get(String id){
        // Since _id is the primary key, at most one row comes back; the loop leaves speakerModel
        // null when the id is unknown. The returned id is the argument, not a value read from the
        // row.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[] {id});

        SpeakerModel speakerModel = null;

        while(cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
            String role = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String photoThumb = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            String country = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COUNTRY));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            speakerModel = new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumb, sort, country);
        }
        cursor.close();

        return speakerModel;
    }

    public static SpeakerModel getWithColor(String id){
        // Each speaker column is aliased with the speaker_ prefix so that getColumnIndex finds it
        // unambiguously among the joined columns.
        final String[] projection = {
            TABLE_NAME_RECALL + COLUMN_NAME_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ID,
            TABLE_NAME_RECALL + COLUMN_NAME_MODULE_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID,
            TABLE_NAME_RECALL + COLUMN_NAME_NAME + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NAME,
            TABLE_NAME_RECALL + COLUMN_NAME_NOTE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NOTE,
            TABLE_NAME_RECALL + COLUMN_NAME_COUNTRY + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_COUNTRY,
            TABLE_NAME_RECALL + COLUMN_NAME_ORGANIZATION + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION,
            TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_THUMB_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL,
            TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL,
            TABLE_NAME_RECALL + COLUMN_NAME_ROLE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ROLE,
            "path.color AS path_color"
        };

        // Inner joins mean a speaker with no event, or whose events have no matching path row,
        // yields null here even though get would find it. Ordering by event.start with LIMIT 1
        // takes the path color of the speaker's earliest event. Unlike the list queries, a null or
        // empty color is kept as it is, with no fallback.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
            "SELECT " +  TextUtils.join(", ", projection) + " FROM speaker " +
                "JOIN speaker_event ON speaker._id = speaker_event.speaker_id " +
                "JOIN event ON speaker_event.event_id = event._id " +
                "JOIN path ON event.path_id = path._id " +
                "WHERE speaker._id = ? ORDER BY event.start LIMIT 1", new String[]{id});

        SpeakerModel speaker = null;

        while(cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NAME));
            String note = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NOTE));
            String role = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL));
            String photoThumb = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL));
            String color = cursor.getString(cursor.getColumnIndex("path_color"));
            String country = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_COUNTRY));

            // sort is not in the projection, so the result always carries 0 for it.
            speaker = new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumb, color, 0, country);
        }
        cursor.close();

        return speaker;
    }

    public static List<SpeakerModel> getAll(){
        List<SpeakerModel> list = new ArrayList<>();
        // Returns every speaker across all modules ordered by the sort column, without colors; an
        // empty table gives an empty list.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_SORT, null);

        while(cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
            String role = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String photoThumb = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            String country = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COUNTRY));

            list.add(new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumb, sort, country));
        }
        cursor.close();
        return list;
    }

    public static HashMap<String, SpeakerModel> getAllAsMap(){
        HashMap<String, SpeakerModel> list = new HashMap<>();
        // Same rows as getAll, keyed by id; a HashMap does not keep the order from ORDER BY, so
        // callers that need the sort order must sort the values themselves.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_SORT, null);

        while(cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
            String role = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String photoThumb = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            String country = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COUNTRY));

            list.put(id, new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumb, sort, country));
        }
        cursor.close();
        return list;
    }

    public static List<SpeakerModel> getAllWithColor(String moduleId){
        final String[] projection = {
            TABLE_NAME_RECALL + COLUMN_NAME_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ID,
            TABLE_NAME_RECALL + COLUMN_NAME_MODULE_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID,
            TABLE_NAME_RECALL + COLUMN_NAME_NAME + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NAME,
            TABLE_NAME_RECALL + COLUMN_NAME_NOTE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NOTE,
            TABLE_NAME_RECALL + COLUMN_NAME_COUNTRY + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_COUNTRY,
            TABLE_NAME_RECALL + COLUMN_NAME_ORGANIZATION + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION,
            TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_THUMB_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL,
            TABLE_NAME_RECALL + COLUMN_NAME_SORT + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_SORT,
            TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL,
            TABLE_NAME_RECALL + COLUMN_NAME_ROLE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ROLE,
            "path.color AS path_color"
        };

        // Left outer joins keep speakers that have no events, whose path columns then come back
        // null. Grouping by name and id reduces the one-row-per-event output of the joins to a
        // single row per speaker, and the list is ordered by sort and then name.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
            "SELECT " +  TextUtils.join(", ", projection) + " FROM speaker " +
                "LEFT OUTER JOIN speaker_event ON speaker._id = speaker_event.speaker_id " +
                "LEFT OUTER JOIN event ON speaker_event.event_id = event._id " +
                "LEFT OUTER JOIN path ON event.path_id = path._id " +
                "WHERE speaker.module_id = ? " +
                "GROUP BY speaker.name, speaker._id " +
                "ORDER BY speaker.sort, speaker.name, event.start",
            new String[]{moduleId});

        List<SpeakerModel> list = new ArrayList<>();

        while(cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NAME));
            String note = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NOTE));
            String role = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL));
            String photoThumb = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL));
            String color = cursor.getString(cursor.getColumnIndex("path_color"));
            int sort = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_SORT));
            String country = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_COUNTRY));

            // Speakers with no event, or whose path has no color, get this fixed fallback color,
            // so every item in the list has a non-empty color.
            if (color == null || color.equals("")) {
                color = "#9ba7ad";
            }

            // moduleId comes from the argument rather than the row; the WHERE clause makes them
            // equal.
            list.add(new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumb, color, sort, country));
        }
        cursor.close();

        return list;
    }

    public static List<SpeakerModel> getByModuleId(String moduleId){
        List<SpeakerModel> list = new ArrayList<>();
        // Filters by module and orders by sort, without colors; speakers in other modules are not
        // returned.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + "= ?" + "ORDER BY " + COLUMN_NAME_SORT, new String[] {moduleId});

        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
            String role = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String photoThumb = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            String country = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COUNTRY));

            // moduleId is the argument, matching the WHERE filter.
            list.add(new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumb, sort, country));
        }
        cursor.close();
        return list;
    }

    public static Boolean clear(String items) {
        // Deletes several speakers by id in one statement. The string is split by parseIdList and
        // one ? placeholder is made per id, so "a, 'b'" gives ids a and b and the clause "_id IN
        // (?,?)". Returns false without touching the database when no ids are found, and otherwise
        // true only if at least one row was removed.
        List<String> ids = parseIdList(items);
        if (ids.isEmpty()) {
            return false;
        }
        String[] placeholders = new String[ids.size()];
        Arrays.fill(placeholders, "?");
        String where = SpeakerModel.COLUMN_NAME_ID + " IN (" + TextUtils.join(",", placeholders) + ")";

        int deletedItems = Database.getInstance().getDatabase().delete(SpeakerModel.TABLE_NAME, where, ids.toArray(new String[0]));

        return (deletedItems > 0);
    }

    /**
     * Splits a comma- or whitespace-separated list of ids. A token starting with a single or
     * double quote runs to the matching closing quote, and a doubled quote inside it stands for
     * one quote character; an unquoted token runs to the next comma and is trimmed, so inner
     * spaces are kept. A null input gives an empty list. Example: "'a''b', c d" yields a'b and "c
     * d"; when a quote never closes, the token takes the rest of the string.
     */
    private static List<String> parseIdList(String items) {
        List<String> ids = new ArrayList<>();
        if (items == null) {
            return ids;
        }
        int i = 0;
        int n = items.length();
        while (i < n) {
            char c = items.charAt(i);
            // Separators are skipped one character at a time, so repeated commas or spaces do not
            // by themselves produce empty ids.
            if (c == ',' || Character.isWhitespace(c)) {
                i++;
                continue;
            }
            StringBuilder sb = new StringBuilder();
            if (c == '\'' || c == '"') {
                i++;
                while (i < n) {
                    char ch = items.charAt(i++);
                    if (ch == c) {
                        // A quote followed by the same quote is an escaped quote: one is appended
                        // and both are stepped past; any other occurrence of the opening quote
                        // ends the token.
                        if (i < n && items.charAt(i) == c) {
                            sb.append(c);
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                ids.add(sb.toString());
            } else {
                while (i < n && items.charAt(i) != ',') {
                    sb.append(items.charAt(i++));
                }
                ids.add(sb.toString().trim());
            }
        }
        return ids;
    }

    public static List<SpeakerModel> getAllForEvent(List<String> speakerIds){
        List<SpeakerModel> list = new ArrayList<>();
        HashMap<String, SpeakerModel> indexList = new HashMap<>();

        if (speakerIds != null) {
            StringBuilder sb = new StringBuilder();

            // An empty list returns before any query; a null list skips the whole block and also
            // returns the empty list.
            if (speakerIds.size() < 1) {
                return list;
            }
            // one placeholder per speaker id
            String[] selectionArgs = new String[speakerIds.size()];
            // Builds "?,?,?" for three ids: the loop adds "?," and binds the id for all but the
            // last, and the last placeholder and id are added after it, which is why the size
            // check above must come first so that the index size - 1 is never -1.
            for (int i = 0; i < speakerIds.size() - 1; i++) {
                sb.append("?,");
                selectionArgs[i] = String.valueOf(speakerIds.get(i));
            }
            sb.append("?");
            selectionArgs[speakerIds.size() - 1] = String.valueOf(speakerIds.get(speakerIds.size() - 1));

            final String[] projection = {
                TABLE_NAME_RECALL + COLUMN_NAME_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ID,
                TABLE_NAME_RECALL + COLUMN_NAME_MODULE_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID,
                TABLE_NAME_RECALL + COLUMN_NAME_NAME + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NAME,
                TABLE_NAME_RECALL + COLUMN_NAME_NOTE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NOTE,
                TABLE_NAME_RECALL + COLUMN_NAME_COUNTRY + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_COUNTRY,
                TABLE_NAME_RECALL + COLUMN_NAME_ORGANIZATION + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION,
                TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_THUMB_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL,
                TABLE_NAME_RECALL + COLUMN_NAME_SORT + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_SORT,
                TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL,
                TABLE_NAME_RECALL + COLUMN_NAME_ROLE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ROLE,
                "path.color AS path_color"
            };

            SQLiteDatabase database = Database.getInstance().getDatabase();
            // The left outer joins return one row per speaker and event pair, plus one row with
            // null event columns for a speaker without events. Ordering by event.start puts each
            // speaker's earliest-event row before its later ones; SQLite sorts nulls before other
            // values, so speakers without events come first.
            Cursor cursor = database.rawQuery(
                "SELECT " + TextUtils.join(", ", projection) + " FROM speaker " +
                    "LEFT OUTER JOIN speaker_event ON speaker._id = speaker_event.speaker_id " +
                    "LEFT OUTER JOIN event ON speaker_event.event_id = event._id " +
                    "LEFT OUTER JOIN path ON event.path_id = path._id " +
                    "WHERE speaker._id in (" + sb.toString() + ") " +
                    "ORDER BY event.start, speaker.name",
                selectionArgs);

            SpeakerModel lastItem = null;
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ID));
                String name = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NAME));
                String note = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NOTE));
                String moduleId = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID));
                String role = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ROLE));
                String organization = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION));
                String photoUrl = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL));
                String photoThumb = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL));
                String color = cursor.getString(cursor.getColumnIndex("path_color"));
                String country = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_COUNTRY));

                int sort = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_SORT));

                if (color == null || color.equals("")) {
                    color = "#9ba7ad";
                }

                SpeakerModel instance = new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumb, color, sort, country);

                // indexList keeps the first row seen per id and later rows of the same speaker are
                // skipped, so each speaker appears once, with the color of its earliest event, and
                // the list order follows those earliest start times. Both branches add the same
                // way; lastItem only marks whether the first row has been handled.
                if (lastItem == null) {
                    list.add(instance);
                    indexList.put(id, instance);
                } else {
                    if (indexList.get(id) != null) {
                        continue;
                    }
                    list.add(instance);
                    indexList.put(id, instance);
                }
                lastItem = instance;
            }

            cursor.close();
        }
        
        return list;
    }
    
    public static List<SpeakerModel> getAllForEvent(String eventId){
        List<SpeakerModel> list = new ArrayList<>();

        // Gets this event's speaker ids from SpeakerEventModel and loads those rows from the
        // speaker table, without colors.
        List<String> speakerIds = SpeakerEventModel.getSpeakerIdsForEvent(eventId);

        StringBuilder sb = new StringBuilder();

        if (speakerIds.size() < 1) {
            return list;
        }
        // one placeholder per speaker id
        String[] selectionArgs = new String[speakerIds.size()];
        // Same placeholder building as the list overload: for ids x and y it gives "?,?" with
        // arguments x and y.
        for (int i = 0; i < speakerIds.size() - 1; i++) {
            sb.append("?,");
            selectionArgs[i] = String.valueOf(speakerIds.get(i));
        }
        sb.append("?");
        selectionArgs[speakerIds.size() - 1] = String.valueOf(speakerIds.get(speakerIds.size() - 1));

        // This query has no ORDER BY, so the list comes back in whatever order SQLite returns the
        // rows.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " in (" + sb.toString() + ")", selectionArgs);

        while(cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
            String role = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String photoThumb = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            String country = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COUNTRY));

            list.add(new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumb, sort, country));
        }
        cursor.close();

        // Rewrites each speaker's sort to its position in speakerIds, so for ids b then a, b gets
        // sort 0 and a gets 1. Only the sort field changes, not the list order, and the new values
        // are not written to the table. Ids with no speaker row are passed over.
        for (int i = 0; i < speakerIds.size(); i++) {
            for (int p = 0; p < list.size(); p++) {
                SpeakerModel speakerModel = list.get(p);
                if (speakerModel.getId().equals(speakerIds.get(i))) {
                    speakerModel.setSort(i);
                    list.set(p, speakerModel);
                }
            }
        }


        return list;
    }

    //=================================================
    // Instance Methods
    //=================================================
    public boolean compare(SpeakerModel model) {

        // True only when every stored field equals the other model's field; text fields of the
        // other model pass through JSONParser.parseItem before comparing, while sort is compared
        // directly and country through getCountry, which turns null into an empty string. Color
        // and attributes are not compared.
        return (
            this.moduleId.equals(JSONParser.parseItem(model.getModuleId())) &&
                this.name.equals(JSONParser.parseItem(model.getName())) &&
                this.note.equals(JSONParser.parseItem(model.getNote())) &&
                this.role.equals(JSONParser.parseItem(model.getRole())) &&
                this.organization.equals(JSONParser.parseItem(model.getOrganization())) &&
                this.photoUrl.equals(JSONParser.parseItem(model.getPhotoUrl())) &&
                this.photoThumbUrl.equals(JSONParser.parseItem(model.getPhotoThumbUrl())) &&
                this.sort == model.getSort() &&
                this.country.equals(model.getCountry())
        );
    }

    public Boolean save(){
        // Writes all columns except _id onto the row with this instance's id. It only updates:
        // when no such row exists, nothing is inserted and the result is false.
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_NOTE, note);
        values.put(COLUMN_NAME_ROLE, role);
        values.put(COLUMN_NAME_ORGANIZATION, organization);
        values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(COLUMN_NAME_SORT, sort);
        values.put(COLUMN_NAME_COUNTRY, country);

        String[] selectionArgs = { String.valueOf(id) };

        int result = Database.getInstance().getDatabase().update(SpeakerModel.TABLE_NAME, values, COLUMN_NAME_ID + " = ?", selectionArgs);

        return (result > 0);
    }

    public Boolean update(SpeakerModel model){
        ContentValues values = new ContentValues();

        // Puts into values only the columns whose parsed value from model differs from this
        // instance, so a partial change updates just those columns. The row is chosen by this
        // instance's id, not by model's.
        if (!this.moduleId.equals(JSONParser.parseItem(model.getModuleId()))) {
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(model.getModuleId()));
        }
        if (!this.name.equals(JSONParser.parseItem(model.getName()))) {
            values.put(COLUMN_NAME_NAME, JSONParser.parseItem(model.getName()));
        }
        if (!this.note.equals(JSONParser.parseItem(model.getNote()))) {
            values.put(COLUMN_NAME_NOTE, JSONParser.parseItem(model.getNote()));
        }
        if (!this.role.equals(JSONParser.parseItem(model.getRole()))) {
            values.put(COLUMN_NAME_ROLE, JSONParser.parseItem(model.getRole()));
        }
        if (!this.organization.equals(JSONParser.parseItem(model.getOrganization()))) {
            values.put(COLUMN_NAME_ORGANIZATION, JSONParser.parseItem(model.getOrganization()));
        }
        if (!this.photoUrl.equals(JSONParser.parseItem(model.getPhotoUrl()))) {
            values.put(COLUMN_NAME_PHOTO_URL, JSONParser.parseItem(model.getPhotoUrl()));
        }
        if (!this.photoThumbUrl.equals(JSONParser.parseItem(model.getPhotoThumbUrl()))) {
            values.put(COLUMN_NAME_PHOTO_THUMB_URL, JSONParser.parseItem(model.getPhotoThumbUrl()));
        }
        if (!this.country.equals(JSONParser.parseItem(model.getCountry()))) {
            values.put(COLUMN_NAME_COUNTRY, JSONParser.parseItem(model.getCountry()));
        }
        if (this.sort != model.getSort()) {
            values.put(COLUMN_NAME_SORT, model.getSort());
        }
        // No difference means no database call and a false result, so false does not tell "nothing
        // changed" apart from "no matching row".
        if (values.size() == 0) {
            return false;
        }

        String[] selectionArgs = { String.valueOf(id) };

        int result = Database.getInstance().getDatabase().update(SpeakerModel.TABLE_NAME, values, COLUMN_NAME_ID + " = ?", selectionArgs);

        return (result > 0);
    }

    //=================================================
    // Events
    //=================================================
    public List<EventModel> getEvents(){
        // Events for this speaker come from EventModel, looked up by this instance's id.
        return EventModel.getForSpeaker(this.id);
    }

    //=================================================
    // Getters & Setters
    //=================================================
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCountry() {
        // Never returns null; a missing country reads as an empty string, which is what
        // create(SpeakerModel) stores and what compare checks against.
        return country != null ? country : "";
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public List<AttributeModel> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<AttributeModel> attributes) {
        this.attributes = attributes;
    }
}
