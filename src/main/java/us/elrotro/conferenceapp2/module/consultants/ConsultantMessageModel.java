/*
 * Keeps consultant chat messages in one SQLite table, reached through the shared Database
 * instance, and mirrors each row as an object of this class. The schema strings create and drop
 * the table. The static finders run a query, turn every cursor row into a new object and close the
 * cursor. create inserts a row and then reads it back through get, save writes an object's fields
 * over the row with the same id, and delete removes a row by id. Query results come ordered by the
 * text timestamp column, while sortMessages reorders a list in memory by the timestamp parsed as a
 * number.
 */
package us.elrotro.conferenceapp2.module.consultants;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

public class ConsultantMessageModel {
    public static final String TABLE_NAME = "consultant_message";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_USER_ID = "user_id";
    public static final String COLUMN_NAME_CONSULTANT_ID = "consultant_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_MESSAGE = "message";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String COLUMN_NAME_PHOTO_THUMB_URL = "photo_thumb_url";
    public static final String COLUMN_NAME_PHOTO_RATIO = "photo_ratio";
    public static final String COLUMN_NAME_UMIDOK = "umidok";
    public static final String COLUMN_NAME_READ = "read";
    public static final String COLUMN_NAME_SENT = "sent";

    /**
     * The id is the text primary key, so the table holds at most one row per id, which create and
     * get both rely on. The user_id column references the _id column of a user table. The read and
     * sent columns are integers, and sent is written as 1 or 0.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_USER_ID + " TEXT," +
                    COLUMN_NAME_CONSULTANT_ID + " TEXT," +
                    COLUMN_NAME_MODULE_ID + " TEXT," +
                    COLUMN_NAME_MESSAGE + " TEXT," +
                    COLUMN_NAME_PHOTO_URL + " TEXT," +
                    COLUMN_NAME_PHOTO_THUMB_URL + " TEXT," +
                    COLUMN_NAME_PHOTO_RATIO + " DOUBLE," +
                    COLUMN_NAME_TYPE + " TEXT," +
                    COLUMN_NAME_UMIDOK + " TEXT," +
                    COLUMN_NAME_TIMESTAMP + " TEXT," +
                    COLUMN_NAME_READ + " INTEGER," +
                    COLUMN_NAME_SENT + " INTEGER," +
                    "FOREIGN KEY(" + COLUMN_NAME_USER_ID + ") REFERENCES user(_id)" +
                    ")";

    /**
     * Dropping the table deletes every stored message; IF EXISTS turns the statement into a no-op
     * when the table is absent.
     */
    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Two string values defined for the type column; nothing in this class checks a type against
     * them, so create and setType accept any string.
     */
    public static final String CONSULTANT_MESSAGE_TYPE_USER = "user";
    public static final String CONSULTANT_MESSAGE_TYPE_CONSULTANT = "consultant";

    private String id;
    private String userId;
    private String consultantId;
    private String moduleId;
    private String message;
    private String photoUrl;
    private String photoThumbUrl;
    private double photoRatio;
    private String type;
    private String umidok;
    private String timestamp;
    /**
     * Kept as the raw integer from the read column and written back unchanged by create and save,
     * with no mapping to true or false.
     */
    private int read;
    /**
     * Stored as 1 for true and 0 for false; the finders read it back as true only when the column
     * equals 1, so any other stored value becomes false.
     */
    private boolean sent;

    /**
     * Only assigns fields and touches no database. The parameter order differs from the column
     * order: read sits between timestamp and photoUrl, and umidok comes after photoRatio, so
     * positional calls must follow this signature.
     */
    public ConsultantMessageModel(String id, String userId, String consultantId, String moduleId,
                                  String message, String type, String timestamp, int read, String photoUrl,
                                  String photoThumbUrl, double photoRatio, String umidok,
                                  boolean sent) {
        this.id = id;
        this.userId = userId;
        this.consultantId = consultantId;
        this.moduleId = moduleId;
        this.message = message;
        this.type = type;
        this.timestamp = timestamp;
        this.read = read;
        this.photoRatio = photoRatio;
        this.photoThumbUrl = photoThumbUrl;
        this.photoUrl = photoUrl;
        this.umidok = umidok;
        this.sent = sent;
    }

    /**
     * Builds a value for every column, including the id, and inserts it. With CONFLICT_IGNORE, an
     * insert whose id is already stored is dropped without an error. The following get then
     * returns the row that was there before, so the result reflects the stored row and not
     * necessarily these arguments.
     */
    public static ConsultantMessageModel create(String id, String userId, String consultantId, String moduleId,
                                                String message, String type, String timestamp, int read,
                                                String photoUrl,
                                                String photoThumbUrl,
                                                double photoRatio, String umidok, boolean sent) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_USER_ID, userId);
        values.put(COLUMN_NAME_CONSULTANT_ID, consultantId);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_MESSAGE, message);
        values.put(COLUMN_NAME_TYPE, type);
        values.put(COLUMN_NAME_TIMESTAMP, timestamp);
        values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(COLUMN_NAME_PHOTO_RATIO, photoRatio);
        values.put(COLUMN_NAME_READ, read);
        values.put(COLUMN_NAME_UMIDOK, umidok);
        values.put(COLUMN_NAME_SENT, sent ? 1 : 0);

        Database db = Database.getInstance();
        db.getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        // Reading the row back instead of building the object from the arguments means the caller
        // sees exactly what the table holds after the insert attempt.
        return ConsultantMessageModel.get(id);
    }

    /**
     * Returns true when at least one row was removed and false when no row had this id.
     * String.valueOf turns a null id into the text "null", so a null id matches only a row whose
     * id is that literal text.
     */
    public static Boolean delete(String id) {
        Database db = Database.getInstance();
        String idString = String.valueOf(id);
        return db.getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{idString}) > 0;
    }

    /**
     * Writes every field except the id over the row whose id equals this object's id, and returns
     * false when no such row exists. It never inserts, so a new message must go through create
     * first. Calling setId before save redirects the update to the row carrying the new id.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, userId);
        values.put(COLUMN_NAME_CONSULTANT_ID, consultantId);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_MESSAGE, message);
        values.put(COLUMN_NAME_TYPE, type);
        values.put(COLUMN_NAME_TIMESTAMP, timestamp);
        values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(COLUMN_NAME_PHOTO_RATIO, photoRatio);
        values.put(COLUMN_NAME_READ, read);
        values.put(COLUMN_NAME_UMIDOK, umidok);
        values.put(COLUMN_NAME_SENT, sent ? 1 : 0);

        Database db = Database.getInstance();
        String idString = String.valueOf(id);
        int rowsAffected = db.getDatabase().update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{idString});

        return rowsAffected > 0;
    }

    /**
     * Because the id is the primary key, the loop runs at most once; with no matching row the
     * result stays null. The id argument is passed to the constructor rather than read from the
     * cursor, which gives the same value since the WHERE clause matched it.
     */
    public static ConsultantMessageModel get(String id) {
        Database db = Database.getInstance();

        ConsultantMessageModel ConsultantMessageModel = null;
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?",
                new String[]{id});

        while (cursor.moveToNext()) {
            String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
            String consultantId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONSULTANT_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String message = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
            String timestamp = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP));
            int read = cursor.getInt(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_READ));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            Double photoRatio = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_PHOTO_RATIO));
            String umidok = cursor.getString(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_UMIDOK));
            boolean sent = cursor.getInt(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_SENT)) == 1;


            ConsultantMessageModel = new ConsultantMessageModel(id, userId, consultantId, moduleId, message, type, timestamp, read, photoUrl, photoThumbUrl, photoRatio, umidok, sent);
        }
        // Closing the cursor after the loop releases it; every finder here closes its cursor
        // before returning.
        cursor.close();

        return ConsultantMessageModel;
    }

    /**
     * Returns every stored message, across all modules and consultants, in one list; an empty
     * table gives an empty list rather than null.
     */
    public static List<ConsultantMessageModel> getAll() {
        Database db = Database.getInstance();

        List<ConsultantMessageModel> consultantMessageList = new ArrayList<>();
        // The timestamp column is TEXT, so ORDER BY compares strings: "999" sorts after "1000"
        // here, while sortMessages would place it first. Digit strings of equal length order the
        // same both ways.
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_TIMESTAMP + " ASC", null);

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String message = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE));
            String timestamp = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP));
            String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
            String consultantId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONSULTANT_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            Double photoRatio = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_PHOTO_RATIO));
            int read = cursor.getInt(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_READ));
            String umidok = cursor.getString(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_UMIDOK));
            boolean sent = cursor.getInt(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_SENT)) == 1;


            ConsultantMessageModel ConsultantMessageModel = new ConsultantMessageModel(
                    id,
                    userId,
                    consultantId,
                    moduleId,
                    message,
                    type,
                    timestamp,
                    read,
                    photoUrl,
                    photoThumbUrl,
                    photoRatio,
                    umidok,
                    sent
            );

            consultantMessageList.add(ConsultantMessageModel);
        }

        cursor.close();

        return consultantMessageList;
    }

    /**
     * Uses the same row-to-object mapping as getAll, limited to rows whose module_id equals the
     * argument and ordered by the text timestamp. The argument is reused as each object's moduleId
     * instead of being read from the row, which matches because of the WHERE clause.
     */
    public static List<ConsultantMessageModel> getByModuleId(String moduleId) {
        List<ConsultantMessageModel> consultantMessageList = new ArrayList<>();
        Database db = Database.getInstance();

        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_MODULE_ID + " = ?" + " ORDER BY " + COLUMN_NAME_TIMESTAMP + " ASC", new String[]{moduleId});

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String message = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE));
            String timestamp = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP));
            String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
            String consultantId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONSULTANT_ID));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            Double photoRatio = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_PHOTO_RATIO));
            int read = cursor.getInt(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_READ));
            String umidok = cursor.getString(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_UMIDOK));
            boolean sent = cursor.getInt(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_SENT)) == 1;

            ConsultantMessageModel ConsultantMessageModel = new ConsultantMessageModel(
                    id,
                    userId,
                    consultantId,
                    moduleId,
                    message,
                    type,
                    timestamp,
                    read,
                    photoUrl,
                    photoThumbUrl,
                    photoRatio,
                    umidok,
                    sent
            );

            consultantMessageList.add(ConsultantMessageModel);
        }

        cursor.close();
        return consultantMessageList;
    }

    /**
     * Returns the messages for one consultant id across all modules, ordered by the text
     * timestamp, with the argument reused as each object's consultantId.
     */
    public static List<ConsultantMessageModel> getAllForConsultant(String consultantId) {
        Database db = Database.getInstance();

        List<ConsultantMessageModel> consultantMessageList = new ArrayList<>();
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_CONSULTANT_ID + " = ?" + " ORDER BY " + COLUMN_NAME_TIMESTAMP + " ASC", new String[]{consultantId});

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String message = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE));
            String timestamp = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP));
            String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            Double photoRatio = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_PHOTO_RATIO));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
            int read = cursor.getInt(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_READ));
            String umidok = cursor.getString(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_UMIDOK));
            boolean sent = cursor.getInt(cursor.getColumnIndex(ConsultantMessageModel.COLUMN_NAME_SENT)) == 1;


            ConsultantMessageModel ConsultantMessageModel = new ConsultantMessageModel(
                    id,
                    userId,
                    consultantId,
                    moduleId,
                    message,
                    type,
                    timestamp,
                    read,
                    photoUrl,
                    photoThumbUrl,
                    photoRatio,
                    umidok,
                    sent
            );

            consultantMessageList.add(ConsultantMessageModel);
        }

        cursor.close();

        return consultantMessageList;
    }

    /**
     * Sorts the given list in place and returns the same list object, so the caller's list is
     * reordered as well. Timestamps are parsed with Long.valueOf, so a null or non-numeric
     * timestamp throws NumberFormatException. Collections.sort is stable, so messages with equal
     * timestamps keep their earlier relative order.
     */
    public static List<ConsultantMessageModel> sortMessages(List<ConsultantMessageModel> models) {
        Collections.sort(models, new Comparator<ConsultantMessageModel>() {
            @Override
            public int compare(ConsultantMessageModel lhs, ConsultantMessageModel rhs) {
                // Comparing parsed longs gives numeric order. For timestamps "999" and "1000" the
                // values are 999 < 1000, so the first returns -1 and comes earlier, unlike the
                // string order used in the SQL queries. Both strings are parsed again for each
                // comparison, and the result is always -1, 0 or 1.
                if (Long.valueOf(lhs.getTimestamp()) > Long.valueOf(rhs.getTimestamp())) {
                    return 1;
                } else if (Long.valueOf(lhs.getTimestamp()) < Long.valueOf(rhs.getTimestamp())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return models;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getConsultantId() {
        return consultantId;
    }

    public void setConsultantId(String consultantId) {
        this.consultantId = consultantId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Changes only the in-memory id; the next save then targets the row with this new id, and the
     * old row is left as it was.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Setting read changes the table only after save is called.
     */
    public void setRead(int read) {
        this.read = read;
    }

    /**
     * Alias for the message field: getContent and getMessage return the same value, and setContent
     * and setMessage write the same field.
     */
    public String getContent() {
        return message;
    }

    public void setContent(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUmidok() {
        return umidok;
    }

    public void setUmidok(String umidok) {
        this.umidok = umidok;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * Returns the stored integer as is; this class gives no meaning to particular values.
     */
    public int getRead() {
        return read;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    /**
     * Holds the value from the DOUBLE photo_ratio column; create and save write it for every
     * message, whether or not a photo URL is set.
     */
    public double getPhotoRatio() {
        return photoRatio;
    }

    public void setPhotoRatio(double photoRatio) {
        this.photoRatio = photoRatio;
    }
}
