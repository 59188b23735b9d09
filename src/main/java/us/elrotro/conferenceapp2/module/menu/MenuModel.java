/*
 * Maps menu entries between JSON, Java objects and the menu_row SQLite table. Gson fills instances
 * from server JSON through the annotated fields. create copies an instance or loose values into a
 * new row, then reads it back through get, so the caller gets the stored form with its generated
 * _id. Every lookup queries the shared database from Database.getInstance(), builds objects from
 * the cursor and closes the cursor before returning. save writes in-memory edits back by _id.
 * getDefaultMenuRow falls back to the row with the lowest sort when no row is flagged as default.
 */
package us.elrotro.conferenceapp2.module.menu;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

public class MenuModel
{
    /**
     * Table and column names shared by the schema string, the ContentValues keys and the cursor
     * lookups, so a rename here changes all three at once.
     */
    public static final String TABLE_NAME = "menu_row";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_LABEL = "label";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_ACTION = "action";
    public static final String COLUMN_NAME_ICON = "icon";
    public static final String COLUMN_NAME_SORT = "sort";
    public static final String COLUMN_NAME_IS_DEFAULT = "is_default";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_RATING_DISABLED = "rating_disabled";
    public static final String COLUMN_NAME_RATING_RESULT_HIDDEN = "rating_result_hidden";

    /**
     * The column order here differs from the constant order above; that is harmless because every
     * read looks columns up by name through getColumnIndex. The boolean flags are stored as
     * INTEGER 1 or 0, and there is no column for the hidden field.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + MenuModel.TABLE_NAME + " (" +
                    MenuModel.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    MenuModel.COLUMN_NAME_LABEL + " TEXT," +
                    MenuModel.COLUMN_NAME_ACTION + " TEXT," +
                    MenuModel.COLUMN_NAME_MODULE_ID+ " TEXT," +
                    MenuModel.COLUMN_NAME_IS_DEFAULT + " INTEGER," +
                    MenuModel.COLUMN_NAME_ICON + " TEXT," +
                    MenuModel.COLUMN_NAME_SORT + " INTEGER," +
                    MenuModel.COLUMN_NAME_RATING_DISABLED + " INTEGER" +
                    ", " + MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN + " INTEGER" +
                    ", " + MenuModel.COLUMN_NAME_TYPE + " TEXT" +
                    ")";

    /**
     * Drops the whole table and its rows; running SQL_CREATE_TABLE afterwards gives an empty table
     * whose AUTOINCREMENT keys start again.
     */
    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + MenuModel.TABLE_NAME;


    /**
     * Local SQLite primary key. It carries no Gson annotation, so an instance parsed from JSON
     * keeps the int default of 0 until it is stored and read back.
     */
    private int id;

    @SerializedName("label")
    @Expose
    private String label;

    @SerializedName("action")
    @Expose
    private String action;

    /**
     * The JSON key "id" fills moduleId, not the local row id, so server ids and local _id values
     * never mix.
     */
    @SerializedName("id")
    @Expose
    private String moduleId;

    /**
     * Kept as an int rather than a boolean: getDefaultMenuRow matches only rows whose stored value
     * is exactly 1.
     */
    @SerializedName("default")
    @Expose
    private int isDefault;

    @SerializedName("ico")
    @Expose
    private String icon;

    @SerializedName("sort")
    @Expose
    private int sort;

    @SerializedName("name")
    @Expose
    private String type;

    /**
     * Filled from JSON only. No column exists for it, so it is lost on insert and is 0 on every
     * instance read back from the table.
     */
    @SerializedName("hidden")
    @Expose
    private int hidden;

    @SerializedName("rating_disabled")
    @Expose
    private boolean ratingDisabled;

    @SerializedName("rating_result_hidden")
    @Expose
    private boolean ratingResultHidden;


    /**
     * Used by the readers to rebuild a row and takes the values exactly as given. hidden is not a
     * parameter, so it stays 0.
     */
    public MenuModel(int id, String label, String action, String moduleId, int isDefault, String icon, int sort, String type, boolean ratingDisabled, boolean ratingResultHidden)
    {
        this.id = id;
        this.label = label;
        this.action = action;
        this.moduleId = moduleId;
        this.isDefault = isDefault;
        this.icon = icon;
        this.sort = sort;
        this.type = type;
        this.ratingDisabled = ratingDisabled;
        this.ratingResultHidden = ratingResultHidden;
    }

    /**
     * Inserts the given values as a new row and returns it re-read from the table. On a failed
     * insert, SQLiteDatabase.insert returns -1, no _id equals -1, and the result is null.
     */
    public static MenuModel create(String label, String action, String moduleId, int isDefault, String icon, int sort, String type, boolean ratingDisabled, boolean ratingResultHidden)
    {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        // New row values
        ContentValues values = new ContentValues();
        values.put(MenuModel.COLUMN_NAME_LABEL, label);
        values.put(MenuModel.COLUMN_NAME_ACTION, action);
        values.put(MenuModel.COLUMN_NAME_MODULE_ID, moduleId);
        values.put(MenuModel.COLUMN_NAME_IS_DEFAULT, isDefault);
        values.put(MenuModel.COLUMN_NAME_ICON, icon);
        values.put(MenuModel.COLUMN_NAME_SORT, sort);
        values.put(MenuModel.COLUMN_NAME_TYPE, type);
        // ContentValues stores a Boolean as 1 or 0 in SQLite, which the readers turn back into a
        // boolean with getInt(...) > 0.
        values.put(MenuModel.COLUMN_NAME_RATING_DISABLED, ratingDisabled);
        values.put(MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN, ratingResultHidden);

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(MenuModel.TABLE_NAME, null, values);
        // Re-reading gives the caller the generated _id and the values as SQLite stored them,
        // instead of the arguments it passed in.
        return MenuModel.get((int) newRowId);
    }

    /**
     * Stores an instance that Gson built from JSON. The action must be non-null because startsWith
     * is called on it before any database work. Label and module id pass through
     * JSONParser.parseItem before storage, while the other fields are stored as they are.
     */
    public static MenuModel create(final MenuModel row){
        String action = row.getAction();
        // Only one leading slash is removed: "/schedule" becomes "schedule", and "//schedule"
        // becomes "/schedule". Actions stored by the other create overload keep their slash, so
        // getByAction must be called with the matching form.
        if (action.startsWith("/")) {
            action = action.substring(1);
        }
        SQLiteDatabase db = Database.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(MenuModel.COLUMN_NAME_LABEL, JSONParser.parseItem(row.getLabel()));
        values.put(MenuModel.COLUMN_NAME_ACTION, action);
        values.put(MenuModel.COLUMN_NAME_MODULE_ID, JSONParser.parseItem(row.getModuleId()));
        values.put(MenuModel.COLUMN_NAME_IS_DEFAULT, row.getIsDefault());
        values.put(MenuModel.COLUMN_NAME_ICON, row.getIcon());
        values.put(MenuModel.COLUMN_NAME_SORT, row.getSort());
        values.put(MenuModel.COLUMN_NAME_TYPE, row.getType());
        values.put(MenuModel.COLUMN_NAME_RATING_DISABLED, row.getRatingDisabled());
        values.put(MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN, row.getRatingResultHidden());
        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(MenuModel.TABLE_NAME, null, values);
        // As in the other overload, this returns the re-read row, or null if the insert failed and
        // returned -1.
        return MenuModel.get((int) newRowId);
    }

    /**
     * Removes the row whose _id matches the string. It returns false when nothing matched, for
     * example when the id has already been deleted or is not numeric.
     */
    public static Boolean delete(String id)
    {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        // Define 'where' part of query.
        String selection = MenuModel.COLUMN_NAME_ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(id)};
        // Issue SQL statement.
        int deleted = db.delete(MenuModel.TABLE_NAME, selection, selectionArgs);

        return deleted > 0;
    }

    /**
     * Updates the existing row with this instance's _id and never inserts a new one. An instance
     * built from JSON still has id 0, which no AUTOINCREMENT key takes, so the update matches
     * nothing and this returns false. The setters change only memory until this is called.
     */
    public Boolean save()
    {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        // New row values
        ContentValues values = new ContentValues();
        values.put(MenuModel.COLUMN_NAME_LABEL, this.label);
        values.put(MenuModel.COLUMN_NAME_ACTION, this.action);
        // The hidden field is not written, so calling setHidden before save does not reach the
        // table.
        values.put(MenuModel.COLUMN_NAME_IS_DEFAULT, this.isDefault);
        values.put(MenuModel.COLUMN_NAME_MODULE_ID, this.moduleId);
        values.put(MenuModel.COLUMN_NAME_ICON, this.icon);
        values.put(MenuModel.COLUMN_NAME_SORT, this.sort);
        values.put(MenuModel.COLUMN_NAME_TYPE, this.type);
        values.put(MenuModel.COLUMN_NAME_RATING_DISABLED, this.ratingDisabled);
        values.put(MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN, this.ratingResultHidden);

        // Define 'where' part of query.
        String selection = MenuModel.COLUMN_NAME_ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(this.id)};
        // Issue SQL statement.
        int affected = db.update(MenuModel.TABLE_NAME, values, selection, selectionArgs);

        return affected > 0;
    }

    /**
     * Returns the row with this _id, or null when there is none. Because _id is the primary key,
     * the loop runs at most once.
     */
    public static MenuModel get(int id)
    {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        String selectQuery = "SELECT  * FROM " + MenuModel.TABLE_NAME + " where " + MenuModel.COLUMN_NAME_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        MenuModel _return = null;
        while (cursor.moveToNext())
        {
            String label = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String action = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            String moduleId = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));
            int defaultMenuRow = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));
            boolean ratingDisabled = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_DISABLED)) > 0;
            boolean ratingResultHidden = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN)) > 0;

            _return = new MenuModel(id, label, action, moduleId, defaultMenuRow, icon, sort, type, ratingDisabled, ratingResultHidden);
        }

        cursor.close();

        return _return;
    }

    /**
     * module_id is not unique. When several rows share it, the loop overwrites _return, and the
     * method returns the last row the cursor yields; without ORDER BY that order is up to SQLite.
     * It returns null when there is no match.
     */
    public static MenuModel getByModuleId(String id)
    {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        String selectQuery = "SELECT  * FROM " + MenuModel.TABLE_NAME + " where " + MenuModel.COLUMN_NAME_MODULE_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

        MenuModel _return = null;
        while (cursor.moveToNext())
        {
            int rowId = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ID));
            String label = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String action = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            int defaultMenuRow = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));
            boolean ratingDisabled = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_DISABLED)) > 0;
            boolean ratingResultHidden = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN)) > 0;

            // The module id is taken from the argument rather than the cursor; the two are equal
            // because the WHERE clause matched on it.
            _return = new MenuModel(rowId, label, action, id, defaultMenuRow, icon, sort, type, ratingDisabled, ratingResultHidden);
        }

        cursor.close();

        return _return;
    }

    /**
     * Returns all rows ordered by sort, lowest first, with the order of equal sort values left to
     * SQLite. It returns an empty list when the table is empty, never null.
     */
    public static List<MenuModel> getAll()
    {
        List<MenuModel> rows = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + MenuModel.TABLE_NAME + " order by " + MenuModel.COLUMN_NAME_SORT;
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(selectQuery, null);
        while (cursor.moveToNext())
        {
            String label = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String action = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            String moduleId = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));

            int id = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ID));
            int defaultMenuRow = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));
            boolean ratingDisabled = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_DISABLED)) > 0;
            boolean ratingResultHidden = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN)) > 0;

            rows.add(new MenuModel(id, label, action, moduleId, defaultMenuRow, icon, sort, type, ratingDisabled, ratingResultHidden));
        }
        cursor.close();

        return rows;
    }

    /**
     * The row with the lowest sort, via LIMIT 1; null when the table is empty. The while loop runs
     * at most once here.
     */
    public static MenuModel getFirst(){
        MenuModel row = null;
        String selectQuery = "SELECT  * FROM " + MenuModel.TABLE_NAME + " order by " + MenuModel.COLUMN_NAME_SORT +" LIMIT 1";
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(selectQuery, null);
        while (cursor.moveToNext())
        {
            String label = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String action = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            String moduleId = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));

            int id = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ID));
            int defaultMenuRow = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));
            boolean ratingDisabled = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_DISABLED)) > 0;
            boolean ratingResultHidden = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN)) > 0;

            row = new MenuModel(id, label, action, moduleId, defaultMenuRow, icon, sort, type, ratingDisabled, ratingResultHidden);
        }
        cursor.close();

        return row;
    }

    /**
     * Matches the action column exactly, with no slash trimming on the lookup side, and orders the
     * result by sort. The action of each returned object comes from the argument, which equals the
     * stored value for every matched row.
     */
    public static List<MenuModel> getByAction(String action)
    {
        List<MenuModel> rows = new ArrayList<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();

        String selectQuery = "SELECT  * FROM " + MenuModel.TABLE_NAME + " where " + MenuModel.COLUMN_NAME_ACTION + " = ? order by " + MenuModel.COLUMN_NAME_SORT;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(action)});
        while (cursor.moveToNext())
        {
            String label = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String moduleId = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));
            int id = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ID));
            int defaultMenuRow = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));
            boolean ratingDisabled = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_DISABLED)) > 0;
            boolean ratingResultHidden = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN)) > 0;

            rows.add(new MenuModel(id, label, action, moduleId, defaultMenuRow, icon, sort, type, ratingDisabled, ratingResultHidden));
        }
        cursor.close();

        return rows;
    }

    /**
     * Same pattern as getByAction, filtering on the type column. It returns an empty list when no
     * row has that type.
     */
    public static List<MenuModel> getByType(String type){
        List<MenuModel> rows = new ArrayList<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();

        String selectQuery = "SELECT  * FROM " + MenuModel.TABLE_NAME + " where " + MenuModel.COLUMN_NAME_TYPE + " = ? order by " + MenuModel.COLUMN_NAME_SORT;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        while (cursor.moveToNext())
        {
            String label = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String moduleId = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));
            int id = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ID));
            int defaultMenuRow = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String action = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            boolean ratingDisabled = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_DISABLED)) > 0;
            boolean ratingResultHidden = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN)) > 0;

            rows.add(new MenuModel(id, label, action, moduleId, defaultMenuRow, icon, sort, type, ratingDisabled, ratingResultHidden));
        }
        cursor.close();

        return rows;
    }

    /**
     * Returns a row whose is_default equals 1. Values such as 2 do not count. Null is returned
     * only when the table is empty.
     */
    public static MenuModel getDefaultMenuRow()
    {
        MenuModel _return = null;

        SQLiteDatabase db = Database.getInstance().getDatabase();

        String selectQuery = "SELECT  * FROM " + MenuModel.TABLE_NAME + " where " + MenuModel.COLUMN_NAME_IS_DEFAULT + " = 1 order by " + MenuModel.COLUMN_NAME_SORT;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The rows come in ascending sort and each one replaces _return. With defaults at sort 3
        // and sort 7, the loop keeps the sort 7 row, not the first one.
        while (cursor.moveToNext())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ID));
            String label = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String action = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            String moduleId = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));

            int defaultMenuRow = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = cursor.getString(cursor.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));
            boolean ratingDisabled = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_DISABLED)) > 0;
            boolean ratingResultHidden = cursor.getInt(cursor.getColumnIndex(MenuModel.COLUMN_NAME_RATING_RESULT_HIDDEN)) > 0;

            _return = new MenuModel(id, label, action, moduleId ,defaultMenuRow, icon, sort, type, ratingDisabled, ratingResultHidden);
        }
        // The cursor is closed before the fallback, because getFirst opens a query of its own.
        cursor.close();

        // No default row marked: fall back to the first row by sort order
        if (_return == null) {
            _return = MenuModel.getFirst();
        }

        return _return;
    }

    public String getLabel()
    {
        return label;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Changes only this instance; the stored order used by getAll, getFirst, getByAction,
     * getByType and getDefaultMenuRow changes only after save().
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getId()
    {
        return id;
    }

    public String getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(String moduleId)
    {
        this.moduleId = moduleId;
    }



    /**
     * Changing the id retargets save() at a different row: the update writes this object's values
     * over whatever row has the new _id.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    public String getAction()
    {
        return action;
    }

    /**
     * No slash trimming happens here or in save(), unlike create(MenuModel).
     */
    public void setAction(String action)
    {
        this.action = action;
    }

    public int getIsDefault()
    {
        return isDefault;
    }

    /**
     * Only the value 1 marks a row as default for getDefaultMenuRow once saved.
     */
    public void setIsDefault(int isDefault)
    {
        this.isDefault = isDefault;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Meaningful only on instances parsed from JSON. Instances read from the table always report 0
     * here.
     */
    public int getHidden()
    {
        return hidden;
    }

    public void setHidden(int hidden)
    {
        this.hidden = hidden;
    }

    /**
     * Read back from the table as true whenever the stored integer is above 0.
     */
    public boolean getRatingDisabled()
    {
        return ratingDisabled;
    }

    public boolean getRatingResultHidden()
    {
        return ratingResultHidden;
    }
}
