/*
 * Maps a media category between JSON fields (through the Gson annotations), rows of a SQLite table
 * and Java objects. The two static create methods upsert a row with replace-on-conflict and then
 * read it back through get, while delete and clear remove rows by id. For an already loaded
 * instance, compare checks an incoming item field by field, update writes only the columns that
 * differ, and save rewrites every column except the id. The readers get, getAll, getAllAsMap and
 * getByModuleId build instances from cursor rows through the private constructor. Every query goes
 * through the shared Database singleton.
 */
package us.elrotro.conferenceapp2.module.media;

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

public class MediaCategoryModel {

    public static final String TABLE_NAME = "media_category";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_PHOTO_COVER = "photo_cover_url";
    public static final String COLUMN_NAME_COLOR = "color";
    public static final String COLUMN_NAME_IS_DARK = "is_dark";
    public static final String COLUMN_NAME_MEDIA_TYPE = "media_type";
    public static final String COLUMN_NAME_SORT = "sort";
    /**
     * The id is a TEXT primary key, which is what lets the CONFLICT_REPLACE inserts below replace
     * a row with the same id instead of adding a second one. is_dark is an INTEGER holding 1 or 0,
     * because SQLite has no boolean type, and module_id points at the _id column of the module
     * table.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + COLUMN_NAME_ID + " TEXT PRIMARY KEY,"
                    + COLUMN_NAME_MODULE_ID + " TEXT,"
                    + COLUMN_NAME_NAME + " TEXT, "
                    + COLUMN_NAME_MEDIA_TYPE + " TEXT, "
                    + COLUMN_NAME_IS_DARK + " INTEGER, "
                    + COLUMN_NAME_PHOTO_COVER + " TEXT,"
                    + COLUMN_NAME_COLOR + " TEXT,"
                    + COLUMN_NAME_SORT + " INTEGER,"
                    + "FOREIGN KEY(" + COLUMN_NAME_MODULE_ID + ")" + " REFERENCES module(_id)"
                    + ")";
    /**
     * IF EXISTS lets this run even when the table was never created.
     */
    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Expose
    @SerializedName("id")
    private String id;
    /**
     * The JSON key is component_id, while the column and the field are named for the module, so
     * JSON, Java and SQL use three different names for the same value.
     */
    @Expose
    @SerializedName("component_id")
    private String moduleId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("cover_url")
    private String photoCoverUrl;
    @Expose
    @SerializedName("color")
    private String color;
    @Expose
    @SerializedName("is_dark")
    private boolean isDark;
    @Expose
    @SerializedName("media_type")
    private String mediaType;
    @Expose
    @SerializedName("sort")
    private int sort;

    /**
     * Only the readers in this class call this constructor, and it does not touch the database.
     */
    private MediaCategoryModel(
            String id,
            String moduleId,
            String name,
            String photoCoverUrl,
            String color,
            boolean isDark,
            String mediaType,
            int sort) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.photoCoverUrl = photoCoverUrl;
        this.color = color;
        this.isDark = isDark;
        this.mediaType = mediaType;
        this.sort = sort;
    }

    /**
     * These raw values are stored as given: they do not pass through JSONParser.parseItem and get
     * no color fallback, unlike the other overload. With CONFLICT_REPLACE, an existing row with
     * the same id is deleted and the new one is inserted. The row is then read back through get,
     * so the result is null if nothing was stored.
     */
    public static MediaCategoryModel create(
            String id,
            String moduleId,
            String name,
            String photoCoverUrl,
            String color,
            boolean isDark,
            String mediaType,
            int sort) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, id);
        contentValues.put(COLUMN_NAME_MODULE_ID, moduleId);
        contentValues.put(COLUMN_NAME_NAME, name);
        contentValues.put(COLUMN_NAME_PHOTO_COVER, photoCoverUrl);
        contentValues.put(COLUMN_NAME_COLOR, color);
        // Booleans are stored as 1 or 0, and the readers turn them back with a test for 1.
        contentValues.put(COLUMN_NAME_IS_DARK, isDark ? 1 : 0);
        contentValues.put(COLUMN_NAME_MEDIA_TYPE, mediaType);
        contentValues.put(COLUMN_NAME_SORT, sort);

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        return get(id);
    }

    /**
     * Each string field of the item, including the id, is passed through JSONParser.parseItem. The
     * read-back at the end uses that same passed id, so it looks up the exact key that was stored.
     */
    public static MediaCategoryModel create(
            MediaCategoryModel item) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, JSONParser.parseItem(item.getId()));
        contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(item.getModuleId()));
        contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(item.getName()));
        contentValues.put(COLUMN_NAME_PHOTO_COVER, JSONParser.parseItem(item.getPhotoCoverUrl()));
        // An empty color is replaced by the fixed fallback "#8d9697". compare and update apply the
        // same rule, so a category stored with the fallback does not count as changed. For
        // example, an incoming color "" is stored as "#8d9697", and a later compare with "" again
        // sees "#8d9697" on both sides, so it returns true.
        contentValues.put(COLUMN_NAME_COLOR, JSONParser.parseItem(item.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(item.getColor()));
        contentValues.put(COLUMN_NAME_IS_DARK, item.isDark() ? 1 : 0);
        contentValues.put(COLUMN_NAME_MEDIA_TYPE, JSONParser.parseItem(item.getMediaType()));
        contentValues.put(COLUMN_NAME_SORT, item.getSort());

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        return get(JSONParser.parseItem(item.getId()));
    }

    /**
     * String.valueOf turns a null id into the text "null". The result is true only if at least one
     * row was removed.
     */
    public static Boolean delete(String id) {
        return Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * The ids text is placed verbatim inside IN (...), so it must already be a comma-separated
     * list of SQL literals, such as 'a','b'. The result is true if any row was removed.
     */
    public static Boolean clear(String ids) {
        return Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " IN (" + ids + ")", null) > 0;
    }

    /**
     * This returns true only when every field except the id matches the item after the same
     * parseItem and color normalization that create(item) uses. The id itself is never compared.
     * The string fields of this instance must be non-null, because equals is called on them.
     */
    public boolean compare(MediaCategoryModel item) {
        if (!moduleId.equals(JSONParser.parseItem(item.getModuleId())))
            return false;
        if (!name.equals(JSONParser.parseItem(item.getName())))
            return false;
        if (!photoCoverUrl.equals(JSONParser.parseItem(item.getPhotoCoverUrl())))
            return false;
        if (!color.equals(JSONParser.parseItem(item.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(item.getColor())))
            return false;
        if (!mediaType.equals(JSONParser.parseItem(item.getMediaType())))
            return false;
        if (isDark != item.isDark())
            return false;

        return sort == item.getSort();
    }

    /**
     * Only the columns whose normalized incoming value differs from this instance are collected,
     * and the row is found by this instance's id. The fields of this object are left unchanged. If
     * nothing differs, the values are empty, and SQLiteDatabase.update throws
     * IllegalArgumentException for empty values, so call it only when compare returns false.
     */
    public Boolean update(
            MediaCategoryModel item) {
        ContentValues contentValues = new ContentValues();
        if (!moduleId.equals(JSONParser.parseItem(item.getModuleId())))
            contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(item.getModuleId()));
        if (!name.equals(JSONParser.parseItem(item.getName())))
            contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(item.getName()));
        if (!photoCoverUrl.equals(JSONParser.parseItem(item.getPhotoCoverUrl())))
            contentValues.put(COLUMN_NAME_PHOTO_COVER, JSONParser.parseItem(item.getPhotoCoverUrl()));
        // The normalized color is computed once and used both to test for a change and as the
        // value to store.
        String newColor = JSONParser.parseItem(item.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(item.getColor());
        if (!color.equals(newColor))
            contentValues.put(COLUMN_NAME_COLOR, newColor);
        if (!mediaType.equals(JSONParser.parseItem(item.getMediaType())))
            contentValues.put(COLUMN_NAME_MEDIA_TYPE, JSONParser.parseItem(item.getMediaType()));
        if (isDark != item.isDark())
            contentValues.put(COLUMN_NAME_IS_DARK, item.isDark() ? 1 : 0);
        if (sort != item.getSort())
            contentValues.put(COLUMN_NAME_SORT, item.getSort());

        return Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Writes the object's current field values, for example after setters were called, into the
     * row with this id. It never inserts a row, so it returns false when no row has that id. The
     * id column itself is not written.
     */
    public Boolean save() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_MODULE_ID, moduleId);
        contentValues.put(COLUMN_NAME_NAME, name);
        contentValues.put(COLUMN_NAME_PHOTO_COVER, photoCoverUrl);
        contentValues.put(COLUMN_NAME_COLOR, color);
        contentValues.put(COLUMN_NAME_IS_DARK, isDark ? 1 : 0);
        contentValues.put(COLUMN_NAME_MEDIA_TYPE, mediaType);
        contentValues.put(COLUMN_NAME_SORT, sort);

        return Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * The id is bound as a query argument. Since _id is the primary key, the loop runs at most
     * once, and the result is null when no row matches. The passed id is reused instead of being
     * read from the row.
     */
    public static MediaCategoryModel get(String id) {
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{id});
        MediaCategoryModel res = null;

        while (cursor.moveToNext()) {
            // Columns are found by name, so the order of columns in the table does not matter.
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String photoCover = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_COVER));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            // Any stored value other than 1 is read as false.
            boolean isDark = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DARK)) == 1;
            String mediaType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MEDIA_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            res = new MediaCategoryModel(
                    id,
                    moduleId,
                    name,
                    photoCover,
                    color,
                    isDark,
                    mediaType,
                    sort);
        }
        cursor.close();
        return res;
    }

    /**
     * There is no ORDER BY, so the row order is whatever SQLite returns. The list is empty when
     * the table is empty.
     */
    public static List<MediaCategoryModel> getAll() {
        List<MediaCategoryModel> res = new ArrayList<>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String photoCover = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_COVER));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            boolean isDark = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DARK)) == 1;
            String mediaType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MEDIA_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            res.add(
                    new MediaCategoryModel(
                            id,
                            moduleId,
                            name,
                            photoCover,
                            color,
                            isDark,
                            mediaType,
                            sort));
        }
        cursor.close();
        return res;
    }

    /**
     * Keys are the row ids. Because _id is the primary key, no two rows can share a key in the
     * map.
     */
    public static HashMap<String, MediaCategoryModel> getAllAsMap() {
        HashMap<String, MediaCategoryModel> res = new HashMap<>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String photoCover = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_COVER));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            boolean isDark = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DARK)) == 1;
            String mediaType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MEDIA_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            res.put(id, new MediaCategoryModel(
                    id,
                    moduleId,
                    name,
                    photoCover,
                    color,
                    isDark,
                    mediaType,
                    sort));
        }
        cursor.close();
        return res;
    }

    /**
     * Rows come back in ascending sort order. The module_id column is not read back: the argument
     * is reused for every instance. The list is empty when the module has no categories.
     */
    public static List<MediaCategoryModel> getByModuleId(String moduleId) {
        List<MediaCategoryModel> res = new ArrayList<>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + "= ?" + " ORDER BY " + COLUMN_NAME_SORT, new String[]{moduleId});

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String photoCover = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_COVER));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            boolean isDark = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DARK)) == 1;
            String mediaType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MEDIA_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            res.add(
                    new MediaCategoryModel(
                            id,
                            moduleId,
                            name,
                            photoCover,
                            color,
                            isDark,
                            mediaType,
                            sort));
        }
        cursor.close();
        return res;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Changing the id only redirects later update and save calls to the row with the new id. It
     * does not move the existing row.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getPhotoCoverUrl() {
        return photoCoverUrl;
    }

    public void setPhotoCoverUrl(String photoCoverUrl) {
        this.photoCoverUrl = photoCoverUrl;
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

    public boolean isDark() {
        return isDark;
    }

    public void setDark(boolean dark) {
        isDark = dark;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
