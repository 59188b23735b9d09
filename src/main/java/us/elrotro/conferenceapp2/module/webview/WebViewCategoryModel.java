/*
 * Maps a web-view category to a row of an SQLite table and back, with Gson field names used for
 * parsing from JSON. Static methods read and write rows through the shared Database instance:
 * create inserts or replaces a row and reads it back with get, getByModuleId and getAllAsMap build
 * lists and maps from query cursors, and delete, clear and exists work by id. Instance methods
 * compare a model with an incoming one and update the stored row from it. Incoming text values
 * pass through JSONParser.parseItem before being compared or written.
 */
package us.elrotro.conferenceapp2.module.webview;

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

public class WebViewCategoryModel {
    public static final String TABLE_NAME = "webview_category_model";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_HTML = "html";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_SORT = "sort";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";

    /**
     * The id is the text primary key, which is what lets create replace an existing row with the
     * same id instead of adding a duplicate.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
            COLUMN_NAME_NAME + " TEXT," +
            COLUMN_NAME_HTML + " TEXT," +
            COLUMN_NAME_URL + " TEXT," +
            COLUMN_NAME_SORT + " INTEGER," +
            COLUMN_NAME_MODULE_ID + " TEXT)";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("html")
    private String html;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("sort")
    private int sort;
    /**
     * The JSON key component_id fills moduleId, which is stored in the module_id column.
     */
    @Expose
    @SerializedName("component_id")
    private String moduleId;

    /**
     * Use {@link WebViewCategoryModel#create(WebViewCategoryModel)} instead
     */
    private WebViewCategoryModel(String id, String name, String html, String url, String moduleId, int sort) {
        this.id = id;
        this.name = name;
        this.html = html;
        this.url = url;
        this.moduleId = moduleId;
        this.sort = sort;
    }

    /**
     * Inserts a row, or replaces the whole row when one with this id already exists, then returns
     * the row as read back by get.
     */
    public static WebViewCategoryModel create(String id, String name, String html, String url, String moduleId, int sort) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_HTML, html);
        values.put(COLUMN_NAME_URL, url);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_SORT, sort);
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);
    }

    /**
     * Works like the other create, but each text field of the given model is passed through
     * JSONParser.parseItem first while sort is stored as it is. The read-back uses the parsed id,
     * so it finds the row just written.
     */
    public static WebViewCategoryModel create(WebViewCategoryModel webViewCategoryModel) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(webViewCategoryModel.getId()));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(webViewCategoryModel.getName()));
        values.put(COLUMN_NAME_HTML, JSONParser.parseItem(webViewCategoryModel.getHtml()));
        values.put(COLUMN_NAME_URL, JSONParser.parseItem(webViewCategoryModel.getUrl()));
        values.put(COLUMN_NAME_SORT, webViewCategoryModel.getSort());
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(webViewCategoryModel.getModuleId()));
        Database.getInstance().getDatabase()
                .insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(JSONParser.parseItem(webViewCategoryModel.getId()));
    }

    public static Boolean clear(String webViewCategoryIds) {
        // The argument is placed verbatim inside IN (...), so the caller must pass an already
        // formatted SQL value list; returns true if at least one row was removed.
        String selection = COLUMN_NAME_ID + " IN (" + webViewCategoryIds + ")";
        int deletedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, selection, null);
        return deletedRows > 0;
    }

    public static Boolean delete(String webViewCategoryId) {
        // The id is bound as a parameter, so it needs no quoting; returns true only if a row with
        // that id was deleted.
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(webViewCategoryId)};
        int deletedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, selection, selectionArgs);
        return deletedRows > 0;
    }

    /**
     * Returns true only when module id, name, html, url and sort all match; the id is not
     * compared. Module id and name are compared as given, while the other model's html and url
     * pass through JSONParser.parseItem first.
     */
    public boolean compare(WebViewCategoryModel webViewCategory) {
        if (!moduleId.equals(webViewCategory.getModuleId()))
            return false;
        if (!name.equals(webViewCategory.getName()))
            return false;
        if (!html.equals(JSONParser.parseItem(webViewCategory.getHtml())))
            return false;
        if (!url.equals(JSONParser.parseItem(webViewCategory.getUrl())))
            return false;
        if (sort != webViewCategory.getSort())
            return false;
        return true;
    }

    /**
     * Writes only the changed columns; if nothing changed, no update is issued and the result
     * reports whether the row exists.
     */
    public Boolean update(WebViewCategoryModel webViewCategory) {
        ContentValues values = new ContentValues();

        // Each incoming text value is parsed with JSONParser.parseItem before comparing, and only
        // the columns that differ go into values. For example, if only sort went from 2 to 5,
        // values holds just the sort column and a single UPDATE sets it.
        if (!moduleId.equals(JSONParser.parseItem(webViewCategory.getModuleId())))
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(webViewCategory.getModuleId()));
        if (!name.equals(JSONParser.parseItem(webViewCategory.getName())))
            values.put(COLUMN_NAME_NAME, JSONParser.parseItem(webViewCategory.getName()));
        if (!html.equals(JSONParser.parseItem(webViewCategory.getHtml())))
            values.put(COLUMN_NAME_HTML, JSONParser.parseItem(webViewCategory.getHtml()));
        if (!url.equals(JSONParser.parseItem(webViewCategory.getUrl())))
            values.put(COLUMN_NAME_URL, JSONParser.parseItem(webViewCategory.getUrl()));
        if (sort != webViewCategory.getSort())
            values.put(COLUMN_NAME_SORT, webViewCategory.getSort());
        if (values.size() == 0)
            return exists(id);

        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        int count = Database.getInstance().getDatabase().update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        // The count is the number of rows the UPDATE matched, so false means no row has this id.
        // The fields of this instance are left unchanged; only the table row is written.
        return count > 0;
    }

    /**
     * Writes every column except the id from this instance's fields onto the row with the same id.
     * It never inserts, so it returns false when no such row exists.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_HTML, html);
        values.put(COLUMN_NAME_URL, url);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_SORT, sort);

        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        int count = Database.getInstance().getDatabase().update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        return count > 0;
    }

    /**
     * Because the id is the primary key, the loop sees at most one row, and the result is null
     * when the id is absent. The id is not read back from the cursor; the argument is reused
     * instead.
     */
    public static WebViewCategoryModel get(String webViewCategoryId) {
        WebViewCategoryModel webViewCategoryModel = null;
        Cursor cursor = Database.getInstance().getDatabase().
                rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?",
                        new String[]{String.valueOf(webViewCategoryId)});

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String html = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HTML));
            String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            webViewCategoryModel = new WebViewCategoryModel(webViewCategoryId, name, html, url, moduleId, sort);
        }
        cursor.close();
        return webViewCategoryModel;
    }

    /**
     * Rows come back ordered by sort ascending, the order the category list shows, and the
     * moduleId argument is reused for every model.
     */
    public static List<WebViewCategoryModel> getByModuleId(String moduleId) {
        List<WebViewCategoryModel> webViewCategories = new ArrayList<>();
        Cursor cursor = Database.getInstance().getDatabase().
                rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + " = ?" +
                                " ORDER BY " + COLUMN_NAME_SORT,
                        new String[]{String.valueOf(moduleId)});

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String html = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HTML));
            String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            WebViewCategoryModel webViewCategoryModel = new WebViewCategoryModel(id, name, html, url, moduleId, sort);
            webViewCategories.add(webViewCategoryModel);
        }
        cursor.close();
        return webViewCategories;
    }

    /**
     * Reads the whole table into a map keyed by id; because ids are unique, no entry is
     * overwritten.
     */
    public static HashMap<String, WebViewCategoryModel> getAllAsMap() {
        HashMap<String, WebViewCategoryModel> webViewCategoryModels = new HashMap<>();
        Cursor cursor = Database.getInstance().getDatabase().
                rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String html = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HTML));
            String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            WebViewCategoryModel webViewCategoryModel = new WebViewCategoryModel(id, name, html, url, moduleId, sort);
            webViewCategoryModels.put(id, webViewCategoryModel);
        }
        cursor.close();
        return webViewCategoryModels;
    }

    /**
     * Answers by counting the rows that match the id; nothing else is read from the cursor.
     */
    public static Boolean exists(String webViewCategoryId) {
        Cursor cursor = Database.getInstance().getDatabase().
                rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?",
                        new String[]{String.valueOf(webViewCategoryId)});
        boolean flag = cursor.getCount() > 0;
        cursor.close();
        return flag;
    }

    /**
     * A non-empty url wins over html, so the web view loads that address; an empty url means the
     * stored markup is shown instead. For example, url "" with html "<p>Hi</p>" returns the
     * markup.
     */
    public String getFinalContent() {
        if (url.isEmpty())
            return html;
        return url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
