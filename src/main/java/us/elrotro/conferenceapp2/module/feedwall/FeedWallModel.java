/*
 * Stores feed wall records in the SQLite table feedwall and reads them back as FeedWallModel
 * objects. Server data arrives as FeedWall objects: create(FeedWall) inserts or replaces one row,
 * create(List) merges a list by updating changed rows and inserting new ones, and update writes
 * only the columns that differ. Lookups by primary key, by component id or of the whole table all
 * build objects with the same column-by-column cursor mapping. Every query and write goes through
 * the shared Database instance.
 */
package us.elrotro.conferenceapp2.module.feedwall;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.module.feedwall.model.FeedWall;

public class FeedWallModel {
    public static final String TABLE_NAME = "feedwall";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_CREATED_TYPE = "createdType";
    public static final String COLUMN_NAME_MODULE_ID = "component_id";
    public static final String COLUMN_NAME_APP_ID = "appId";
    public static final String COLUMN_NAME_USER_ID = "userId";
    public static final String COLUMN_NAME_DEFAULT = "_default";
    public static final String COLUMN_NAME_PUBLIC = "_public";
    public static final String COLUMN_NAME_CREATED_AT = "createdAt";
    public static final String COLUMN_NAME_UPDATEAT = "updatedAt";


    /**
     * _id is declared AUTOINCREMENT, but create always supplies the server id, so rows keep the
     * server's ids.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME_MODULE_ID + " INTEGER," +
                    COLUMN_NAME_APP_ID + " INTEGER," +
                    COLUMN_NAME_USER_ID + " INTEGER," +
                    COLUMN_NAME_CREATED_TYPE + " INTEGER," +
                    COLUMN_NAME_DEFAULT + " INTEGER," +
                    COLUMN_NAME_PUBLIC + " INTEGER," +
                    COLUMN_NAME_CREATED_AT + " TEXT," +
                    COLUMN_NAME_UPDATEAT + " TEXT)";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private Integer id;
    private Integer componentId;
    private Integer appId;
    private Integer userId;
    private Integer createdType;
    private Integer _default;
    private Integer _public;
    private Integer createdAt;
    private Integer updatedAt;

    public FeedWallModel(Integer id, Integer componentId, Integer appId, Integer userId, Integer createdType, Integer _default, Integer _public, Integer createdAt, Integer updatedAt) {
        this.id = id;
        this.componentId = componentId;
        this.appId = appId;
        this.userId = userId;
        this.createdType = createdType;
        this._default = _default;
        this._public = _public;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public static FeedWallModel create(FeedWall feedWall) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, feedWall.getId());
        values.put(COLUMN_NAME_MODULE_ID, feedWall.getComponentId());
        values.put(COLUMN_NAME_APP_ID, feedWall.getAppId());
        values.put(COLUMN_NAME_USER_ID, feedWall.getUserId());
        values.put(COLUMN_NAME_CREATED_TYPE, feedWall.getCreatedType());
        values.put(COLUMN_NAME_DEFAULT, feedWall.getDefault());
        values.put(COLUMN_NAME_PUBLIC, feedWall.getPublic());
        values.put(COLUMN_NAME_CREATED_AT, feedWall.getCreatedAt());
        values.put(COLUMN_NAME_UPDATEAT, feedWall.getUpdatedAt());
        // With CONFLICT_REPLACE, a row with the same _id is replaced, so repeated calls with one
        // id leave a single row.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Reads the row back, so the caller gets what the table now holds, or null if nothing was
        // stored.
        return get(feedWall.getId());
    }

    /**
     * Returns null when no row has this id.
     */
    public static FeedWallModel get(int id) {
        FeedWallModel feedWallModel = null;
        String sql = String.format("SELECT * FROM %s where %s = ?", TABLE_NAME, COLUMN_NAME_ID);
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(id)});

        while (cursor.moveToNext()) {
            // The id comes from the argument, not the cursor; it matches because the query filters
            // on _id.
            int _id = id;
            int component_id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            int app_id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_APP_ID));
            int user_id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
            int createdType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CREATED_TYPE));
            int _default = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DEFAULT));
            int _public = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PUBLIC));
            int createdAt = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
            int updatedAt = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_UPDATEAT));

            feedWallModel = new FeedWallModel(_id, component_id, app_id, user_id, createdType, _default, _public, createdAt, updatedAt);
        }
        cursor.close();
        return feedWallModel;
    }

    /**
     * Merges a server list into the table. Rows whose ids are already present are updated only
     * when compare finds a difference; unknown ids are inserted. Rows missing from feedWalls are
     * left untouched.
     */
    public static void create(List<FeedWall> feedWalls) {
        // Loads the whole table once so that each incoming wall is checked against a map rather
        // than by a separate query.
        HashMap<Integer, FeedWallModel> feedwallModelHashMap = getAllAsMap();

        for (FeedWall feedWall : feedWalls) {
            if (feedwallModelHashMap.containsKey(feedWall.getId())) {
                FeedWallModel feedWallModel = feedwallModelHashMap.get(feedWall.getId());
                // compare checks only the component, app and wall ids, so a change limited to the
                // user or timestamps does not trigger update here.
                if (!feedWallModel.compare(feedWall)) {
                    feedWallModel.update(feedWall);
                }
                feedwallModelHashMap.remove(feedWall.getId());
            } else {
                create(feedWall);
            }
        }
    }

    /**
     * Maps every row by its _id; an empty table yields an empty map.
     */
    public static HashMap<Integer, FeedWallModel> getAllAsMap() {
        HashMap<Integer, FeedWallModel> feedWallModelHashMap = new HashMap<Integer, FeedWallModel>();
        String sql = String.format("SELECT * FROM %s", TABLE_NAME);
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(sql, null);
        FeedWallModel feedWallModel = null;
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
            int component_id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            int app_id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_APP_ID));
            int user_id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
            int createdType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CREATED_TYPE));
            int _default = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DEFAULT));
            int _public = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PUBLIC));
            int createdAt = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
            int updatedAt = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_UPDATEAT));

            feedWallModel = new FeedWallModel(id, component_id, app_id, user_id, createdType, _default, _public, createdAt, updatedAt);
            feedWallModelHashMap.put(id, feedWallModel);
        }
        cursor.close();

        return feedWallModelHashMap;
    }

    public static Boolean clear(String feedWallIds) {
        String whereClause;
        // feedWallIds is placed into the IN list as given, so it must be a comma-separated list of
        // ids; for example, "3,7" becomes _id IN (3,7).
        whereClause = COLUMN_NAME_ID + " IN (" + feedWallIds + ")";
        // True only when at least one row was deleted.
        return Database.getInstance().getDatabase().delete(TABLE_NAME, whereClause, null) > 0;
    }

    public boolean compare(FeedWall feedWall) {
        if (componentId != feedWall.getComponentId())
            return false;

        if (appId != feedWall.getAppId())
            return false;

        if (id != feedWall.getId())
            return false;

        return true;
    }

    /**
     * Returns null when no row matches; if several rows share the component id, the last row the
     * cursor yields is returned.
     */
    public static FeedWallModel getFeedWallByComponentID(String componentId) {
        FeedWallModel feedWallModel = null;
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME +
                " where " + COLUMN_NAME_MODULE_ID + " = ?", new String[]{componentId});

        while (cursor.moveToNext()) {
            int _id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
            int component_id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            int app_id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_APP_ID));
            int user_id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
            int createdType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CREATED_TYPE));
            int _default = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DEFAULT));
            int _public = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PUBLIC));
            int createdAt = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
            int updatedAt = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_UPDATEAT));

            feedWallModel = new FeedWallModel(_id, component_id, app_id, user_id, createdType, _default, _public, createdAt, updatedAt);
        }

        cursor.close();
        return feedWallModel;
    }

    /**
     * Builds the update from only the module, app, user and timestamp columns that differ;
     * createdType, _default and _public are never rewritten here.
     */
    public Boolean update(FeedWall feedWall) {
        ContentValues values = new ContentValues();
        if (componentId != feedWall.getComponentId())
            values.put(COLUMN_NAME_MODULE_ID, feedWall.getComponentId());

        if (appId != feedWall.getAppId())
            values.put(COLUMN_NAME_APP_ID, feedWall.getAppId());

        if (userId != feedWall.getUserId())
            values.put(COLUMN_NAME_USER_ID, feedWall.getUserId());

        // Incoming timestamps go through JSONParser.parseItem before being compared with the
        // stored Integer, but the raw value is what gets written.
        if (!createdAt.equals(JSONParser.parseItem(feedWall.getCreatedAt()))) {
            values.put(COLUMN_NAME_CREATED_AT, feedWall.getCreatedAt());
        }

        if (!updatedAt.equals(JSONParser.parseItem(feedWall.getUpdatedAt()))) {
            values.put(COLUMN_NAME_UPDATEAT, feedWall.getUpdatedAt());
        }

        // Matches the row by the incoming wall's id, not by this object's id.
        String where = COLUMN_NAME_ID + " = ?";
        String[] whereArgs = {String.valueOf(feedWall.getId())};
        // True when a row with that id was updated.
        return Database.getInstance().getDatabase().update(TABLE_NAME, values, where, whereArgs) > 0;
    }



    public Integer getId() {
        return id;
    }

    public Integer getComponentId() {
        return componentId;
    }

    public Integer getAppId() {
        return appId;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getCreatedType() {
        return createdType;
    }

    public Integer getDefault() {
        return _default;
    }

    public Integer getPublic() {
        return _public;
    }

    public Integer getCreatedAt() {
        return createdAt;
    }

    public Integer getUpdatedAt() {
        return updatedAt;
    }

}
