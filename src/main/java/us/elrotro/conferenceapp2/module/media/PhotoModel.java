/*
 * Maps rows of the media_photo table to PhotoModel objects through the shared Database instance.
 * create writes a row and returns it as read back through get. getAllForCategory returns one
 * category's rows ordered by sort, and deleteWithCategoryId removes a category's rows. Every read
 * builds objects in fromCursor, which looks up columns by name. Only id, photo URL, thumbnail URL
 * and colour have getters; the other fields are stored and read but not exposed.
 */
package us.elrotro.conferenceapp2.module.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * Row model for the media_photo table: one photo of a media category, stored by
 * JSONParser.parseMediaPhotos and read by the photo grid and MediaPhotoFragment.
 */
public class PhotoModel {

    public static final String TABLE_NAME = "media_photo";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String COLUMN_NAME_PHOTO_UNIQ_URL = "photo_uniq_url";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_THUMB_URL = "thumb_url";
    public static final String COLUMN_NAME_RATIO = "ratio";
    public static final String COLUMN_NAME_COLOR = "color";
    public static final String COLUMN_NAME_WIDTH = "width";
    public static final String COLUMN_NAME_HEIGHT = "height";
    public static final String COLUMN_NAME_SORT = "sort";

    private String id;
    private String categoryId;
    private String description;
    private String photoUrl;
    private String photoUniqUrl;
    private String name;
    private String thumbUrl;
    /**
     * A boxed Double, so create can pass null, which ContentValues stores as NULL.
     */
    private Double ratio;
    private String color;
    private int width;
    private int height;
    private int sort;

    /**
     * Private, so instances come only from fromCursor, after a database read.
     */
    private PhotoModel(String id, String categoryId, String description, String photoUrl, String photoUniqUrl,
                       String name, String thumbUrl, Double ratio, String color, int width, int height, int sort) {
        this.id = id;
        this.categoryId = categoryId;
        this.description = description;
        this.photoUrl = photoUrl;
        this.photoUniqUrl = photoUniqUrl;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.ratio = ratio;
        this.color = color;
        this.width = width;
        this.height = height;
        this.sort = sort;
    }

    /**
     * Inserts the row, replacing any row with the same id, and reads it back.
     */
    public static PhotoModel create(String id, String categoryId, String description, String photoUrl, String photoUniqUrl,
                                    String name, String thumbUrl, Double ratio, String color, int width, int height, int sort) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, id);
        contentValues.put(COLUMN_NAME_CATEGORY_ID, categoryId);
        contentValues.put(COLUMN_NAME_DESCRIPTION, description);
        contentValues.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        contentValues.put(COLUMN_NAME_PHOTO_UNIQ_URL, photoUniqUrl);
        contentValues.put(COLUMN_NAME_NAME, name);
        contentValues.put(COLUMN_NAME_THUMB_URL, thumbUrl);
        contentValues.put(COLUMN_NAME_RATIO, ratio);
        contentValues.put(COLUMN_NAME_COLOR, color);
        contentValues.put(COLUMN_NAME_WIDTH, width);
        contentValues.put(COLUMN_NAME_HEIGHT, height);
        contentValues.put(COLUMN_NAME_SORT, sort);
        // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint is deleted and the new
        // one is inserted in its place, so no old column values survive.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // The object is read back by id rather than built from the arguments, so the caller sees
        // what the table holds, or null if the row is not found.
        return get(id);
    }

    public static Boolean deleteWithCategoryId(String categoryId) {
        // Returns true when at least one row was removed and false for a category with no stored
        // photos.
        return Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)}) > 0;
    }

    public static PhotoModel get(String id) {
        // The id is bound as a query argument, not spliced into the SQL text.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        PhotoModel res = null;
        // Walks every match and keeps the last one, so duplicate ids yield the last row and no
        // match yields null.
        while (cursor.moveToNext()) {
            res = fromCursor(cursor);
        }
        // The cursor is closed before returning, so each call releases its query.
        cursor.close();
        return res;
    }

    /**
     * The photos of one category in the order of their sort column.
     */
    public static List<PhotoModel> getAllForCategory(String categoryId) {
        List<PhotoModel> res = new ArrayList<>();
        // An empty category gives an empty list, never null. Ties on sort come back in whatever
        // order SQLite yields them.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_CATEGORY_ID + " = ? ORDER BY " + COLUMN_NAME_SORT, new String[]{String.valueOf(categoryId)});
        // One PhotoModel per row, in the ORDER BY order, which is the order the grid and the
        // gallery pages show.
        while (cursor.moveToNext()) {
            res.add(fromCursor(cursor));
        }
        cursor.close();
        return res;
    }

    private static PhotoModel fromCursor(Cursor cursor) {
        // Each column is looked up by name, so the table's column order does not matter.
        // getColumnIndex returns -1 for a column the result lacks.
        return new PhotoModel(
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CATEGORY_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_UNIQ_URL)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_THUMB_URL)),
                cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_RATIO)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_WIDTH)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HEIGHT)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT)));
    }

    public String getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getColor() {
        return color;
    }
}
