/*
 * Stores meeting rooms per app in a local SQLite table and maps rows to RoomModel objects, which
 * have no setters. The SQL constants define the table. The static helpers write, delete and read
 * rows through the shared Database instance, and create writes a row and then reads it back
 * through get. The fields carry Gson annotations so the class can also be filled from JSON with
 * the keys id, app_id and name.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

public class RoomModel {

    public static final String TABLE_NAME = "room";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_APP_ID = "app_id";
    public static final String COLUMN_NAME_NAME = "name";

    /**
     * The id column is the primary key, so at most one row exists per id. This is what lets create
     * replace rows and get return a single row.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " " + " TEXT PRIMARY KEY" + ", " +
                    COLUMN_NAME_APP_ID + " TEXT" + ", " +
                    COLUMN_NAME_NAME + " TEXT)";

    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;


    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("app_id")
    private String appId;

    @Expose
    @SerializedName("name")
    private String name;

    public RoomModel(String id,
                          String appId,
                          String name) {

        this.id = id;
        this.appId = appId;
        this.name = name;
    }

    /**
     * Creates new instance in database
     */
    public static RoomModel create(String id, String appId, String name) {

        // CONFLICT_REPLACE overwrites an existing row with the same id instead of failing, so
        // calling create twice with one id leaves one row holding the latest values.
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_APP_ID, appId);
        values.put(COLUMN_NAME_NAME, name);

        SQLiteDatabase db = Database.getInstance().getDatabase();
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // Returns the row as stored, read back by its id.
        return RoomModel.get(id);
    }

    /**
     * Removes given instance from database
     */
    public static Boolean delete(String id) {

        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase db = Database.getInstance().getDatabase();
        // Returns true when at least one row matched the id and was removed, and false when none
        // matched.
        int rows = db.delete(TABLE_NAME, selection, selectionArgs);
        return rows > 0;
    }

    /**
     * Gets instance from database with given id
     */
    public static RoomModel get(String id) {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        RoomModel element = null;
        Cursor c = db.rawQuery("SELECT * FROM " + RoomModel.TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{id});
        // Because id is the primary key, the loop sees at most one row. With no match the method
        // returns null.
        while (c.moveToNext()) {

            int colIdx;

            colIdx = c.getColumnIndex(COLUMN_NAME_ID);
            String dbId = c.getString(colIdx);
            colIdx = c.getColumnIndex(COLUMN_NAME_APP_ID);
            String dbAppId = c.getString(colIdx);
            colIdx = c.getColumnIndex(COLUMN_NAME_NAME);
            String dbName = c.getString(colIdx);

            element = new RoomModel(dbId, dbAppId, dbName);
        }
        c.close();
        return element;
    }

    /**
     * Gets all instances from database with given app id
     */
    public static List<RoomModel> getAllForApp(String appId) {
        List<RoomModel> elements = new ArrayList<>();
        SQLiteDatabase db = Database.getInstance().getDatabase();

        // Returns an empty list, never null, when no room has the given app id. Rows come in
        // whatever order SQLite returns them.
        Cursor c = db.rawQuery("SELECT * FROM " + RoomModel.TABLE_NAME + " where " + COLUMN_NAME_APP_ID + " = ?", new String[]{appId});
        while (c.moveToNext()) {

            int colIdx;

            colIdx = c.getColumnIndex(COLUMN_NAME_ID);
            String dbId = c.getString(colIdx);
            colIdx = c.getColumnIndex(COLUMN_NAME_APP_ID);
            String dbAppId = c.getString(colIdx);
            colIdx = c.getColumnIndex(COLUMN_NAME_NAME);
            String dbName = c.getString(colIdx);

            elements.add(new RoomModel(dbId, dbAppId, dbName));
        }
        c.close();
        return elements;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
