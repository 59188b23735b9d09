/*
 * Maps one place row, holding a name and an action text, between its JSON form and the SQLite
 * table "place", in the same pattern as the path table. Gson annotations read the JSON, and static
 * helpers insert-or-replace, delete and query rows through the shared Database instance. create
 * writes and then reads the row back with get. compare and update check the same three columns, so
 * a changed item can be detected and then written column by column. No query here imposes a sort
 * order.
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

public class PlaceModel {

    // JSON
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Filled from the JSON key component_id and stored in the module_id column.
     */
    @SerializedName("component_id")
    @Expose
    private String moduleId;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Free text kept in the action column; this class only stores and compares it.
     */
    @SerializedName("action")
    @Expose
    private String action;

    // Database
    public static final String TABLE_NAME = "place";
    public static final String TABLE_NAME_PREFIX = "place_";
    public static final String TABLE_NAME_RECALL = "place.";
    /**
     * Text primary key that the CONFLICT_REPLACE inserts in create match on.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_ACTION = "action";


    /* Queries */

    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_MODULE_ID + " TEXT," +
                    COLUMN_NAME_NAME + " TEXT," +
                    COLUMN_NAME_ACTION + " TEXT," +
                    "FOREIGN KEY(" + COLUMN_NAME_MODULE_ID + ") REFERENCES module(_id)" +
                    ")";

    /**
     * SQL_CREATE_TABLE uses IF NOT EXISTS, so it can run again without this drop, but an existing
     * table then keeps its old layout.
     */
    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public PlaceModel(String id, String moduleId, String name, String action) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.action = action;
    }


    /* Methods */

    public static PlaceModel create(String id, String moduleId, String name, String action) {
        // Stores the arguments unchanged; a row with the same _id is replaced whole, and get
        // returns the stored row, or null if nothing was inserted.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_ACTION, action);

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);
    }

    public static PlaceModel create(PlaceModel item) {
        ContentValues values = new ContentValues();
        // Each field passes through JSONParser.parseItem, the same form compare and update use;
        // unlike the path color, an empty action gets no default.
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(item.getId()));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(item.getModuleId()));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(item.getName()));
        values.put(COLUMN_NAME_ACTION, JSONParser.parseItem(item.getAction()));

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(JSONParser.parseItem(item.getId()));
    }

    public static Boolean delete(String id) {
        String[] selectionArgs = {String.valueOf(id)};
        // True only when a row with this id was removed.
        return Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", selectionArgs) > 0;
    }

    public static Boolean clear(String identityFilter) {
        // identityFilter is spliced into IN ( ) unchanged and no arguments are bound, so it must
        // already be a valid SQL list.
        String selection = COLUMN_NAME_ID + " IN (" + identityFilter + ")";
        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, null) > 0;
    }

    public boolean compare(PlaceModel item) {
        // Checks module id, name and action against the parsed incoming values; the id itself is
        // not compared.
        if (!this.moduleId.equals(JSONParser.parseItem(item.getModuleId()))) return false;
        if (!this.name.equals(JSONParser.parseItem(item.getName()))) return false;
        if (!this.action.equals(JSONParser.parseItem(item.getAction()))) return false;
        return true;
    }

    public Boolean update(PlaceModel item) {
        ContentValues values = new ContentValues();
        // Writes only the differing columns; since compare checks the same three fields, an item
        // for which compare returned false gives at least one column.
        if (!this.moduleId.equals(JSONParser.parseItem(item.getModuleId())))
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(item.getModuleId()));
        if (!this.name.equals(JSONParser.parseItem(item.getName())))
            values.put(COLUMN_NAME_NAME, JSONParser.parseItem(item.getName()));
        if (!this.action.equals(JSONParser.parseItem(item.getAction())))
            values.put(COLUMN_NAME_ACTION, JSONParser.parseItem(item.getAction()));

        String selection = COLUMN_NAME_ID + " = ?";
        // The row is chosen by the incoming item's id as given, not by this object's id.
        String[] selectionArgs = {String.valueOf(item.getId())};
        return Database.getInstance().getDatabase().update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    public Boolean save() {
        // Overwrites all columns except _id from the current fields; with no row for this id
        // nothing is inserted and false is returned.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_NAME, this.name);
        values.put(COLUMN_NAME_MODULE_ID, this.moduleId);
        values.put(COLUMN_NAME_ACTION, this.action);

        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(this.id)};
        return Database.getInstance().getDatabase().update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    public static PlaceModel get(String id) {
        Database db = Database.getInstance();
        PlaceModel item = null;

        // Primary key lookup, so the loop runs at most once; null is returned when the id is
        // absent.
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{id});
        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String action = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACTION));
            item = new PlaceModel(id, moduleId, name, action);
        }
        cursor.close();

        return item;
    }

    public static List<PlaceModel> getAll() {
        Database db = Database.getInstance();
        List<PlaceModel> list = new ArrayList<>();
        // There is no ORDER BY, so the list follows whatever order SQLite returns.
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String action = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACTION));
            PlaceModel item = new PlaceModel(id, moduleId, name, action);
            list.add(item);
        }
        cursor.close();

        return list;
    }

    public static HashMap<String, PlaceModel> getAllAsMap() {
        Database db = Database.getInstance();
        HashMap<String, PlaceModel> list = new HashMap<>();
        // Keyed by _id, which the primary key keeps unique.
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String action = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACTION));
            PlaceModel item = new PlaceModel(id, moduleId, name, action);
            list.put(id, item);
        }
        cursor.close();

        return list;
    }

    public static List<PlaceModel> getByModuleId(String componentId) {
        Database db = Database.getInstance();
        List<PlaceModel> list = new ArrayList<>();
        // Rows are not sorted here, unlike the path version of this query; componentId is reused
        // as each row's module id because the WHERE clause fixes it.
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + "= ?", new String[]{componentId});
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String action = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACTION));
            PlaceModel item = new PlaceModel(id, componentId, name, action);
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

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
