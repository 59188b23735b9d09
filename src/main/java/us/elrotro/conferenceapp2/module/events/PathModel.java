/*
 * Maps one path row between its JSON form, read through the Gson annotations, and the SQLite table
 * "path". Static helpers insert, replace, delete and query rows through the shared Database
 * instance. Inserting methods write with replace-on-conflict and then read the row back with get,
 * so the returned object mirrors what was stored. compare and update check the same four columns
 * against an incoming item, so a change can be detected first and then only the differing columns
 * written. getByModuleId re-sorts its rows with a natural name order, while getForDay derives the
 * paths used by events on one day.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

public class PathModel {

    // JSON
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Filled from the JSON key component_id and written to the module_id column.
     */
    @SerializedName("component_id")
    @Expose
    private String moduleId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("color")
    @Expose
    private String color;
    /**
     * Stored in the INTEGER sort column; getByModuleId uses it as the SQL order before re-sorting
     * the rows by name.
     */
    @SerializedName("sort")
    @Expose
    private int sort;

    // Database
    public static final String TABLE_NAME = "path";
    public static final String TABLE_NAME_PREFIX = "path_";
    public static final String TABLE_NAME_RECALL = "path.";
    /**
     * Text primary key; the CONFLICT_REPLACE inserts in create match on it to replace an existing
     * row with the same id.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_COLOR = "color";
    public static final String COLUMN_NAME_SORT = "sort";

    // Natural order: runs of digits are compared numerically, other runs as text
    private static Comparator<PathModel> ALPHABETICAL_ORDER = new Comparator<PathModel>() {
        @Override
        public int compare(PathModel object1, PathModel object2) {
            // res stays 0 when either name is null, so such a pair compares as equal; otherwise
            // each pass of the loop cuts the next run from both names and compares the two runs.
            int res = 0;
            String s1 = object1.getName();
            String s2 = object2.getName();
            if (s2 != null && s1 != null) {
                int str1_length = s1.length();
                int str2_length = s2.length();

                int i = 0;
                int j = 0;

                // Example: "Track 2" vs "Track 10" first yields the runs "Track " and "Track ",
                // which are equal, then "2" and "10", compared as the numbers 2 < 10, so Track 2
                // sorts first where plain String order would put Track 10 first.
                while (i < str1_length && j < str2_length) {
                    char ch1 = s1.charAt(i);
                    char ch2 = s2.charAt(j);

                    // Each buffer is as long as its whole name, so a run that spans the entire
                    // string still fits.
                    char[] space1 = new char[str1_length];
                    char[] space2 = new char[str2_length];

                    // Collects characters while each has the same digit-or-not kind as the run's
                    // first one; i is left on the first character of the next run.
                    int k1 = 0;
                    do {
                        space1[k1++] = ch1;
                        i++;
                        if (i < str1_length) {
                            ch1 = s1.charAt(i);
                            if (Character.isDigit(ch1) !=
                                    Character.isDigit(space1[0])) {
                                break;
                            }
                        } else break;
                    } while (true);

                    int k2 = 0;
                    do {
                        space2[k2++] = ch2;
                        j++;
                        if (j < str2_length) {
                            ch2 = s2.charAt(j);
                            if (Character.isDigit(ch2) !=
                                    Character.isDigit(space2[0])) {
                                break;
                            }
                        } else break;
                    } while (true);

                    String str1 = new String(space1, 0, k1);
                    String str2 = new String(space2, 0, k2);

                    // Runs are compared as numbers only when both are digits; a digit run against
                    // a text run falls to String.compareTo, which orders by char code, so a digit
                    // run sorts before a letter run.
                    if (Character.isDigit(space1[0]) &&
                            Character.isDigit(space2[0])) {
                        Integer firstDigits = new Integer(Integer.parseInt(str1.trim()));
                        Integer secondDigits = new Integer(Integer.parseInt(str2.trim()));
                        res = firstDigits.compareTo(secondDigits);
                    } else {
                        res = str1.compareTo(str2);
                    }

                    if (res != 0) {
                        return res;
                    }
                }
                // Reached when one name runs out with all runs equal: "A" vs "A1" gives 1 - 2 =
                // -1, and "Track 02" vs "Track 2" gives 8 - 7 = 1, so the shorter name sorts
                // first.
                return str1_length - str2_length;
            }
            return res;
        }
    };


    /* Queries */

    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_MODULE_ID + " TEXT," +
                    COLUMN_NAME_NAME + " TEXT," +
                    COLUMN_NAME_COLOR + " TEXT," +
                    COLUMN_NAME_SORT + " INTEGER," +
                    "FOREIGN KEY(" + COLUMN_NAME_MODULE_ID + ") REFERENCES module(_id)" +
                    ")";

    /**
     * SQL_CREATE_TABLE has no IF NOT EXISTS, so this drop has to run before the table is created
     * again.
     */
    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public PathModel(String id, String moduleId, String name, String color, int sort) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.color = color;
        this.sort = sort;
    }


    /* Methods */

    public static PathModel create(String id, String moduleId, String name, String color, String sort) {
        // Writes the raw arguments as given; the sort text goes into the INTEGER column, where
        // SQLite's type affinity stores numeric text as an integer.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_COLOR, color);
        values.put(COLUMN_NAME_SORT, sort);

        // CONFLICT_REPLACE removes any row with the same _id and inserts this one, so calling
        // create twice for one id leaves a single row with the latest values.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Reading the row back returns what was stored, or null if the insert did not happen.
        return get(id);
    }

    public static PathModel create(PathModel item) {
        ContentValues values = new ContentValues();
        // Every text field passes through JSONParser.parseItem before storing, the same call
        // compare and update apply, so stored and incoming values are compared in the same form.
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(item.getId()));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(item.getModuleId()));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(item.getName()));
        // A color that parses to an empty string is stored as a fixed default hex color instead.
        values.put(COLUMN_NAME_COLOR, JSONParser.parseItem(item.getColor()).equals("")
                ? "#8d9697"
                : JSONParser.parseItem(item.getColor()));
        values.put(COLUMN_NAME_SORT, item.getSort());

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(JSONParser.parseItem(item.getId()));
    }

    public static Boolean delete(String id) {
        String[] selectionArgs = {String.valueOf(id)};
        // True only when a row with that id existed and was removed.
        return Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", selectionArgs) > 0;
    }

    public static Boolean clear(String identityFilter) {
        // identityFilter is placed inside IN ( ) as written and no arguments are bound, so it must
        // already be a valid SQL list of ids.
        String selection = COLUMN_NAME_ID + " IN (" + identityFilter + ")";
        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, null) > 0;
    }

    public boolean compare(PathModel item) {
        // Checks the same four columns as update, parsing the incoming values the same way; the id
        // itself is not compared.
        if (!this.moduleId.equals(JSONParser.parseItem(item.getModuleId()))) return false;
        if (!this.name.equals(JSONParser.parseItem(item.getName()))) return false;
        if (!this.color.equals(JSONParser.parseItem(item.getColor()))) return false;
        if (this.sort != item.getSort()) return false;
        return true;
    }

    public Boolean update(PathModel item) {
        ContentValues values = new ContentValues();
        // Only columns that differ are written; because compare checks exactly these fields, an
        // item for which compare returned false always yields at least one column here.
        if (!this.moduleId.equals(JSONParser.parseItem(item.getModuleId())))
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(item.getModuleId()));
        if (!this.name.equals(JSONParser.parseItem(item.getName())))
            values.put(COLUMN_NAME_NAME, JSONParser.parseItem(item.getName()));
        if (!this.color.equals(JSONParser.parseItem(item.getColor())))
            values.put(COLUMN_NAME_COLOR, JSONParser.parseItem(item.getColor()));
        if (this.sort != item.getSort())
            values.put(COLUMN_NAME_SORT, item.getSort());

        String selection = COLUMN_NAME_ID + " = ?";
        // The row is chosen by this object's id, not the incoming item's.
        String[] selectionArgs = {String.valueOf(this.id)};
        return Database.getInstance().getDatabase().update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    public Boolean save() {
        // Writes every column except _id from the current fields; it only updates, so when no row
        // has this id nothing is written and false is returned.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_MODULE_ID, this.moduleId);
        values.put(COLUMN_NAME_NAME, this.name);
        values.put(COLUMN_NAME_COLOR, this.color);
        values.put(COLUMN_NAME_SORT, this.sort);

        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(this.id)};
        return Database.getInstance().getDatabase().update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    public static PathModel get(String id) {
        Database db = Database.getInstance();
        PathModel item = null;

        // _id is the primary key, so the loop runs at most once; item stays null when no row
        // matches.
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{id});
        while (cursor.moveToNext()) {
            String module_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            item = new PathModel(id, module_id, name, color, sort);
        }
        cursor.close();

        return item;
    }

    public static List<PathModel> getAll() {
        Database db = Database.getInstance();
        List<PathModel> list = new ArrayList<>();

        // _id is TEXT, so ORDER BY sorts ids as strings and "10" comes before "9".
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_ID + " ASC", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            PathModel item = new PathModel(id, moduleId, name, color, sort);
            list.add(item);
        }
        cursor.close();

        return list;
    }

    public static HashMap<String, PathModel> getAllAsMap() {
        Database db = Database.getInstance();
        HashMap<String, PathModel> list = new HashMap<>();

        // The ORDER BY has no effect on the result because HashMap keeps no order; the primary key
        // keeps each id to one entry.
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_ID + " ASC", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            PathModel item = new PathModel(id, moduleId, name, color, sort);
            list.put(id, item);
        }
        cursor.close();

        return list;
    }

    public static List<PathModel> getByModuleId(String componentId) {
        Database db = Database.getInstance();
        List<PathModel> list = new ArrayList<>();

        // Rows come ordered by sort and are then re-sorted by name; Collections.sort is stable, so
        // names that compare equal keep their sort-column order.
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + " = ?" + " ORDER BY " + COLUMN_NAME_SORT + " ASC", new String[]{componentId});
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            // componentId is reused as each row's module id because the WHERE clause fixes it.
            PathModel item = new PathModel(id, componentId, name, color, sort);
            list.add(item);
        }
        cursor.close();
        Collections.sort(list, ALPHABETICAL_ORDER);
        return list;
    }

    public static List<PathModel> getForDay(String dayId, String componentId) {
        Database db = Database.getInstance();
        List<PathModel> list = new ArrayList<>();

        // Joins events of the given day and module to their paths, grouping by event start and
        // path name for one row per start time and name. DISTINCT then folds rows that repeat the
        // selected columns, since event.start is not selected, and rows follow event start, then
        // event id. Two paths with the same name at the same start share one group, and the
        // columns outside the grouping come from one of its rows.
        Cursor cursor = db.getDatabase().rawQuery("SELECT DISTINCT " + TABLE_NAME + "." + COLUMN_NAME_ID + "," + "MIN(" + TABLE_NAME + "." + COLUMN_NAME_NAME + ") AS " + COLUMN_NAME_NAME + "," + TABLE_NAME + "." + COLUMN_NAME_MODULE_ID + " AS " + COLUMN_NAME_MODULE_ID + "," + TABLE_NAME + "." + COLUMN_NAME_COLOR + " AS " + COLUMN_NAME_COLOR + "," + TABLE_NAME + "." + COLUMN_NAME_SORT + " AS " + COLUMN_NAME_SORT + " FROM event JOIN " + TABLE_NAME + " ON event.path_id=" + TABLE_NAME + "." + COLUMN_NAME_ID + " WHERE event.day_id= ?" + " AND event.module_id= ?" + " GROUP BY event.start, " + TABLE_NAME + "." + COLUMN_NAME_NAME + " ORDER BY event.start,event._id", new String[]{dayId, componentId});
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            PathModel item = new PathModel(id, moduleId, name, color, sort);
            list.add(item);
        }
        cursor.close();
        return list;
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

    public String getModuleId() {
        return moduleId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
}
