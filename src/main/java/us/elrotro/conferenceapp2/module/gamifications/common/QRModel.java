/*
 * Stores one QR token per user in the qr_model SQLite table through the shared Database handle,
 * and reads it back as QRModel objects. create writes the row and then returns the stored copy by
 * passing the user id through JSONParser.parseItem into get. delete removes a row by numeric id.
 * The table must already exist, created from SQL_CREATE_TABLE_MODEL, before any static call runs.
 */
package us.elrotro.conferenceapp2.module.gamifications.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

public class QRModel {
    private static final String COLUMN_NAME_ID = "id";
    private static final String COLUMN_NAME_TOKEN = "token";

    public static final String TABLE_NAME_QR_MODEL = "qr_model";
    /**
     * id is declared INTEGER PRIMARY KEY, so SQLite uses it as the row id: each user has at most
     * one row, and the stored user id must be an integer value.
     */
    public static final String SQL_CREATE_TABLE_MODEL =
            "CREATE TABLE " + TABLE_NAME_QR_MODEL + " (" +
                    COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME_TOKEN + " TEXT" +
                    ") ";
    public static final String SQL_DELETE_TABLE_MODEL = "DROP TABLE IF EXISTS " + TABLE_NAME_QR_MODEL;

    private String userId;
    private String token;

    /**
     * Constructor for model object.
     * @param userId - id of the user
     * @param token - QR token of the user
     */
    public QRModel(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    /**
     * Store QR code in db.
     */
    public static QRModel create(QRModel qrModel) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, qrModel.getUserId());
        values.put(COLUMN_NAME_TOKEN, qrModel.getToken());
        // CONFLICT_REPLACE removes any existing row with the same id before inserting, so saving a
        // new token for user 7 overwrites the old one instead of failing.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME_QR_MODEL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(JSONParser.parseItem(qrModel.getUserId()));
    }

    /**
     * Delete QR code from db.
     */
    public static Boolean delete(Integer id) {
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(id)};
        // Returns true when at least one row was removed; a null id becomes the string "null",
        // matches no row and gives false.
        return Database.getInstance().getDatabase().delete(TABLE_NAME_QR_MODEL, whereClause, whereArgs) > 0;
    }

    /**
     * Get QR model from database
     */
    public static QRModel get(String userId) {
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + QRModel.TABLE_NAME_QR_MODEL + " where id = ?", new String[]{userId});
        QRModel qrModel = null;
        // Because id is the primary key, at most one row comes back; with none, the loop never
        // runs and null is returned.
        while (cursor.moveToNext()) {
            String token = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TOKEN));
            qrModel = new QRModel(userId, token);
        }
        cursor.close();
        return qrModel;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
