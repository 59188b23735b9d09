/*
 * Stores event component records in the SQLite table event_component and rebuilds them as objects,
 * while Gson annotations let the same class be filled from JSON. Both static create methods insert
 * a row and then read it back through get, so callers receive the stored state with its generated
 * _id. getAll, getAllAsMap, get and getByModuleId each walk a cursor and build objects through the
 * private constructor. update and save rewrite the row whose _id equals the object's id, and clear
 * and delete remove rows by key. Every call uses the shared database from Database.getInstance(),
 * so the table must exist before any of them runs.
 */
package us.elrotro.conferenceapp2.module.events;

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

/**
 * One instance mirrors one row; the flag is stored as INTEGER and read back as true only when the
 * stored value is exactly 1.
 */
public class EventComponentModel {
    public static final String TABLE_NAME = "event_component";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_ATTACHMENTS_AVAILABLE = "attachments_available";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_ATTENDINGS_COMPONENT_ID = "attendings_component_id";
    public static final String COLUMN_NAME_QUESTIONS_COMPONENT_ID = "questions_component_id";


    /**
     * Creates the table only when it is absent, so running this on every start leaves existing
     * rows in place; AUTOINCREMENT makes SQLite assign each new _id and not reuse keys of deleted
     * rows.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_NAME_ATTACHMENTS_AVAILABLE + " INTEGER," +
            COLUMN_NAME_MODULE_ID + " TEXT, " +
            COLUMN_NAME_ATTENDINGS_COMPONENT_ID + " INTEGER, " +
            COLUMN_NAME_QUESTIONS_COMPONENT_ID + " INTEGER)";

    /**
     * Drops the table with all its rows; running SQL_CREATE_TABLE afterwards gives an empty table.
     */
    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Filled from JSON or from the _id column; neither create method writes it, so stored rows
     * always get their own key.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    /**
     * The JSON key component_id fills this field, which is kept in the module_id column as TEXT.
     */
    @Expose
    @SerializedName("component_id")
    private String moduleId;
    @Expose
    @SerializedName("attachments_available")
    private boolean attachmentsAvailable;
    @Expose
    @SerializedName("attendings_component_id")
    private Integer attendingsComponentId;
    @Expose
    @SerializedName("questions_component_id")
    private Integer questionsComponentId;

    /**
     * Takes questionsComponentId before attendingsComponentId, the reverse of the field order;
     * every reader in this class passes them in that order, and a swapped call would silently
     * cross the two ids.
     */
    private EventComponentModel(
            Integer id,
            String moduleId,
            boolean attachmentsAvailable,
            Integer questionsComponentId,
            Integer attendingsComponentId
    ) {
        this.id = id;
        this.moduleId = moduleId;
        this.attachmentsAvailable = attachmentsAvailable;
        this.attendingsComponentId = attendingsComponentId;
        this.questionsComponentId = questionsComponentId;
    }

    /**
     * Inserts a row from separate values and returns it as read back by get, carrying the key
     * SQLite assigned.
     */
    public static EventComponentModel create(
            String module_id,
            boolean attachments_available,
            Integer questions_id,
            Integer attendings_id
    ) {

        // Open the database for writing
        SQLiteDatabase db = Database.getInstance().getDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        // Add properties
        values.put(COLUMN_NAME_MODULE_ID, module_id);
        // SQLite has no boolean type, so the flag becomes 1 or 0 to match the == 1 test used by
        // the readers.
        values.put(COLUMN_NAME_ATTACHMENTS_AVAILABLE, attachments_available ? 1 : 0);
        values.put(COLUMN_NAME_ATTENDINGS_COMPONENT_ID, attendings_id);
        values.put(COLUMN_NAME_QUESTIONS_COMPONENT_ID, questions_id);

        // Insert the new row, returning the primary key value of the new row
        long newRowId;
        // The values carry no _id and the schema has no other unique column, so CONFLICT_REPLACE
        // has nothing to replace here and each call adds a new row.
        newRowId = db.insertWithOnConflict(
                TABLE_NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );

        // insertWithOnConflict returns -1 on failure; get(-1) then normally finds no row and
        // returns null. The int cast assumes keys stay below Integer.MAX_VALUE.
        return get((int) newRowId);
    }


    /**
     * Stores a copy of a parsed model, for example one filled by Gson. The model's own id is
     * ignored, so only the returned object, not the argument, carries the new key.
     */
    public static EventComponentModel create(EventComponentModel eventComponentModel) {
        // Open the database for writing
        SQLiteDatabase db = Database.getInstance().getDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        // Add properties
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(eventComponentModel.getModuleId()));
        values.put(COLUMN_NAME_ATTACHMENTS_AVAILABLE, eventComponentModel.isAttachmentsAvailable() ? 1 : 0);
        values.put(COLUMN_NAME_ATTENDINGS_COMPONENT_ID, eventComponentModel.getAttendingsComponentId());
        values.put(COLUMN_NAME_QUESTIONS_COMPONENT_ID, eventComponentModel.getQuestionsComponentId());

        // Insert the new row, returning the primary key value of the new row
        long newRowId;
        newRowId = db.insertWithOnConflict(
                TABLE_NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );

        // As in the other create method, a failed insert yields -1 and normally a null result.
        return get((int) newRowId);
    }

    /**
     * Only the attachments flag is compared: two models with different module or component ids but
     * the same flag give true.
     */
    public boolean compare(EventComponentModel eventComponentModel) {
        if (this.isAttachmentsAvailable() != eventComponentModel.isAttachmentsAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Writes only a changed attachments flag. When nothing differs, nothing is written and false
     * is returned.
     */
    public Boolean update(EventComponentModel eventComponentModel) {
        // New value for one column
        ContentValues values = new ContentValues();

        // Checked against this object's in-memory flag, not the stored row, so the object has to
        // reflect its row for the check to mean anything; this object's field is not changed
        // afterwards.
        if (this.attachmentsAvailable != eventComponentModel.isAttachmentsAvailable()) {
            values.put(EventComponentModel.COLUMN_NAME_ATTACHMENTS_AVAILABLE, eventComponentModel.isAttachmentsAvailable());
        }

        if (values.size() == 0) {
            return false;
        }

        // Which row to update, based on the ID
        String selection = COLUMN_NAME_ID + " = ?";
        // A null id becomes the string "null", which matches no _id, so count is 0 and false is
        // returned.
        String[] selectionArgs = {String.valueOf(this.id)};

        // Open the database for writing
        SQLiteDatabase db = Database.getInstance().getDatabase();

        int count = db.update(
                EventComponentModel.TABLE_NAME,
                values,
                selection,
                selectionArgs
        );

        // True only when a row with this id existed and was rewritten.
        return count > 0;
    }

    /**
     * Writes this object's module id and attachments flag to its row; the two component ids are
     * not part of the write.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();

        // Add new values or column names and their changed values
        values.put(EventComponentModel.COLUMN_NAME_MODULE_ID, this.moduleId);
        values.put(EventComponentModel.COLUMN_NAME_ATTACHMENTS_AVAILABLE, this.attachmentsAvailable);

        // Which row to update, based on the ID
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(this.id)};

        // Open the database for writing
        SQLiteDatabase db = Database.getInstance().getDatabase();

        // Unlike update, this always writes, even when nothing changed since the row was read.
        int count = db.update(
                EventComponentModel.TABLE_NAME,
                values,
                selection,
                selectionArgs
        );

        // False when no row has this id, for example when id is null; no row is inserted in that
        // case.
        return count > 0;
    }

    /**
     * pkString goes straight into the IN list, so it must be a comma-separated list of keys:
     * "3,5,8" deletes rows 3, 5 and 8 and returns true if any of them existed.
     */
    public static Boolean clear(String pkString) {
        String selection = COLUMN_NAME_ID + " IN (" + pkString + ")";

        // Open the database for writing
        SQLiteDatabase db = Database.getInstance().getDatabase();

        int count = db.delete(
                TABLE_NAME,
                selection,
                null
        );

        return count > 0;
    }

    /**
     * Reads every row in query order, or returns an empty list for an empty table.
     */
    public static List<EventComponentModel> getAll() {
        List<EventComponentModel> eventComponentModels = new ArrayList<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cursor.moveToNext()) {
            // Columns are found by name, so their position in SELECT * does not matter.
            String module_id = cursor.getString(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_MODULE_ID));
            Integer id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ID));
            Integer attendings_component_id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ATTENDINGS_COMPONENT_ID));
            Integer questions_component_id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_QUESTIONS_COMPONENT_ID));
            boolean attachments_available = (cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ATTACHMENTS_AVAILABLE)) == 1);

            EventComponentModel eventComponentModel = new EventComponentModel(
                    id,
                    module_id,
                    attachments_available,
                    questions_component_id,
                    attendings_component_id
            );

            eventComponentModels.add(eventComponentModel);
        }

        cursor.close();

        return eventComponentModels;
    }

    /**
     * Holds the same rows as getAll, keyed by module id.
     */
    public static HashMap<String, EventComponentModel> getAllAsMap() {
        HashMap<String, EventComponentModel> eventComponentModels = new HashMap<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cursor.moveToNext()) {
            String module_id = cursor.getString(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_MODULE_ID));
            Integer id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ID));
            Integer attendings_component_id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ATTENDINGS_COMPONENT_ID));
            Integer questions_component_id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_QUESTIONS_COMPONENT_ID));
            boolean attachments_available = (cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ATTACHMENTS_AVAILABLE)) == 1);

            EventComponentModel eventComponentModel = new EventComponentModel(
                    id,
                    module_id,
                    attachments_available,
                    questions_component_id,
                    attendings_component_id
            );

            // Rows sharing a module id overwrite one another, so only the last one read is kept
            // under that key.
            eventComponentModels.put(eventComponentModel.getModuleId(), eventComponentModel);
        }

        cursor.close();
        return eventComponentModels;
    }

    /**
     * Returns the row with this primary key, or null when none exists.
     */
    public static EventComponentModel get(Integer id) {

        SQLiteDatabase db = Database.getInstance().getDatabase();

        // Query
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + EventComponentModel.COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});

        EventComponentModel eventComponentModel = null;

        // _id is the primary key, so this loop runs at most once.
        while (cursor.moveToNext()) {
            String module_id = cursor.getString(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_MODULE_ID));
            boolean attachments_available = (cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ATTACHMENTS_AVAILABLE)) == 1);
            Integer attendings_component_id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ATTENDINGS_COMPONENT_ID));
            Integer questions_component_id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_QUESTIONS_COMPONENT_ID));

            // The result's id is the argument itself rather than a value read from the row; the
            // two are equal because the query matched on it.
            eventComponentModel = new EventComponentModel(
                    id,
                    module_id,
                    attachments_available,
                    questions_component_id,
                    attendings_component_id
            );
        }

        cursor.close();

        return eventComponentModel;
    }

    /**
     * Returns the row for a module id, or null when none matches.
     */
    public static EventComponentModel getByModuleId(String moduleId) {

        SQLiteDatabase db = Database.getInstance().getDatabase();

        // Query
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + EventComponentModel.COLUMN_NAME_MODULE_ID + "= ?", new String[]{moduleId});

        EventComponentModel eventComponentModel = null;

        // module_id has no unique constraint, so several rows may match; each pass replaces the
        // previous object and the last row read is returned.
        while (cursor.moveToNext()) {
            Integer id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ID));
            Integer attendings_component_id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ATTENDINGS_COMPONENT_ID));
            Integer questions_component_id = cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_QUESTIONS_COMPONENT_ID));
            boolean attachments_available = (cursor.getInt(cursor.getColumnIndex(EventComponentModel.COLUMN_NAME_ATTACHMENTS_AVAILABLE)) == 1);

            // The module id comes from the argument, which equals the stored value because the
            // query matched on it.
            eventComponentModel = new EventComponentModel(
                    id,
                    moduleId,
                    attachments_available,
                    questions_component_id,
                    attendings_component_id
            );
        }

        cursor.close();

        return eventComponentModel;
    }

    public static Boolean delete(String id) {
        // Which row to delete, based on the ID
        String selection = COLUMN_NAME_ID + " = ?";
        // A null id becomes "null" through String.valueOf and matches no row, so false is
        // returned.
        String[] selectionArgs = {String.valueOf(id)};

        // Open the database for writing
        SQLiteDatabase db = Database.getInstance().getDatabase();

        int count = db.delete(
                EventComponentModel.TABLE_NAME,
                selection,
                selectionArgs
        );

        return count > 0;
    }

    public boolean isAttachmentsAvailable() {
        return attachmentsAvailable;
    }

    /**
     * Setters change only this object; update or save must run to write a change to the database.
     */
    public void setAttachmentsAvailable(boolean attachmentsAvailable) {
        this.attachmentsAvailable = attachmentsAvailable;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getModuleId() {
        return this.moduleId;
    }

    public void setModuleId(String module_id) {
        this.moduleId = module_id;
    }

    public Integer getQuestionsComponentId() {
        return this.questionsComponentId;
    }

    /**
     * save does not write this column, so a questions component id set here stays in memory only;
     * the same holds for the attendings id below.
     */
    public void setQuestionsComponentId(Integer questions_component_id) {
        this.questionsComponentId = questions_component_id;
    }

    public Integer getAttendingsComponentId() {
        return this.attendingsComponentId;
    }

    public void setAttendingsComponentId(Integer attendings_component_id) {
        this.attendingsComponentId = attendings_component_id;
    }

}
