/*
 * Keeps photo booth photos in one SQLite table, one row per photo id, and maps rows to in-memory
 * objects. Static methods create or replace a row and delete by id or by module. Other static
 * methods read one photo, all photos, a module's photos by likes, or a module's liked photos keyed
 * by id. save writes an object's fields back to its row by id. Each read builds objects through
 * the private constructor from the same column set, and is_liked is stored as 1 or 0. The database
 * is fetched from Database.getInstance() on each call, so objects hold no connection.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

public class PhotoBoothPhotoModel {
    public static final String TABLE_NAME = "photo_booth_photo";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String COLUMN_NAME_RATIO = "ratio";
    public static final String COLUMN_NAME_PHOTO_UNIQUE_URL = "photo_uniq_url";
    public static final String COLUMN_NAME_PHOTO_THUMB_URL = "thumb_url";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_WIDTH = "width";
    public static final String COLUMN_NAME_HEIGHT = "height";
    public static final String COLUMN_NAME_COLOR = "color";
    public static final String COLUMN_NAME_LIKES = "likes";
    public static final String COLUMN_NAME_IS_LIKED = "is_liked";
    /**
     * _id is the TEXT primary key, so at most one row exists per photo id; is_liked is an INTEGER
     * holding 1 for liked and 0 otherwise.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
            COLUMN_NAME_RATIO + " DOUBLE," +
            COLUMN_NAME_WIDTH + " INTEGER," +
            COLUMN_NAME_HEIGHT + " INTEGER," +
            COLUMN_NAME_MODULE_ID + " TEXT," +
            COLUMN_NAME_COLOR + " TEXT," +
            COLUMN_NAME_PHOTO_URL + " TEXT," +
            COLUMN_NAME_PHOTO_UNIQUE_URL + " TEXT," +
            COLUMN_NAME_DESCRIPTION + " TEXT," +
            COLUMN_NAME_PHOTO_THUMB_URL + " TEXT," +
            COLUMN_NAME_LIKES + " INTEGER, " +
            COLUMN_NAME_IS_LIKED + " INTEGER)";
    /**
     * IF EXISTS makes dropping a table that is not there a no-op rather than an error.
     */
    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    private String photoThumbUrl;
    private String photoUniqueUrl;
    private String photoUrl;
    private String moduleId;
    private String id;
    private String color;
    private Double ratio;
    private boolean isLiked;
    private int likes;
    private String description;
    private int width;
    private int height;

    /**
     * Private, so objects come only from the static readers, which pass in values read from a row.
     */
    private PhotoBoothPhotoModel(String id, String moduleId, String description,  String
            photoUrl, String photoThumbUrl, String photoUniqueUrl, int likes, boolean isLiked,
            Double ratio, String color, int width, int height) {
        this.id = id;
        this.moduleId = moduleId;
        this.photoUrl = photoUrl;
        this.description = description;
        this.ratio = ratio;
        this.color = color;
        this.likes = likes;
        this.photoThumbUrl = photoThumbUrl;
        this.photoUniqueUrl = photoUniqueUrl;
        this.width = width;
        this.height = height;
        this.isLiked = isLiked;
    }

    /**
     * Writes every column including id, then reads the row back, so the returned object reflects
     * what the table holds; it is null when no row with that id exists afterwards.
     */
    public static PhotoBoothPhotoModel create(String id, String moduleId, String description,
            String photoUrl, String thumbUrl, String photoUniqueUrl, int likes, boolean isLiked,
            Double ratio, String color, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_ID, id);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_MODULE_ID, moduleId);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_THUMB_URL, thumbUrl);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_UNIQUE_URL, photoUniqueUrl);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_LIKES, likes);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_RATIO, ratio);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_COLOR, color);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_DESCRIPTION, description);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_WIDTH, width);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_HEIGHT, height);
        // Stored as 1 or 0, because the readers treat only 1 as liked.
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_IS_LIKED, isLiked ? 1 : 0);
        SQLiteDatabase database = Database.getInstance().getDatabase();
        // CONFLICT_REPLACE removes any existing row with the same id before inserting, so create
        // also refreshes a photo that is already stored.
        database.insertWithOnConflict(PhotoBoothPhotoModel.TABLE_NAME, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        return PhotoBoothPhotoModel.get(id);
    }

    public static Boolean delete(String id) {
        // String.valueOf turns a null id into the text "null", so a null id matches only a row
        // whose id is that text.
        String[] selectionArgs = {String.valueOf(id)};
        // Returns true only if a row was removed; because id is the primary key, that is zero or
        // one row.
        return Database.getInstance().getDatabase().delete(PhotoBoothPhotoModel.TABLE_NAME,
                PhotoBoothPhotoModel.COLUMN_NAME_ID + " = ?", selectionArgs) > 0;
    }

    /**
     * Removes every photo of the module; returns false when the module had none.
     */
    public static Boolean deleteWithModuleId(String moduleId) {
        String[] selectionArgs = {String.valueOf(moduleId)};
        return Database.getInstance().getDatabase().delete(PhotoBoothPhotoModel.TABLE_NAME,
                PhotoBoothPhotoModel.COLUMN_NAME_MODULE_ID + " = ?", selectionArgs) > 0;
    }

    /**
     * Updates the row whose id equals this object's id with all the other fields. The id column
     * itself is not written, so after setId this targets a different row. When no row has that id,
     * update inserts nothing and the result is false.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_MODULE_ID, moduleId);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_UNIQUE_URL, photoUniqueUrl);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_LIKES, likes);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_RATIO, ratio);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_COLOR, color);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_DESCRIPTION, description);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_WIDTH, width);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_HEIGHT, height);
        values.put(PhotoBoothPhotoModel.COLUMN_NAME_IS_LIKED, isLiked ? 1 : 0);
        String[] selectionArgs = {String.valueOf(id)};
        // The result is true only when at least one row was changed.
        return Database.getInstance().getDatabase().update(TABLE_NAME, values,
                PhotoBoothPhotoModel.COLUMN_NAME_ID + " = ?", selectionArgs) > 0;
    }

    /**
     * Returns one module's photos, most liked first; rows with equal likes have no defined order.
     */
    public static List<PhotoBoothPhotoModel> getByModuleId(String moduleId) {
        List<PhotoBoothPhotoModel> imageArrayList = new ArrayList<>();
        // The module id is bound as a query argument rather than joined into the SQL text.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " +
                PhotoBoothPhotoModel.TABLE_NAME + " where " +
                PhotoBoothPhotoModel.COLUMN_NAME_MODULE_ID + " = ?" + " ORDER BY " +
                PhotoBoothPhotoModel.COLUMN_NAME_LIKES + " DESC", new String[]{moduleId});
        // Each column is found by name, so reading does not depend on the column order in
        // SQL_CREATE_TABLE.
        while (cursor.moveToNext()) {
            String photo_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_URL));
            String thumb_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_THUMB_URL));
            String photo_uniq_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_UNIQUE_URL));
            String _id = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_ID));
            int likes = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_LIKES));
            String description = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_DESCRIPTION));
            Double ratio = cursor.getDouble(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_RATIO));
            String color = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_COLOR));
            int width = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_WIDTH));
            int height = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_HEIGHT));
            // Only the stored value 1 counts as liked; 0 or any other number reads as false.
            boolean isLiked = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_IS_LIKED)) == 1;
            // Uses the moduleId argument rather than the column, which holds the same value
            // because the query filtered on it.
            imageArrayList.add(new PhotoBoothPhotoModel(_id, moduleId, description, photo_url,
                    thumb_url, photo_uniq_url, likes, isLiked, ratio, color, width, height));
        }
        cursor.close();
        return imageArrayList;
    }

    /**
     * Returns only the module's rows with is_liked = 1, keyed by photo id so one lookup tells
     * whether an id is liked. HashMap iteration does not follow the ORDER BY.
     */
    public static HashMap<String, PhotoBoothPhotoModel> getAllLiked(String moduleId) {
        HashMap<String, PhotoBoothPhotoModel> imagesHashMap = new HashMap<>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " +
                PhotoBoothPhotoModel.TABLE_NAME + " where " + PhotoBoothPhotoModel
                .COLUMN_NAME_MODULE_ID + " = ? AND " + COLUMN_NAME_IS_LIKED + " = 1 ORDER BY " +
                PhotoBoothPhotoModel.COLUMN_NAME_LIKES + " DESC", new String[]{moduleId});

        while (cursor.moveToNext()) {
            String photo_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_URL));
            String thumb_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_THUMB_URL));
            String photo_uniq_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_UNIQUE_URL));
            String _id = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_ID));
            int likes = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_LIKES));
            String description = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_DESCRIPTION));
            Double ratio = cursor.getDouble(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_RATIO));
            String color = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_COLOR));
            int width = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_WIDTH));
            int height = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_HEIGHT));
            boolean isLiked = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_IS_LIKED)) == 1;
            
            PhotoBoothPhotoModel photo = new PhotoBoothPhotoModel(_id, moduleId, description, 
                    photo_url, thumb_url, photo_uniq_url, likes, isLiked, ratio, color, width, height);
            // Ids are the primary key, so no entry overwrites another.
            imagesHashMap.put(photo.getId(), photo);
        }
        cursor.close();
        return imagesHashMap;
    }

    /**
     * Returns null when no row has this id; the primary key means the loop body runs at most once.
     */
    public static PhotoBoothPhotoModel get(String id) {
        PhotoBoothPhotoModel imageModel = null;
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " +
                PhotoBoothPhotoModel.TABLE_NAME + " where " +
                PhotoBoothPhotoModel.COLUMN_NAME_ID + " = ?", new String[]{id});
        while (cursor.moveToNext()) {
            String photo_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_URL));
            String thumb_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_THUMB_URL));
            String photo_uniq_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_UNIQUE_URL));
            String module_id = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_MODULE_ID));
            int likes = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_LIKES));
            Double ratio = cursor.getDouble(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_RATIO));
            String description = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_DESCRIPTION));
            String color = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_COLOR));
            int width = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_WIDTH));
            int height = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_HEIGHT));
            boolean isLiked = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_IS_LIKED)) == 1;

            // Uses the id argument instead of reading _id; the two are equal because of the WHERE
            // clause.
            imageModel = new PhotoBoothPhotoModel(id, module_id, description, photo_url, 
                    thumb_url, photo_uniq_url, likes, isLiked, ratio, color, width, height);
        }
        cursor.close();
        return imageModel;
    }

    /**
     * Returns every row of every module in no defined order, with no filtering.
     */
    public static List<PhotoBoothPhotoModel> getAll() {
        List<PhotoBoothPhotoModel> imageArrayList = new ArrayList<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " +
                PhotoBoothPhotoModel.TABLE_NAME, null);
        while (cursor.moveToNext()) {
            String photo_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_URL));
            String thumb_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_THUMB_URL));
            String photo_uniq_url = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_UNIQUE_URL));
            // The module id is read from each row here, because rows from any module come back.
            String module_id = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_MODULE_ID));
            String _id = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_ID));
            int likes = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_LIKES));
            Double ratio = cursor.getDouble(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_RATIO));
            String color = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_COLOR));
            String description = cursor.getString(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_DESCRIPTION));
            int width = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_WIDTH));
            int height = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_HEIGHT));
            boolean isLiked = cursor.getInt(cursor.getColumnIndex(PhotoBoothPhotoModel
                    .COLUMN_NAME_IS_LIKED)) == 1;
            imageArrayList.add(new PhotoBoothPhotoModel(_id, module_id, description, photo_url, 
                    thumb_url, photo_uniq_url, likes, isLiked, ratio, color, width, height));
        }
        cursor.close();
        return imageArrayList;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Like every setter here, this changes only the object; the table sees the change after
     * save().
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Changing the id redirects later save() calls to another row; it does not rename the stored
     * row.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public String getPhotoUniqueUrl() {
        return photoUniqueUrl;
    }

    /**
     * Holds the count as last read or set; after a successful like request the fragment changes it
     * by one and saves.
     */
    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return isLiked;
    }

    /**
     * Only save() makes this visible to other readers; the fragment calls it right after setLikes.
     */
    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
