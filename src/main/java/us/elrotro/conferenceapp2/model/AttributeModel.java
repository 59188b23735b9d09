/*
 * Maps key/value attribute rows, each tied to an owning object by object id and object type, onto
 * an SQLite table and back. Both static create methods upsert through insertWithOnConflict with
 * CONFLICT_REPLACE and then re-read the row with get, so the returned instance reflects what the
 * table holds rather than the arguments. Each read method runs a parameterised query, builds one
 * instance per cursor row and closes the cursor before returning. The Gson annotations mark id,
 * key, value, sort and url for JSON, while objectId and objectType carry none and come from the
 * constructor or setters. Every database call goes through the shared Database singleton.
 */
package us.elrotro.conferenceapp2.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

public class AttributeModel {

    // Table name
    public static final String TABLE_NAME = "attribute";

    // Table columns
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_OBJECT_ID = "object_id";
    public static final String COLUMN_NAME_OBJECT_TYPE = "object_type";
    public static final String COLUMN_NAME_KEY = "key";
    public static final String COLUMN_NAME_SORT = "sort";
    public static final String COLUMN_NAME_VALUE = "value";
    public static final String COLUMN_NAME_URL = "url";

    // Table SQL commands
    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * _id is a TEXT primary key, so a create with an existing id replaces that whole row, and a
     * lookup by id can match at most one row.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_KEY + " TEXT," +
                    COLUMN_NAME_OBJECT_TYPE + " TEXT," +
                    COLUMN_NAME_OBJECT_ID + " TEXT," +
                    COLUMN_NAME_URL + " TEXT," +
                    COLUMN_NAME_SORT + " INTEGER," +
                    COLUMN_NAME_VALUE + " TEXT)";


    // Fields
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("key")
    private String key;

    /**
     * Has no Gson annotation, so it is filled only through the constructor or setObjectId.
     */
    private String objectId;

    /**
     * Has no Gson annotation either; getByType filters on it together with objectId.
     */
    private String objectType;

    @Expose
    @SerializedName("value")
    private String value;

    /**
     * A primitive, so it is 0 when never set; getByType orders its results by this column.
     */
    @Expose
    @SerializedName("sort")
    private int sort;

    @Expose
    @SerializedName("url")
    private String url;


    // Constructor
    public AttributeModel(String id, String key, String value,String objectId, String objectType, String url, int sort) {

        this.id = id;
        this.key = key;
        this.objectId = objectId;
        this.objectType = objectType;
        this.value = value;
        this.sort = sort;
        this.url = url;
    }


    // Create
    public static AttributeModel create(String id, String key, String value, String objectId, String objectType, String url, int sort) {

        // All seven columns are written, so a replaced row loses nothing it had unless the new
        // value differs.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID,id);
        values.put(COLUMN_NAME_KEY,key);
        values.put(COLUMN_NAME_OBJECT_ID,objectId);
        values.put(COLUMN_NAME_OBJECT_TYPE,objectType);
        values.put(COLUMN_NAME_VALUE,value);
        values.put(COLUMN_NAME_SORT,sort);
        values.put(COLUMN_NAME_URL,url);

        // The row id returned by the insert is ignored; the result comes from get, so it is null
        // if no row with this id exists afterwards.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return get(id);
    }

    /**
     * Stores an already populated model, passing each text field through JSONParser.parseItem
     * before it is written; sort is stored unchanged.
     */
    public static AttributeModel create(AttributeModel attributeModel) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(attributeModel.getId()));
        // getModuleId returns the key field, so this writes the model's key.
        values.put(COLUMN_NAME_KEY, JSONParser.parseItem(attributeModel.getModuleId()));
        values.put(COLUMN_NAME_OBJECT_ID,JSONParser.parseItem(attributeModel.getObjectId()));
        values.put(COLUMN_NAME_OBJECT_TYPE,JSONParser.parseItem(attributeModel.getObjectType()));
        values.put(COLUMN_NAME_VALUE,JSONParser.parseItem(attributeModel.getValue()));
        values.put(COLUMN_NAME_SORT, attributeModel.getSort());
        values.put(COLUMN_NAME_URL,JSONParser.parseItem(attributeModel.getUrl()));

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // The lookup uses the id as held on the argument, not the value produced by parseItem for
        // the _id column.
        return get(attributeModel.getId());
    }


    // Delete
    public static Boolean delete(Integer id) {

        // Condition
        String whereClause = COLUMN_NAME_ID + " = ?";
        // The id is turned into text to match the TEXT column, so delete(7) removes the row whose
        // _id is "7"; a null Integer becomes the string "null".
        String[] whereArgs = {String.valueOf(id)};

        // delete reports how many rows it removed, so the result is true when at least one row
        // matched.
        int delete = Database.getInstance().getDatabase().delete(TABLE_NAME, whereClause, whereArgs);

        // Return result
        return delete > 0;
    }


    // Save
    public Boolean save() {

        // Only key, object id, object type and sort are written; the value and url already stored
        // for this id stay as they are.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_KEY,key);
        values.put(COLUMN_NAME_OBJECT_ID,objectId);
        values.put(COLUMN_NAME_OBJECT_TYPE,objectType);
        values.put(COLUMN_NAME_SORT,sort);

        // Condition
        String whereClause = COLUMN_NAME_ID + " = ?";
        String[] whereArgs = {String.valueOf(id)};

        // Updates by _id only and never inserts, so a model whose id has no row yields false and
        // changes nothing.
        int affectedRows = Database.getInstance().getDatabase().update(TABLE_NAME, values, whereClause, whereArgs);

        return affectedRows > 0;
    }


    // Read
    public static AttributeModel get(String id) {

        // Stays null when the query returns no row.
        AttributeModel attribute = null;

        // Condition
        String rawQuery = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?";
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(rawQuery, new String[] {id});

        // Since _id is unique this loop runs at most once; the id argument, not a column read,
        // fills the new instance.
        while(cursor.moveToNext())
        {
            String key = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_KEY));
            String value = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE));
            String objectId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OBJECT_ID));
            String objectType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OBJECT_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));

            attribute = new AttributeModel(id, key, value, objectId, objectType, url, sort);

        }
        cursor.close();

        return attribute;
    }

    public static AttributeModel getByObjectId(String objectId) {

        // Stays null when no row has this object id.
        AttributeModel attribute = null;

        // Condition
        String rawQuery = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_OBJECT_ID + " = ?";
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(rawQuery, new String[] {objectId});

        // Several rows can share an object id; each pass overwrites the result, so the last row
        // the query returns wins, and with no ORDER BY that row is not defined by the query.
        while(cursor.moveToNext())
        {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String key = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_KEY));
            String value = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE));
            String objectType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OBJECT_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));

            attribute = new AttributeModel(id, key, value, objectId, objectType, url, sort);

        }
        cursor.close();

        return attribute;
    }


    // Read All
    public static List<AttributeModel> getAll() {

        List<AttributeModel> list = new ArrayList<>();

        // Condition
        String rawQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " +  COLUMN_NAME_ID + " ASC";
        // _id is TEXT, so the ordering is textual: "10" comes before "9".
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(rawQuery,  null);

        while(cursor.moveToNext())
        {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String key = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_KEY));
            String value = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE));
            String objectId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OBJECT_ID));
            String objectType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OBJECT_TYPE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));

            AttributeModel attribute = new AttributeModel(id, key, value, objectId, objectType, url, sort);
            list.add(attribute);
        }
        cursor.close();

        return list;
    }


    // Read All by type
    public static List<AttributeModel> getByType(String type, String objectId) {

        // Empty, never null, when nothing matches.
        List<AttributeModel> list = new ArrayList<>();

        // Condition
        String rawQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " +  COLUMN_NAME_OBJECT_TYPE + " = ? AND " +  COLUMN_NAME_OBJECT_ID + " = ? ORDER BY " +  COLUMN_NAME_SORT + " ASC";
        // Both values are bound as parameters; rows are returned in ascending sort order, and the
        // two arguments are reused for objectId and objectType instead of being read back from the
        // cursor.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(rawQuery,  new String[] {type, objectId});

        while(cursor.moveToNext())
        {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String key = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_KEY));
            String value = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));

            AttributeModel attribute = new AttributeModel(id, key, value, objectId, type, url, sort);
            list.add(attribute);
        }
        cursor.close();

        return list;
    }

    // Getter Setter methods


    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    /**
     * Alias for key; create(AttributeModel) reads the key through it.
     */
    public String getModuleId() {
        return key;
    }

    /**
     * Writes the same key field as setKey.
     */
    public void setModuleId(String moduleId) {
        this.key = moduleId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
