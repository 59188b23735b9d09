/*
 * Keeps banner component records, each a module id and a component name, in a SQLite table whose
 * _id is assigned by AUTOINCREMENT. Both create overloads insert a row and read it back through
 * get with the returned row id. They return the stored copy, or null if the insert failed. compare
 * and update check stored text against incoming values after JSONParser.parseItem, and update and
 * save both address the row by this object's own id. getAllAsMap keys records by module id, so
 * when several rows share a module id only the last one read stays in the map.
 */
package us.elrotro.conferenceapp2.module.banners;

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

public class BannersComponentModel {

    public static final String TABLE_NAME = "banners_component";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_COMPONENT_NAME = "component_name";

    /**
     * Boxed local row id; null until the object is built from a stored row or set explicitly.
     */
    @Expose
    @SerializedName("id")
    private Integer id;

    /**
     * Filled from the JSON field component_id but stored in the module_id column.
     */
    @Expose
    @SerializedName("component_id")
    private String moduleId;

    @Expose
    @SerializedName("component_name")
    private String componentName;


    /**
     * Only _id is unique, so inserting the same module id again adds another row instead of
     * replacing one.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NAME_MODULE_ID + " TEXT,"
            + COLUMN_NAME_COMPONENT_NAME +" TEXT"
            + ")";

    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public BannersComponentModel(Integer id,  String moduleId, String componentName) {
        super();
        this.id = id;
        this.moduleId = moduleId;
        this.componentName=componentName;
    }

    /**
     * Stores the arguments as given, and since _id is not supplied, each call gets a fresh id.
     * insertWithOnConflict returns -1 on failure, and get(-1) matches no AUTOINCREMENT row, so the
     * result is then null.
     */
    public static BannersComponentModel create(String moduleId, String componentName) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_COMPONENT_NAME, componentName);


        SQLiteDatabase db = Database.getInstance().getDatabase();
        int id = (int) db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return get(id);
    }

    /**
     * Unlike the string overload, passes both fields through JSONParser.parseItem before storing;
     * the model's own id is ignored and a new one is assigned.
     */
    public static BannersComponentModel create(BannersComponentModel model) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(model.getModuleId()));
        values.put(COLUMN_NAME_COMPONENT_NAME, JSONParser.parseItem(model.getComponentName()));


        SQLiteDatabase db = Database.getInstance().getDatabase();
        int id = (int) db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return get(id);
    }

    /**
     * list is placed into the SQL text as given and must be a comma-separated id list; returns
     * true when any row was deleted.
     */
    public static Boolean clear(String list) {
        String whereClause = COLUMN_NAME_ID  + " IN (" + list + ")" ;

        SQLiteDatabase db = Database.getInstance().getDatabase();
        int nRow = db.delete(TABLE_NAME, whereClause, null);
        return nRow > 0;
    }

    public static List<BannersComponentModel> getAll() {
        List<BannersComponentModel> models = new ArrayList<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME ,null);

        while (cur.moveToNext()) {
            String moduleId = cur.getString(cur.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String componentName = cur.getString(cur.getColumnIndex(COLUMN_NAME_COMPONENT_NAME));

            Integer id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));

            models.add(new BannersComponentModel(id, moduleId, componentName));
        }
        cur.close();

        return models;
    }

    /**
     * Example: rows (1, "a") and (2, "a") read in that order leave one entry for "a" holding row
     * 2.
     */
    public static HashMap<String, BannersComponentModel> getAllAsMap() {
        HashMap<String, BannersComponentModel> models = new HashMap<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME , null);

        while (cur.moveToNext()) {
            String moduleId = cur.getString(cur.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String componentName = cur.getString(cur.getColumnIndex(COLUMN_NAME_COMPONENT_NAME));

            Integer id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));

            models.put(moduleId, new BannersComponentModel(id, moduleId, componentName));
        }
        cur.close();

        return models;
    }

    /**
     * The returned model carries the id argument itself; returns null when no row has that id.
     */
    public static BannersComponentModel get(Integer id) {

        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " +  TABLE_NAME +  " where " + COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});

        BannersComponentModel model = null;
        while (cur.moveToNext()) {
            String moduleId = cur.getString(cur.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String componentName = cur.getString(cur.getColumnIndex(COLUMN_NAME_COMPONENT_NAME));

            model = new BannersComponentModel(id, moduleId, componentName);
        }
        cur.close();

        return model;
    }

    /**
     * module_id is not unique, so when several rows match, the loop keeps the last one read;
     * returns null when none match.
     */
    public static BannersComponentModel getByModuleId(String moduleId) {

        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " +  TABLE_NAME +  " where " + COLUMN_NAME_MODULE_ID + "= ?", new String[]{moduleId});

        BannersComponentModel model = null;
        while (cur.moveToNext()) {
            String componentName = cur.getString(cur.getColumnIndex(COLUMN_NAME_COMPONENT_NAME));
            Integer id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));

            model = new BannersComponentModel(id, moduleId, componentName);
        }
        cur.close();

        return model;
    }

    /**
     * Returns true when a row with this id was removed.
     */
    public static Boolean delete(String id) {
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id)};

        SQLiteDatabase db = Database.getInstance().getDatabase();
        return db.delete(TABLE_NAME, selection, selectionArgs) > 0;
    }

    /**
     * Precondition: this.moduleId and this.componentName must be non-null, since equals is called
     * on them. The incoming values are passed through JSONParser.parseItem first.
     */
    public boolean compare(BannersComponentModel model) {
        if (!this.moduleId.equals(JSONParser.parseItem(model.getModuleId()))) {
            return false;
        }

        if (!this.componentName.equals(JSONParser.parseItem(model.getComponentName()))) {
            return false;
        }

        return true;
    }

    /**
     * Puts only changed columns and matches the row by this.id, so the incoming model's id plays
     * no part.
     */
    public Boolean update(BannersComponentModel model) {

        ContentValues values = new ContentValues();

        if (!this.moduleId.equals(JSONParser.parseItem(model.getModuleId()))) {
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(model.getModuleId()));
        }

        if (!this.componentName.equals(JSONParser.parseItem(model.getComponentName()))) {
            values.put(COLUMN_NAME_COMPONENT_NAME, JSONParser.parseItem(model.getComponentName()));
        }


        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(this.id)};

        SQLiteDatabase db = Database.getInstance().getDatabase();
        return  db.update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }


    /**
     * Writes both fields unconditionally and as they are, without parseItem. With a null id the
     * argument becomes the string "null", which matches no row, so it returns false.
     */
    public Boolean save() {

        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_MODULE_ID, this.moduleId);
        values.put(COLUMN_NAME_COMPONENT_NAME, this.componentName);

        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(this.id)};

        SQLiteDatabase db = Database.getInstance().getDatabase();
        return db.update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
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
}
