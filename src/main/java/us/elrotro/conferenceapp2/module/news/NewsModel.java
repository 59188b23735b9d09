/*
 * Stores news posts per module with a visibility flag instead of deleting posts that a filter
 * hides. create upserts a post and returns what get reads back; setVisibilityForSource flips the
 * flag for every post of one source, and getVisible returns only the flagged posts of one module,
 * newest first. The flag is written as 1 or 0 and read back as true only for 1, so hidden posts
 * stay in the table and reappear when their source is switched on again.
 */
package us.elrotro.conferenceapp2.module.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * Row model for the news table: one post of a news source (news, facebook, twitter, youtube, rss
 * or instagram), stored by JSONParser.parseNews. The date is kept as the decimal string of its
 * epoch value.
 */
public class NewsModel {

    public static final String TABLE_NAME = "news";
    public static final String COLUMN_NAME_ID = "_id";
    /**
     * Shared by all posts of one source; the key setVisibilityForSource matches on.
     */
    public static final String COLUMN_NAME_SOURCE_ID = "source_id";
    /**
     * Module the post belongs to; getVisible filters on it, while setVisibilityForSource ignores
     * it.
     */
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_TEXT = "text";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String COLUMN_NAME_VISIBLE = "visible";

    private String id;
    private String sourceId;
    private String moduleId;
    private String date;
    private String type;
    private String text;
    private String url;
    private String title;
    private String photoUrl;
    private boolean visible;

    private NewsModel(String id, String sourceId, String moduleId, String date, String type, String text,
                      String url, String title, String photoUrl, boolean visible) {
        this.id = id;
        this.sourceId = sourceId;
        this.moduleId = moduleId;
        this.date = date;
        this.type = type;
        this.text = text;
        this.url = url;
        this.title = title;
        this.photoUrl = photoUrl;
        this.visible = visible;
    }

    /**
     * Inserts the post, replacing any row with the same id, and reads it back.
     */
    public static NewsModel create(String id, String sourceId, String moduleId, String date, String type, String text,
                                   String url, String title, String photoUrl, boolean visible) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, id);
        contentValues.put(COLUMN_NAME_SOURCE_ID, sourceId);
        contentValues.put(COLUMN_NAME_MODULE_ID, moduleId);
        contentValues.put(COLUMN_NAME_DATE, date);
        contentValues.put(COLUMN_NAME_TYPE, type);
        contentValues.put(COLUMN_NAME_TEXT, text);
        contentValues.put(COLUMN_NAME_URL, url);
        contentValues.put(COLUMN_NAME_TITLE, title);
        contentValues.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        // Stored as 1 or 0 so the getVisible query can match visible = 1.
        contentValues.put(COLUMN_NAME_VISIBLE, visible ? 1 : 0);
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // Null when the read-back finds no row, as the insert's result is not checked.
        return get(id);
    }

    public static NewsModel get(String id) {
        // The id is bound as text through String.valueOf, so a null id looks for the text "null".
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        NewsModel res = null;
        // Keeps the last match; null when none.
        while (cursor.moveToNext()) {
            res = fromCursor(cursor);
        }
        cursor.close();
        return res;
    }

    /**
     * The visible posts of a module, newest first. The date column is TEXT, so it is compared as a
     * number.
     */
    public static List<NewsModel> getVisible(String moduleId) {
        List<NewsModel> res = new ArrayList<>();
        // E.g. dates "999" and "1000": as text, descending puts "999" first; cast to integers,
        // "1000" comes first. A date with no leading digits casts to 0 and sorts after every
        // positive date.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + " = ? AND " + COLUMN_NAME_VISIBLE + " = 1 ORDER BY CAST(" + COLUMN_NAME_DATE + " AS INTEGER) DESC", new String[]{String.valueOf(moduleId)});
        while (cursor.moveToNext()) {
            res.add(fromCursor(cursor));
        }
        cursor.close();
        return res;
    }

    /**
     * Shows or hides every post of one source; returns the number of rows changed.
     */
    public static int setVisibilityForSource(String sourceId, boolean visible) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_VISIBLE, visible ? 1 : 0);
        // The WHERE clause names only the source, so its posts in every module change together;
        // e.g. a source with twelve posts across two modules returns 12.
        return Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, COLUMN_NAME_SOURCE_ID + " = ?", new String[]{String.valueOf(sourceId)});
    }

    private static NewsModel fromCursor(Cursor cursor) {
        // Any stored visible value other than 1 reads as false.
        return new NewsModel(
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SOURCE_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DATE)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEXT)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_VISIBLE)) == 1);
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * Raw epoch text as stored, not a parsed date.
     */
    public String getDate() {
        return date;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
