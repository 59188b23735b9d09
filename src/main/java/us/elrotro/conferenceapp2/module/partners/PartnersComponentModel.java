package us.elrotro.conferenceapp2.module.partners;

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
 * Row model for the partners component table; one row pairs a module id with the layout used to
 * show its partners, and the Gson names map the server fields onto it.
 */
public class PartnersComponentModel {

    public static final String TABLE_NAME = "partners_component";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_LAYOUT = "layout";

    /**
     * Known layout values; the spelling of these constant names is part of the public API, so
     * rename them only together with every caller.
     */
    public static final String PARNTERS_EXHIBITORS_LAYOUT = "exhibitors";
    public static final String PARNTERS_SPONSORS_LAYOUT = "sponsors";

    /**
     * The module id is stored as TEXT and has no unique constraint, so nothing in the schema stops
     * two rows for one module.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME_LAYOUT + " TEXT," +
                    COLUMN_NAME_MODULE_ID + " TEXT)";

    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("component_id")
    @Expose
    private String moduleId;
    @SerializedName("component_layout")
    @Expose
    private String layout;

    public PartnersComponentModel(Integer id, String moduleId, String layout) {
        this.id = id;
        this.moduleId = moduleId;
        this.layout = layout;
    }

    /**
     * Creates new PartnersComponentModel
     *
     * @param moduleId ID of module
     * @param layout   Layout
     * @return Returns created PartnersComponentModel
     */
    public static PartnersComponentModel create(String moduleId, String layout) {
        // The insert returns the new row id as a long, or -1 on failure; it is cast to int and
        // read back, so a failed insert makes this method return null.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_LAYOUT, layout);
        // CONFLICT_REPLACE only matters for the primary key, which is never set here, so each call
        // adds a new row.
        return PartnersComponentModel.get((int) Database.getInstance()
                .getDatabase().insertWithOnConflict(PartnersComponentModel.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE));
    }

    /**
     * Creates new PartnersComponentModel
     *
     * @param partnersComponentModel PartnersComponentModel to store
     * @return Returns created PartnersComponentModel
     */
    public static PartnersComponentModel create(PartnersComponentModel partnersComponentModel) {
        ContentValues values = new ContentValues();
        // Incoming values pass through JSONParser.parseItem before storage, so stored values match
        // what compare() and update() check against.
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(partnersComponentModel.getModuleId()));
        values.put(COLUMN_NAME_LAYOUT, JSONParser.parseItem(partnersComponentModel.getLayout()));
        return PartnersComponentModel.get((int) Database.getInstance()
                .getDatabase().insertWithOnConflict(PartnersComponentModel.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE));
    }

    /**
     * Compares two PartnersComponentModel models
     *
     * @param partnersComponentModel Component to compare this one with
     * @return True if both components are equal, false if otherwise
     */
    public boolean compare(PartnersComponentModel partnersComponentModel) {
        // Fields of this object are used as stored, while the other model's fields go through
        // parseItem first; a null module id or layout on this object throws here.
        if (!moduleId.equals(JSONParser.parseItem(partnersComponentModel.getModuleId()))) {
            return false;
        }
        if (!layout.equals(JSONParser.parseItem(partnersComponentModel.getLayout()))) {
            return false;
        }
        return true;
    }

    /**
     * Updates current PartnersComponentModel
     *
     * @param partnersComponentModel PartnersComponentModel with changes
     * @return True on successful update, false if otherwise
     */
    public Boolean update(PartnersComponentModel partnersComponentModel) {
        // Only changed columns are put into the values; if nothing differs no update is issued
        // and false is returned.
        ContentValues values = new ContentValues();
        if (!moduleId.equals(JSONParser.parseItem(partnersComponentModel.getModuleId()))) {
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(partnersComponentModel.getModuleId()));
        }
        if (!layout.equals(JSONParser.parseItem(partnersComponentModel.getLayout()))) {
            values.put(COLUMN_NAME_LAYOUT, JSONParser.parseItem(partnersComponentModel.getLayout()));
        }
        if (values.size() == 0) {
            return false;
        }
        String selection = PartnersComponentModel.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        // The result is true only when at least one row with this id was changed.
        return !(Database.getInstance().getDatabase().update(
                PartnersComponentModel.TABLE_NAME, values, selection, selectionArgs) <= 0);
    }

    /**
     * Saves current representation of PartnersComponent
     *
     * @return True on successful save, false if otherwise
     */
    public Boolean save() {
        // Unlike update(), this writes the current fields as they are, with no parseItem call,
        // overwriting both columns.
        ContentValues values = new ContentValues();
        values.put(PartnersComponentModel.COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_LAYOUT, layout);
        String selection = PartnersComponentModel.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        return !(Database.getInstance().getDatabase().update(
                PartnersComponentModel.TABLE_NAME, values, selection, selectionArgs) <= 0);
    }

    /**
     * Deletes all PartnersComponent objects whose id is in the <b>arrayString</b>
     *
     * @param arrayString Comma separated ids. For instance, 1,2,4,6 would delete PartnersComponent with id 1,2,4 or 6.
     * @return True on successful delete, false if otherwise
     */
    public static Boolean clear(String arrayString) {
        // The list is placed straight into the SQL text, so it must already be a comma-separated
        // list of ids; an empty string gives "IN ()".
        String whereClause = COLUMN_NAME_ID + " IN (" + arrayString + ")";
        // Returns false when no row matched, which is also the result for a list of unknown ids.
        return !(Database.getInstance().getDatabase().delete(
                PartnersComponentModel.TABLE_NAME, whereClause, null) <= 0);
    }

    /**
     * Reads every row of the table, whatever the module; the returned list is empty when the table
     * is empty.
     */
    public static List<PartnersComponentModel> getAll() {
        List<PartnersComponentModel> partnersComponentModel = new ArrayList<>();
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PartnersComponentModel.TABLE_NAME, null);
        while (c.moveToNext()) {
            String moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
            Integer id = c.getInt(c.getColumnIndex(COLUMN_NAME_ID));
            String layout = c.getString(c.getColumnIndex(COLUMN_NAME_LAYOUT));
            partnersComponentModel.add(new PartnersComponentModel(id, moduleId, layout));
        }
        c.close();
        return partnersComponentModel;
    }

    /**
     * Keyed by module id, so when two rows share a module id the one read last replaces the
     * earlier one.
     */
    public static HashMap<String, PartnersComponentModel> getAllAsMap() {
        HashMap<String, PartnersComponentModel> partnersComponentModel = new HashMap<>();
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PartnersComponentModel.TABLE_NAME, null);
        while (c.moveToNext()) {
            String moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
            Integer id = c.getInt(c.getColumnIndex(COLUMN_NAME_ID));
            String layout = c.getString(c.getColumnIndex(COLUMN_NAME_LAYOUT));
            partnersComponentModel.put(moduleId, new PartnersComponentModel(id, moduleId, layout));
        }
        c.close();
        return partnersComponentModel;
    }

    /**
     * Retrieves PartnersComponent by ID
     *
     * @param id ID of the element
     * @return PartnersComponent with provided ID
     */
    public static PartnersComponentModel get(Integer id) {
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PartnersComponentModel.TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?",
                new String[]{String.valueOf(id)});
        PartnersComponentModel partnersComponentModel = null;
        // If several rows matched, the last one read wins; with no match the result stays null.
        while (c.moveToNext()) {
            String moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String layout = c.getString(c.getColumnIndex(COLUMN_NAME_LAYOUT));
            partnersComponentModel = new PartnersComponentModel(id, moduleId, layout);
        }
        c.close();
        return partnersComponentModel;
    }

    /**
     * Retrieves  PartnersComponent for module with <b>moduleId</b>
     *
     * @param moduleId ID of module entry
     * @return PartnersComponent for module with <b>moduleId</b>
     */
    public static PartnersComponentModel getByModuleId(String moduleId) {
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PartnersComponentModel.TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + "= ?",
                new String[]{moduleId});
        PartnersComponentModel partnersComponentModel = null;
        // Module ids are not unique, so when rows repeat the last one returned by the query is
        // kept; null means no component for the module.
        while (c.moveToNext()) {
            Integer id = c.getInt(c.getColumnIndex(COLUMN_NAME_ID));
            String layout = c.getString(c.getColumnIndex(COLUMN_NAME_LAYOUT));
            partnersComponentModel = new PartnersComponentModel(id, moduleId, layout);
        }
        c.close();
        return partnersComponentModel;
    }

    /**
     * Deletes PartnersComponent by id
     *
     * @param id ID of the element that is going to get deleted
     * @return True on successful delete, false if otherwise
     */
    public static Boolean delete(String id) {
        // The id is bound as a parameter, so unlike clear() it is never put into the SQL text.
        String selection = PartnersComponentModel.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        return !(Database.getInstance().getDatabase().delete(PartnersComponentModel.TABLE_NAME, selection, selectionArgs) <= 0);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }
}
