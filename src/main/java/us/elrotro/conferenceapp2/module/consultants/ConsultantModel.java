/*
 * Moves consultant records between JSON, plain objects and the SQLite table "consultants". Gson
 * fills the annotated fields from JSON. The static methods insert, delete and read rows, turning
 * each row read into a new instance. The instance methods compare an object with incoming data and
 * write changes to the row that has the object's id. Incoming values pass through
 * JSONParser.parseItem, and an empty color becomes "#8d9697" before storing or comparing, so a
 * value just stored compares equal. Every database call goes through the shared Database
 * singleton.
 */
package us.elrotro.conferenceapp2.module.consultants;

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

public class ConsultantModel {


    /**
     * Column names shared by the CREATE statement, ContentValues keys and cursor lookups; renaming
     * one here changes all three together.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String COLUMN_NAME_PHOTO_THUMB_URL = "photo_thumb_url";
    public static final String COLUMN_NAME_COLOR = "color";

    public static final String CONSULTANT_MESSAGE_TYPE_USER = "user";
    public static final String CONSULTANT_MESSAGE_TYPE_CONSULTANT = "consultant";
    public static final String COLUMN_NAME_SORT = "sort";

    public static final String TABLE_NAME = "consultants";

    /**
     * _id is a TEXT primary key, so an insert with CONFLICT_REPLACE on an existing id replaces
     * that row instead of adding a second one.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                COLUMN_NAME_MODULE_ID + " TEXT," +
                COLUMN_NAME_NAME + " TEXT," +
                COLUMN_NAME_DESCRIPTION + " TEXT," +
                COLUMN_NAME_COLOR + " TEXT," +
                COLUMN_NAME_PHOTO_URL + " TEXT," +
                COLUMN_NAME_PHOTO_THUMB_URL + " TEXT," +
                COLUMN_NAME_SORT + " INTEGER," +
                "FOREIGN KEY(module_id) REFERENCES module(_id)" +")";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * The JSON key is "component_id", but it is stored in the module_id column.
     */
    @SerializedName("component_id")
    @Expose
    private String moduleId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("photo_url")
    @Expose
    private String photoUrl;
    @SerializedName("photo_thumb_url")
    @Expose
    private String photoThumbUrl;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("sort")
    @Expose private int sort;

    /**
     * Private, so in this class only the query methods build instances from rows; Gson fills the
     * annotated fields when parsing JSON.
     */
    private ConsultantModel(String id, String moduleId, String name, String description, String color, String photoUrl, String photoThumbUrl, int sort ) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.description = description;
        this.photoUrl = photoUrl;
        this.photoThumbUrl = photoThumbUrl;
        this.color = color;
        this.sort = sort;
    }

    /**
     * Stores the raw arguments with no parsing and no color default, then reads the row back so
     * the caller gets what the database holds.
     */
    public static ConsultantModel create(String id, String moduleId, String name, String description, String color, String photoUrl, String photoThumbUrl, int sort) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_DESCRIPTION, description);
        values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(COLUMN_NAME_COLOR, color);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(COLUMN_NAME_SORT, sort);
        // CONFLICT_REPLACE makes this an upsert keyed on _id.
        Database.getInstance().getDatabase().insertWithOnConflict(ConsultantModel.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);

    }

    /**
     * Builds the row from a parsed model. Each string passes through JSONParser.parseItem first,
     * and the same normalised id is used for the insert and for the read-back.
     */
    public static ConsultantModel create(ConsultantModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(model.getId()));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(model.getModuleId()));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(model.getName()));
        values.put(COLUMN_NAME_DESCRIPTION, JSONParser.parseItem(model.getDescription()));
        values.put(COLUMN_NAME_PHOTO_URL, JSONParser.parseItem(model.getPhotoUrl()));
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, JSONParser.parseItem(model.getPhotoThumbUrl()));
        // Empty color defaults to "#8d9697": a parsed "" is stored as "#8d9697", while "#ff0000"
        // is stored unchanged.
        values.put(COLUMN_NAME_COLOR, JSONParser.parseItem(model.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(model.getColor()));
        values.put(COLUMN_NAME_SORT, model.getSort());
        Database.getInstance().getDatabase().insertWithOnConflict(ConsultantModel.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(JSONParser.parseItem(model.getId()));

    }

    /**
     * Returns true only if at least one row with this id was removed; false if none matched.
     */
    public static Boolean delete(String id) {
        String[] whereArgs = {String.valueOf(id)};
        return Database.getInstance().getDatabase().delete(ConsultantModel.TABLE_NAME, COLUMN_NAME_ID + " = ?", whereArgs) > 0;
    }

    public static Boolean clear(String ids) {
        // ids is placed verbatim inside IN (...), so it must already be a comma-separated list of
        // SQL literals, e.g. "'a','b'" for the TEXT ids.
        String whereArgs = COLUMN_NAME_ID + " IN " + "(" +ids+")";
        return Database.getInstance().getDatabase().delete(ConsultantModel.TABLE_NAME, whereArgs, null) > 0;
    }

    /**
     * Returns true only if every stored field equals the parsed incoming value, with the same
     * empty-color default as create; id is not compared. Each this.field is the receiver of
     * equals, so none may be null here.
     */
    public boolean compare(ConsultantModel consultant) {
        if(!this.moduleId.equals(JSONParser.parseItem(consultant.getModuleId())))
            return false;
        if(!this.name.equals(JSONParser.parseItem(consultant.getName())))
            return false;
        if(!this.description.equals(JSONParser.parseItem(consultant.getDescription())))
            return false;
        if(!this.photoUrl.equals(JSONParser.parseItem(consultant.getPhotoUrl())))
            return false;
        if(!this.color.equals(JSONParser.parseItem(consultant.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(consultant.getColor())))
            return false;
        if(!this.photoThumbUrl.equals(JSONParser.parseItem(consultant.getPhotoThumbUrl())))
            return false;
        if(!(this.sort == consultant.getSort()))
            return false;
        return true;
    }

    /**
     * Writes only the columns whose parsed incoming value differs from this object's value, keyed
     * on this object's id, and returns true if a row was updated. It does not change the in-memory
     * fields. compare applies the same checks, so a caller can use it to decide whether an update
     * is needed.
     */
    public Boolean update(ConsultantModel consultant) {
        ContentValues values = new ContentValues();

        if(!this.moduleId.equals(JSONParser.parseItem(consultant.getModuleId())))
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(consultant.getModuleId()));

        if(!this.name.equals(JSONParser.parseItem(consultant.getName())))
            values.put(COLUMN_NAME_NAME, JSONParser.parseItem(consultant.getName()));

        if(!this.description.equals(JSONParser.parseItem(consultant.getDescription())))
            values.put(COLUMN_NAME_DESCRIPTION, JSONParser.parseItem(consultant.getDescription()));
        if(!this.photoUrl.equals(JSONParser.parseItem(consultant.getPhotoUrl())))
            values.put(COLUMN_NAME_PHOTO_URL, JSONParser.parseItem(consultant.getPhotoUrl()));
        // Same default as create and compare, so a stored "#8d9697" against an empty incoming
        // color counts as unchanged.
        String newColor = JSONParser.parseItem(consultant.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(consultant.getColor());
        if(!this.color.equals(newColor))
            values.put(COLUMN_NAME_COLOR, newColor);
        if(!this.photoThumbUrl.equals(JSONParser.parseItem(consultant.getPhotoThumbUrl())))
            values.put(COLUMN_NAME_PHOTO_THUMB_URL, JSONParser.parseItem(consultant.getPhotoThumbUrl()));
        if(!(this.sort == consultant.getSort()))
            values.put(COLUMN_NAME_SORT, consultant.getSort());

        String where = COLUMN_NAME_ID + " = ?";
        String[] whereArgs = {String.valueOf(this.id)};

        return Database.getInstance().getDatabase().update(ConsultantModel.TABLE_NAME, values, where, whereArgs) > 0;
    }

    /**
     * Writes every field except id to the row whose _id matches this.id. It never inserts, so it
     * returns false when no such row exists.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_MODULE_ID, this.moduleId);
        values.put(COLUMN_NAME_NAME, this.name);
        values.put(COLUMN_NAME_DESCRIPTION, this.description);
        values.put(COLUMN_NAME_PHOTO_URL, this.photoUrl);
        values.put(COLUMN_NAME_COLOR, this.color);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, this.photoThumbUrl);
        values.put(COLUMN_NAME_SORT, this.sort);

        String where = COLUMN_NAME_ID + " = ?";
        String[] whereArgs = {String.valueOf(this.id)};

        return Database.getInstance().getDatabase().update(ConsultantModel.TABLE_NAME, values, where, whereArgs) > 0;
    }

    /**
     * Returns null when no row has this id. Because _id is the primary key, the loop sees at most
     * one row.
     */
    public static ConsultantModel get(String id) {
        ConsultantModel consultant = null;

        String query = "SELECT * FROM " + ConsultantModel.TABLE_NAME + " WHERE " + COLUMN_NAME_ID +" = ?";
        String selectionArgs[] = { id };
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, selectionArgs);

        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String description = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            // The id argument is reused rather than read from the cursor.
            consultant = new ConsultantModel(id, moduleId, name, description, color, photoUrl, photoThumbUrl, sort);
        }
        cursor.close();
        return consultant;
    }

    /**
     * Rows come back in table order, with no ORDER BY; use getByModuleId for sorted output.
     */
    public static List<ConsultantModel> getAll() {
        List<ConsultantModel> consultants = new ArrayList<>();

        String query = "SELECT * FROM " + ConsultantModel.TABLE_NAME;
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, null);

        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String description = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            consultants.add(new ConsultantModel(id, moduleId, name, description, color, photoUrl, photoThumbUrl, sort));
        }
        cursor.close();
        return consultants;
    }

    /**
     * Keyed by _id; since _id is unique, no entry overwrites another.
     */
    public static HashMap<String, ConsultantModel> getAllAsMap() {
        HashMap<String, ConsultantModel> consultants = new HashMap<>();

        String query = "SELECT * FROM " + ConsultantModel.TABLE_NAME;
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, null);

        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(ConsultantModel.COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(ConsultantModel.COLUMN_NAME_NAME));
            String description = cursor.getString(cursor.getColumnIndex(ConsultantModel.COLUMN_NAME_DESCRIPTION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(ConsultantModel.COLUMN_NAME_PHOTO_URL));
            String id = cursor.getString(cursor.getColumnIndex(ConsultantModel.COLUMN_NAME_ID));
            String color = cursor.getString(cursor.getColumnIndex(ConsultantModel.COLUMN_NAME_COLOR));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(ConsultantModel.COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            consultants.put(id, new ConsultantModel(id, moduleId, name, description, color, photoUrl, photoThumbUrl, sort));
        }
        cursor.close();
        return consultants;
    }


    public static List<ConsultantModel> getByModuleId(String moduleId) {
        List<ConsultantModel> consultants = new ArrayList<>();

        // Sorted ascending by the sort column, which is the order the list screen shows.
        String query = "SELECT * FROM " + ConsultantModel.TABLE_NAME + " WHERE " + COLUMN_NAME_MODULE_ID + "= ? ORDER BY " + COLUMN_NAME_SORT;

        String[] args = {moduleId};

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, args);


        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String description = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            // moduleId comes from the argument, which matches every row the WHERE clause selects.
            consultants.add(new ConsultantModel(id, moduleId, name, description, color, photoUrl, photoThumbUrl, sort));
        }
        cursor.close();
        return consultants;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public void setId(String id) {

        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
