/*
 * Maps a shoutbox channel between the server's JSON keys and the local SQLite table
 * shoutbox_channel. Instances come from Gson-style annotated fields or from cursor rows through
 * the private constructor. The static methods insert, read and delete rows through the shared
 * database from Database.getInstance(). The instance methods compare, update and save match this
 * object against the row with its id. create(ShoutboxChannelModel), compare and update run the
 * other instance's id, module id and name through JSONParser.parseItem before comparing or storing
 * them.
 */
package us.elrotro.conferenceapp2.module.networking.shoutbox;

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

public class ShoutboxChannelModel {
    public static final String TABLE_NAME = "shoutbox_channel";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_SORT = "sort";
    public static final String COLUMN_NAME_IS_DEFAULT = "is_default";

    /**
     * id is the TEXT primary key, so a second insert with the same id fails; is_default holds 1 or
     * 0 and is read back as true only when it equals 1; module_id refers to the module table's
     * _id.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ("
            + COLUMN_NAME_ID + " TEXT PRIMARY KEY" + ","
            + COLUMN_NAME_MODULE_ID + " TEXT" + ","
            + COLUMN_NAME_NAME + " TEXT" + ","
            + COLUMN_NAME_SORT + " INTEGER" + ","
            + COLUMN_NAME_IS_DEFAULT + " INTEGER" + ","
            + "FOREIGN KEY(" + COLUMN_NAME_MODULE_ID + ")" + " REFERENCES module(_id)"
            + ")";

    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @SerializedName("component_id")
    @Expose
    private String moduleId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName(("id"))
    @Expose
    private String id;
    /**
     * The JSON key "default" maps to this field, while the database column is is_default.
     */
    @SerializedName("default")
    @Expose
    private boolean isDefault;
    @SerializedName("sort")
    @Expose
    private int sort;

    /**
     * Used by the cursor readers below to build an instance from a row.
     */
    private ShoutboxChannelModel(String id, String moduleId, String name, int sort, boolean isDefault) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.sort = sort;
        this.isDefault = isDefault;
    }

    /******************************************************************************************
     *                                   Database Interaction                                 *
     ******************************************************************************************/
    public static ShoutboxChannelModel create(String id, String moduleId, String name, int sort, boolean isDefault) {
        // Inserts a row from the raw arguments and reads it back with get, so the return value
        // reflects what is stored. SQLiteDatabase.insert reports a failure such as a duplicate id
        // by returning -1 rather than throwing, so then the existing row is returned unchanged, or
        // null if none exists.
        SQLiteDatabase db = Database.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_IS_DEFAULT, isDefault ? 1 : 0);
        values.put(COLUMN_NAME_SORT, sort);

        db.insert(TABLE_NAME, null, values);
        return get(id);
    }

    /**
     * Works like the other create, except id, module id and name pass through JSONParser.parseItem
     * first, and the read-back uses the same parsed id so it matches the inserted key.
     */
    public static ShoutboxChannelModel create(ShoutboxChannelModel shoutboxChannelModel) {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(shoutboxChannelModel.getId()));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(shoutboxChannelModel.getModuleId()));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(shoutboxChannelModel.getName()));
        values.put(COLUMN_NAME_SORT, shoutboxChannelModel.getSort());
        values.put(COLUMN_NAME_IS_DEFAULT, shoutboxChannelModel.isDefault() ? 1 : 0);

        db.insert(TABLE_NAME, null, values);
        return get(JSONParser.parseItem(shoutboxChannelModel.getId()));
    }

    /**
     * Deletes the row whose id equals the decimal string of the given number; returns true only if
     * at least one row was removed.
     */
    public static Boolean delete(final Integer shoutboxChannelId) {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(shoutboxChannelId)};

        int count = db.delete(TABLE_NAME, selection, selectionArgs);
        return count > 0;
    }

    /**
     * Field-by-field equality against another instance, ignoring id. The other instance's module
     * id and name go through JSONParser.parseItem, while its isDefault and sort are taken as they
     * are. The first difference returns false.
     */
    public boolean compare(ShoutboxChannelModel shoutboxChannelModel) {
        if (!moduleId.equals(JSONParser.parseItem(shoutboxChannelModel.getModuleId()))) {
            return false;
        }
        if (!name.equals(JSONParser.parseItem(shoutboxChannelModel.getName()))) {
            return false;
        }
        if (isDefault != shoutboxChannelModel.isDefault()) {
            return false;
        }
        if (sort != shoutboxChannelModel.getSort()) {
            return false;
        }

        return true;
    }

    /**
     * Writes only the columns that differ. If nothing differs, it returns false without calling
     * db.update.
     */
    public Boolean update(ShoutboxChannelModel shoutboxChannelModel) {
        // Differences are measured against this instance's fields, not re-read from the database,
        // and this instance is not modified, so a later compare still sees the old values.
        // Example: if only sort differs (2 here, 5 there), just sort = 5 is written to the row
        // with this.id, and true comes back if that row exists.
        ContentValues values = new ContentValues();
        if (!moduleId.equals(JSONParser.parseItem(shoutboxChannelModel.getModuleId()))) {
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(shoutboxChannelModel.getModuleId()));
        }
        if (!name.equals(JSONParser.parseItem(shoutboxChannelModel.getName()))) {
            values.put(COLUMN_NAME_NAME, JSONParser.parseItem(shoutboxChannelModel.getName()));
        }
        if (isDefault != shoutboxChannelModel.isDefault()) {
            values.put(COLUMN_NAME_IS_DEFAULT, shoutboxChannelModel.isDefault() ? 1 : 0);
        }
        if (sort != shoutboxChannelModel.getSort()) {
            values.put(COLUMN_NAME_SORT, shoutboxChannelModel.getSort());
        }
        if (values.size() == 0) {
            return false;
        }

        SQLiteDatabase db = Database.getInstance().getDatabase();

        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id)};

        int count = db.update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        return count > 0;
    }

    /**
     * Writes every column from this instance to the row with the same id. It never inserts, so it
     * returns false when no such row exists yet.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_IS_DEFAULT, isDefault ? 1 : 0);
        values.put(COLUMN_NAME_SORT, sort);

        SQLiteDatabase db = Database.getInstance().getDatabase();

        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id)};

        int count = db.update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        return count > 0;
    }

    /**
     * id is the primary key, so at most one row matches; null means no row has that id.
     */
    public static ShoutboxChannelModel get(String id) {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        String query = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{id});

        ShoutboxChannelModel shoutboxChannelModel = null;

        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            boolean isDefault = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DEFAULT)) == 1;
            // The id argument is reused for the object rather than read back from the row.
            shoutboxChannelModel = new ShoutboxChannelModel(id, moduleId, name, sort, isDefault);
        }
        cursor.close();
        return shoutboxChannelModel;
    }

    public static ShoutboxChannelModel getDefaultChannel() {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        // If more than one row has is_default = 1, the loop keeps the last row the cursor yields;
        // when none is flagged the result is null.
        String query = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_IS_DEFAULT + " = 1";
        Cursor cursor = db.rawQuery(query, null);

        ShoutboxChannelModel shoutboxChannelModel = null;

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            boolean isDefault = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DEFAULT)) == 1;
            shoutboxChannelModel = new ShoutboxChannelModel(id, moduleId, name, sort, isDefault);
        }
        cursor.close();
        return shoutboxChannelModel;
    }

    public static List<ShoutboxChannelModel> getAll() {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        List<ShoutboxChannelModel> shoutboxChannelModels = new ArrayList<>();
        // There is no ORDER BY, so the list follows whatever order SQLite returns; an empty table
        // gives an empty list.
        String query = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            boolean isDefault = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DEFAULT)) == 1;
            ShoutboxChannelModel shoutboxChannelModel = new ShoutboxChannelModel(id, moduleId, name, sort, isDefault);
            shoutboxChannelModels.add(shoutboxChannelModel);
        }
        cursor.close();
        return shoutboxChannelModels;
    }

    /**
     * Keyed by channel id, which is unique as the primary key, so no entry overwrites another.
     */
    public static HashMap<String, ShoutboxChannelModel> getAllAsMap() {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        HashMap<String, ShoutboxChannelModel> shoutboxChannelModels = new HashMap<>();
        String query = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            boolean isDefault = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DEFAULT)) == 1;
            ShoutboxChannelModel shoutboxChannelModel = new ShoutboxChannelModel(id, moduleId, name, sort, isDefault);
            shoutboxChannelModels.put(id, shoutboxChannelModel);
        }
        cursor.close();
        return shoutboxChannelModels;
    }

    public static List<ShoutboxChannelModel> getByModuleId(String moduleId) {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        List<ShoutboxChannelModel> shoutboxChannelModels = new ArrayList<>();
        // Rows come sorted by sort ascending, and the moduleId argument is reused for each object
        // instead of being read from the row.
        String query = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + " = ? ORDER BY " + COLUMN_NAME_SORT;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(moduleId)});

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            boolean isDefault = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DEFAULT)) == 1;
            ShoutboxChannelModel shoutboxChannelModel = new ShoutboxChannelModel(id, moduleId, name, sort, isDefault);
            shoutboxChannelModels.add(shoutboxChannelModel);
        }
        cursor.close();
        return shoutboxChannelModels;
    }

    // Deletes the channels whose ids are listed in the given comma-separated string
    public static Boolean clear(String ids) {
        // A null or blank string deletes nothing and returns false.
        if (ids == null || ids.trim().isEmpty()) {
            return false;
        }
        SQLiteDatabase db = Database.getInstance().getDatabase();

        // Each comma-separated piece is trimmed, unquoted and bound as its own parameter, one ?
        // per piece. Example: "'a', b" gives the args a and b and the selection _id IN (?,?).
        // String.split drops trailing empty pieces, so "a," binds only a, while "a,,b" binds an
        // empty string in the middle.
        String[] parts = ids.split(",");
        String[] selectionArgs = new String[parts.length];
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            selectionArgs[i] = unquoteId(parts[i].trim());
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }

        String selection = COLUMN_NAME_ID + " IN (" + placeholders + ")";

        int count = db.delete(TABLE_NAME, selection, selectionArgs);
        return count > 0;
    }

    private static String unquoteId(String value) {
        // Strips one pair of matching single or double quotes and collapses doubled inner quotes,
        // so 'it''s' becomes it's. A value shorter than two characters, or with unmatched quotes,
        // is returned unchanged.
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1).replace("\"\"", "\"");
        }
        return value;
    }

    /*********************************************************************************************
     *                                   Getters and Setters                                     *
     *********************************************************************************************/
    public String getModuleId() {
        return moduleId;
    }

    /**
     * Setters change only this object; the row changes only through save, and update and compare
     * measure against these fields.
     */
    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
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

    public void setId(String id) {
        this.id = id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
