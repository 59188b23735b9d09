/*
 * Maps venue categories between JSON, in-memory objects and the SQLite table venue_category, which
 * it also defines. Static methods read and write rows through the shared Database instance: the
 * create overloads upsert a row and read it back with get, while getAll, getAllAsMap and
 * getByModuleId turn cursor rows into new objects through the constructor. The instance methods
 * compare and update check and write a JSON model against this object's own fields, so they must
 * be called on an object whose moduleId, name, color and type are non-null, such as one returned
 * by get. The JSON path passes values through JSONParser.parseItem and fills an empty color or
 * type with the defaults #8d9697 and universal.
 */
package us.elrotro.conferenceapp2.module.venues;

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

public class VenueCategoryModel {

    public static final String TABLE_NAME = "venue_category";
    public static final String TABLE_NAME_PREFIX = "venue_category_";
    public static final String TABLE_NAME_RECALL = "venue_category.";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_COLOR = "color";

    public static final String COLUMN_NAME_TYPE = "type";
    /**
     * Not mapped from JSON, unlike the annotated fields below; it lives only in the visible column
     * and is set from the row by the readers or by setVisible.
     */
    private boolean visible;
    public static final String COLUMN_NAME_VISIBLE = "visible";
    public static final String COLUMN_NAME_SORT = "sort";

    /**
     * _id is a TEXT primary key, so there is at most one row per id, which get and the
     * CONFLICT_REPLACE inserts rely on; visible is an INTEGER that the readers treat as true only
     * when it equals 1.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_MODULE_ID + " TEXT," +
                    COLUMN_NAME_COLOR + " TEXT," +
                    COLUMN_NAME_NAME + " TEXT," +
                    COLUMN_NAME_TYPE + " TEXT," +
                    COLUMN_NAME_VISIBLE + " INTEGER," +
                    COLUMN_NAME_SORT + " INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id)" +
                    ")";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Expose
    @SerializedName(value = "id")
    private String id;
    /**
     * The JSON key component_id fills moduleId, which is stored in the module_id column.
     */
    @Expose
    @SerializedName(value = "component_id")
    private String moduleId;
    @Expose
    @SerializedName(value = "name")
    private String name;
    @Expose
    @SerializedName(value = "color")
    private String color;
    /**
     * The JSON key ico fills type, which is stored in the type column.
     */
    @Expose
    @SerializedName(value = "ico")
    private String type;
    @Expose
    @SerializedName(value="sort")
    private int sort;

    /**
     * Takes sort before visible, the reverse of the constructor's order. Values are stored as
     * given, with no defaults; CONFLICT_REPLACE removes any row with the same _id and writes this
     * one in its place, and the result is read back with get so it reflects the stored row.
     */
    public static VenueCategoryModel create(String id, String moduleId, String name, String color, String type, int sort, boolean visible) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, id);
        contentValues.put(COLUMN_NAME_MODULE_ID, moduleId);
        contentValues.put(COLUMN_NAME_NAME, name);
        contentValues.put(COLUMN_NAME_COLOR, color);
        contentValues.put(COLUMN_NAME_SORT, sort);
        // ContentValues binds the Boolean as 1 or 0 in the INTEGER column.
        contentValues.put(COLUMN_NAME_VISIBLE, visible);
        contentValues.put(COLUMN_NAME_TYPE, type);
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);
    }

    /**
     * Upserts a category parsed from JSON: each text field goes through JSONParser.parseItem, an
     * empty color becomes #8d9697, an empty type becomes universal, and visible is written as 1,
     * so importing a category again makes it visible even if setVisibilityForType had hidden it.
     */
    public static VenueCategoryModel create(VenueCategoryModel model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, JSONParser.parseItem(model.getId()));
        contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(model.getModuleId()));
        contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(model.getName()));
        // parseItem runs once for the test and once for the value; for example a parsed color of
        // "" stores #8d9697, while #ff0000 is stored unchanged.
        contentValues.put(COLUMN_NAME_COLOR, JSONParser.parseItem(model.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(model.getColor()));
        contentValues.put(COLUMN_NAME_TYPE, JSONParser.parseItem(model.getType()).equals("") ? "universal" : JSONParser.parseItem(model.getType()));
        contentValues.put(COLUMN_NAME_SORT, model.getSort());
        contentValues.put(COLUMN_NAME_VISIBLE, 1);
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        return get(JSONParser.parseItem(model.getId()));
    }

    /**
     * Returns true only when a row with this _id existed and was removed.
     */
    public static Boolean delete(String id) {
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };
        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, selectionArgs) > 0;
    }


    /**
     * ids is put into the IN list as it is, so it must already be a comma-separated list of SQL
     * literals, for example 'a','b' for text ids; returns true when at least one row was removed.
     */
    public static Boolean clear(String ids) {
        String selection = "_id IN ("+ ids +")";
        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, null) > 0;
    }


    /**
     * Returns true when the JSON model would leave the stored fields unchanged, applying the same
     * parseItem calls and color and type defaults as create(model) before comparing module, name,
     * color, type and sort; id and visible are not compared.
     */
    public boolean compare(VenueCategoryModel model) {
        if (!moduleId.equals(JSONParser.parseItem(model.getModuleId()))) return false;
        if (!name.equals(JSONParser.parseItem(model.getName()))) return false;
        if (!color.equals(JSONParser.parseItem(model.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(model.getColor()))) return false;
        if (!type.equals(JSONParser.parseItem(model.getType()).equals("") ? "universal" : JSONParser.parseItem(model.getType()))) return false;
        if (sort != model.getSort()) return false;
        return true;
    }


    /**
     * Writes only the columns whose normalized value differs from this object's, using the same
     * parseItem calls and defaults as create(model), to the row matching this object's id; visible
     * is left as stored. Returns true when a row was matched.
     */
    public Boolean update(VenueCategoryModel model) {
        ContentValues contentValues = new ContentValues();
        if (!moduleId.equals(JSONParser.parseItem(model.getModuleId()))) {
            contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(model.getModuleId()));
        }
        if (!name.equals(JSONParser.parseItem(model.getName()))) {
            contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(model.getName()));
        }
        String newColor = JSONParser.parseItem(model.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(model.getColor());
        if (!color.equals(newColor)) {
            contentValues.put(COLUMN_NAME_COLOR, newColor);
        }
        String newType = JSONParser.parseItem(model.getType()).equals("") ? "universal" : JSONParser.parseItem(model.getType());
        if (!type.equals(newType)) {
            contentValues.put(COLUMN_NAME_TYPE, newType);
        }
        if (sort != model.getSort()) {
            contentValues.put(COLUMN_NAME_SORT, model.getSort());
        }
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };
        return Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, selection, selectionArgs) > 0;
    }

    /**
     * Writes every column except _id from this object's fields as they are, without parseItem or
     * defaults, to the row whose _id equals id; nothing is inserted, so the result is false when
     * that row does not exist.
     */
    public Boolean save() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_MODULE_ID, moduleId);
        contentValues.put(COLUMN_NAME_NAME, name);
        contentValues.put(COLUMN_NAME_COLOR, color);
        contentValues.put(COLUMN_NAME_SORT, sort);
        contentValues.put(COLUMN_NAME_VISIBLE, visible);
        contentValues.put(COLUMN_NAME_TYPE, type);
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };
        return Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, selection, selectionArgs) > 0;
    }

    /**
     * Only builds the object; nothing reaches the table until save, update or a create overload is
     * called.
     */
    public VenueCategoryModel(String id, String moduleId, String name, String color, String type, boolean visible, int sort) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.color = color;
        this.visible = visible;
        this.type = type;
        this.sort = sort;
    }

    /**
     * Returns null when no row has this _id; since _id is the primary key the loop runs at most
     * once, and the passed id is reused rather than read from the cursor. The cursor is closed
     * before returning.
     */
    public static VenueCategoryModel get(String id){
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM venue_category where _id = ?", new String[]{id});
        VenueCategoryModel categoryModel = null;
        while (cursor.moveToNext()){
            String moduleId = cursor.getString(cursor.getColumnIndex("module_id"));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            // Any stored value other than 1, including 0, reads as not visible.
            boolean visible = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_VISIBLE)) == 1;

            categoryModel = new VenueCategoryModel(id,moduleId,name,color,type,visible,sort);
        }
        cursor.close();
        return categoryModel;
    }

    /**
     * Loads every row ordered by name ascending under SQLite's default BINARY collation, so
     * uppercase names sort before lowercase ones; returns an empty list when the table is empty.
     */
    public static List<VenueCategoryModel> getAll(){
        List<VenueCategoryModel> models = new ArrayList<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_NAME + " ASC", null);
        while (cursor.moveToNext()){
            String id   = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            boolean visible = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_VISIBLE)) == 1;
            models.add(new VenueCategoryModel(id,moduleId,name,color,type,visible,sort));

        }
        cursor.close();

        return models;
    }

    /**
     * Same query as getAll but keyed by _id; a HashMap keeps no order, so the name order of the
     * query is not kept in the result.
     */
    public static HashMap<String, VenueCategoryModel> getAllAsMap(){
        HashMap<String, VenueCategoryModel> models = new HashMap<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_NAME + " ASC", null);
        while (cursor.moveToNext()){
            String id   = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            boolean visible = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_VISIBLE)) == 1;
            models.put(id, new VenueCategoryModel(id,moduleId,name,color,type,visible,sort));
        }
        cursor.close();

        return models;
    }

    /**
     * Rows come back ordered by sort, then by name for equal sort values: sort 1 Food, sort 1 Bars
     * and sort 0 Rooms return as Rooms, Bars, Food. The moduleId argument is reused for each
     * object instead of being read from the cursor.
     */
    public static List<VenueCategoryModel> getByModuleId(String moduleId){
        List<VenueCategoryModel> models = new ArrayList<>();
        Cursor cursor = Database.getInstance().getDatabase()
                .rawQuery("SELECT * FROM venue_category where module_id = ? ORDER BY sort, name", new String[]{moduleId});
        while (cursor.moveToNext()){
            String id   = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            boolean visible = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_VISIBLE)) == 1;
            models.add(new VenueCategoryModel(id,moduleId,name,color,type,visible,sort));

        }
        cursor.close();
        return models;
    }

    /**
     * Sets visible to 1 or 0 on each row whose name column equals categoryType and returns how
     * many rows were changed, 0 when none match.
     */
    public static int setVisibilityForType(String categoryType, boolean visibility){
        ContentValues data = new ContentValues();
        data.put(VenueCategoryModel.COLUMN_NAME_VISIBLE, visibility ? 1 : 0);
        String where = VenueCategoryModel.COLUMN_NAME_NAME + " = ?";
        String whereArgs[] = new String[] {String.valueOf(categoryType)};
        return Database.getInstance().getDatabase().update(VenueCategoryModel.TABLE_NAME, data, where, whereArgs);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }


    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
