/*
 * Stores one web view entry per id in a local SQLite table and converts between server JSON
 * objects and table rows. A JSON-built instance carries id, component_id, html and url.
 * create(WebViewModel) reduces these to one content column, preferring a non-empty url over html,
 * and writes it with replace-on-conflict. Instances read back through get, getByModuleId or
 * getAllAsMap carry id, content and moduleId. Those are the instances compare, update and save are
 * called on, since all three read the stored content and moduleId. Every read and write goes
 * through the shared Database singleton.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

public class WebViewModel {
    public static final String TABLE_NAME = "webview_model";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_CONTENT = "content";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * _id is the primary key, so a create with an existing id replaces that row instead of adding
     * a second one.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_CONTENT + " TEXT," +
                    COLUMN_NAME_MODULE_ID + " TEXT)";


    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("component_id")
    private String moduleId;

    @Expose
    @SerializedName("html")
    private String html;
    @Expose
    @SerializedName("url")
    private String url;


    /**
     * Holds the single stored value: the url, or the html when the url is empty. It has no JSON
     * key, so instances built from JSON leave it null until the row is read back from the table.
     */
    private String content;


    /**
     * Used by the three table readers to rebuild a row; html and url stay null on these instances.
     */
    private WebViewModel(String id, String content, String moduleId) {
        this.id = id;
        this.content = content;
        this.moduleId = moduleId;
    }

    /**
     * Writes the raw values as given and returns a fresh read of the row, so the caller gets what
     * the table now holds.
     */
    public static WebViewModel create(String id, String content, String moduleId) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME_ID, id);
        cv.put(COLUMN_NAME_CONTENT, content);
        cv.put(COLUMN_NAME_MODULE_ID, moduleId);

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);
    }

    /**
     * Each JSON field passes through JSONParser.parseItem before use. Example: url "" and html
     * "<p>Hi</p>" store "<p>Hi</p>"; a non-empty url stores the url and the html is dropped.
     */
    public static WebViewModel create(WebViewModel webViewModel) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME_ID, JSONParser.parseItem(webViewModel.getId()));
        String content = "";
        if (!JSONParser.parseItem(webViewModel.getUrl()).equals("")) {
            content = JSONParser.parseItem(webViewModel.getUrl());
        } else {
            content = JSONParser.parseItem(webViewModel.getHtml());
        }
        cv.put(COLUMN_NAME_CONTENT, content);
        cv.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(webViewModel.getModuleId()));

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // Reads back by the parsed id, the same key that was written into _id above.
        return get(JSONParser.parseItem(webViewModel.getId()));
    }

    /**
     * Returns true when a row with this id was removed, false when none matched.
     */
    public static Boolean delete(String id) {
        String[] whereArgs = {String.valueOf(id)};
        int deleted = Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", whereArgs);
        return (deleted > 0);
    }

    /**
     * ids is placed inside IN ( ) exactly as written, so the caller passes a ready list such as
     * 'a','b'. Returns true when at least one row was removed.
     */
    public static Boolean clear(String ids) {
        String whereArgs = COLUMN_NAME_ID + " IN (" + ids + ")";
        int deleted = Database.getInstance().getDatabase().delete(TABLE_NAME, whereArgs, null);
        return (deleted > 0);
    }

    /**
     * The stored content is matched against the url when it is not empty, otherwise against the
     * html, the same way create chooses what to store.
     */
    public boolean compare(WebViewModel webViewModel) {
        // The module id is checked first. Content is then compared with whichever of url or html
        // create would have stored. Example: stored "x.com", a new url of "x.com" and the same
        // module give true.
        if (!moduleId.equals(JSONParser.parseItem(webViewModel.getModuleId()))) return false;
        if (content.equals(!JSONParser.parseItem(webViewModel.getUrl()).equals("") ? JSONParser.parseItem(webViewModel.getUrl()) : JSONParser.parseItem(webViewModel.getHtml()))) {
            return true;
        }
        return false;
    }

    public Boolean update(WebViewModel newWVM) {
        ContentValues cv = new ContentValues();
        // Only changed columns are put into cv, so an unchanged field is not rewritten. The row is
        // found by this instance's id.
        if (!moduleId.equals(JSONParser.parseItem(newWVM.getModuleId()))) {
            //daca moduleId-urile sunt diferite, atunci se insereaza noul moduleId, altfel nu se face nimic
            cv.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(newWVM.getModuleId()));
        }
        // a url that is not empty wins over html, the same way create chooses what to store.
        String newContent = !JSONParser.parseItem(newWVM.getUrl()).equals("") ? JSONParser.parseItem(newWVM.getUrl()) : JSONParser.parseItem(newWVM.getHtml());
        if (!content.equals(newContent)) {
            cv.put(COLUMN_NAME_CONTENT, newContent);
        }

        String[] selectionArgs = {String.valueOf(id)};
        int affectedRows = Database.getInstance().getDatabase().update(TABLE_NAME, cv, COLUMN_NAME_ID + " = ?", selectionArgs);
        // True when a row with this id exists and was updated.
        return (affectedRows > 0);
    }

    /**
     * Writes the current in-memory content and moduleId over the row with this id, for example
     * after setContent. It never inserts; when no row exists it returns false.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_CONTENT, content);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);

        String[] selectionArgs = {String.valueOf(id)};
        int affectedRows = Database.getInstance().getDatabase().update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", selectionArgs);
        return (affectedRows > 0);
    }

    public static WebViewModel get(String id) {
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where _id = ?", new String[]{String.valueOf(id)});
        WebViewModel webViewModel = null;

        // _id is the primary key, so at most one row matches; null is returned when none does.
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            webViewModel = new WebViewModel(id, content, moduleId);
        }

        cursor.close();
        return webViewModel;
    }

    /**
     * The map is keyed by module id, not row id. When two rows share a module_id, only the one the
     * cursor returns last is kept.
     */
    public static HashMap<String, WebViewModel> getAllAsMap() {
        HashMap<String, WebViewModel> webviews = new HashMap<>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            WebViewModel webViewModel = new WebViewModel(id, content, moduleId);
            webviews.put(moduleId, webViewModel);
        }

        cursor.close();
        return webviews;
    }

    public static WebViewModel getByModuleId(String moduleId) {
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where module_id = ?", new String[]{String.valueOf(moduleId)});
        WebViewModel webViewModel = null;

        // When several rows share the module id, the last one the cursor returns is kept; the
        // result is null when none match.
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            webViewModel = new WebViewModel(id, content, moduleId);
        }

        cursor.close();
        return webViewModel;
    }

    /**
     * Counts matching rows without building an instance; returns true when at least one exists.
     */
    public static Boolean exists(String id) {
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where _id = ?", new String[]{String.valueOf(id)});
        int count = cursor.getCount();
        cursor.close();

        return (count > 0) ? true : false;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
}
