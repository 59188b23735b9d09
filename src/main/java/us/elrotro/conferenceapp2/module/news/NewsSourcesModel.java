/*
 * Maps news source records between a JSON feed and the SQLite table news_sources, with static
 * methods acting as the data-access layer over the shared Database instance. Gson fills instances
 * from JSON keys type_name, name, component_id and id, and the create overload taking a model runs
 * each value through JSONParser.parseItem before storing it. Both create methods insert with
 * CONFLICT_REPLACE and then read the row back through get. The query methods rebuild instances
 * from cursor rows through the private constructor, update writes only the columns that differ,
 * save writes all of them, and delete and clear remove rows.
 */
package us.elrotro.conferenceapp2.module.news;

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

public class NewsSourcesModel {

  public static final String TABLE_NAME = "news_sources";

  public static final String COLUMN_NAME_TYPE = "type";
  public static final String COLUMN_NAME_NAME = "name";
  public static final String COLUMN_NAME_MODULE_ID = "module_id";
  public static final String COLUMN_NAME_ID = "_id";

  /**
   * The _id column is declared AUTOINCREMENT, but both create methods supply the id themselves, so
   * stored keys come from the caller or the feed; the other three columns, module_id included, are
   * TEXT.
   */
  public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME+
          " (" +
          COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
          COLUMN_NAME_TYPE + " TEXT," +
          COLUMN_NAME_NAME + " TEXT," +
          COLUMN_NAME_MODULE_ID + " TEXT"+
          ")";

  public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

  @SerializedName("type_name")
  @Expose
  private String type;
  @SerializedName("name")
  @Expose
  private String name;
  @SerializedName("component_id")
  @Expose
  private String moduleId;

  @SerializedName("id")
  @Expose
  private String id;

  /**
   * Private, so instances outside Gson deserialization come only from the query methods, which
   * pass the column values straight in.
   */
  private NewsSourcesModel(String id,String type, String name, String moduleId) {
    this.id=id;
    this.type = type;
    this.name = name;
    this.moduleId = moduleId;
  }

  /**
   * Inserts or, when a row with this id already exists, replaces the whole row, then reads it back
   * so the returned object reflects what was stored; it is null if get finds no row.
   */
  public static NewsSourcesModel create( String id, String type, String name, String moduleId){
    ContentValues values = new ContentValues();
    values.put(NewsSourcesModel.COLUMN_NAME_ID, id);
    values.put(NewsSourcesModel.COLUMN_NAME_TYPE, type);
    values.put(NewsSourcesModel.COLUMN_NAME_NAME, name);
    values.put(NewsSourcesModel.COLUMN_NAME_MODULE_ID, moduleId);

    Database.getInstance().getDatabase().insertWithOnConflict(
            NewsSourcesModel.TABLE_NAME,
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE);

    return get(id);
  }

  /**
   * The read-back uses the same parsed id that was stored, so it finds the row just written rather
   * than looking up the raw model value.
   */
  public static NewsSourcesModel create(NewsSourcesModel newsModel){
    ContentValues values = new ContentValues();
    values.put(NewsSourcesModel.COLUMN_NAME_ID, JSONParser.parseItem(newsModel.getId()));
    values.put(NewsSourcesModel.COLUMN_NAME_TYPE, JSONParser.parseItem(newsModel.getType()));
    values.put(NewsSourcesModel.COLUMN_NAME_NAME, JSONParser.parseItem(newsModel.getName()));
    values.put(NewsSourcesModel.COLUMN_NAME_MODULE_ID, JSONParser.parseItem(newsModel.getModuleId()));

    Database.getInstance().getDatabase().insertWithOnConflict(
            NewsSourcesModel.TABLE_NAME,
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE);

    return get(JSONParser.parseItem(newsModel.getId()));
  }


  /**
   * Checks moduleId, then name, then type against the other model's parsed values and stops at the
   * first mismatch; id is not compared, and this object's three fields must be non-null because
   * equals is called on them.
   */
  public boolean compare(NewsSourcesModel newsModel){
    if(!this.moduleId.equals(JSONParser.parseItem(newsModel.getModuleId()))) {
      return false;
    }else if(!this.name.equals(JSONParser.parseItem(newsModel.getName()))){
      return false;
    }else if(!this.type.equals(JSONParser.parseItem(newsModel.getType()))){
      return false;
    }

      return true;
  }

  /**
   * The ids string is placed verbatim inside IN (...), so the caller passes an already formatted
   * comma list, e.g. "3,7,9" gives _id IN (3,7,9); returns true when at least one row was deleted.
   */
  public static Boolean clear(String ids){
    String selection = COLUMN_NAME_ID+" IN (" + ids + ")";
    int deletedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, selection, null);
    return deletedRows>0;
  }

  /**
   * Collects only the columns whose parsed incoming value differs, e.g. if just the name changed
   * only name is written; with no difference it returns false without touching the database, and
   * this object's own fields stay unchanged either way.
   */
  public Boolean update( NewsSourcesModel newsModel){
    ContentValues values = new ContentValues();

    if(!this.moduleId.equals(JSONParser.parseItem(newsModel.getModuleId()))) {
      values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(newsModel.getModuleId()));
    }
    if(!this.name.equals(JSONParser.parseItem(newsModel.getName()))) {
      values.put(COLUMN_NAME_NAME, JSONParser.parseItem(newsModel.getName()));
    }
    if(!this.type.equals(JSONParser.parseItem(newsModel.getType()))) {
      values.put(COLUMN_NAME_TYPE, JSONParser.parseItem(newsModel.getType()));
    }

    if(values.size() == 0) {
      return false;
    }

    // The row is chosen by this object's id, not the argument's, so the argument's id is ignored.
    String selection = COLUMN_NAME_ID + " = ?";
    String[] selectionArgs = { String.valueOf(this.getId())} ;

    int deletedRows = Database.getInstance().getDatabase().update(TABLE_NAME,
            values,
            selection,
            selectionArgs);
    return deletedRows>0;
  }
  /**
   * Writes all three non-key fields from this object's current state, e.g. after the setters, with
   * no comparison; it only updates, so it returns false and inserts nothing when no row has this
   * id.
   */
  public Boolean save(){
    ContentValues values = new ContentValues();
    values.put(NewsSourcesModel.COLUMN_NAME_TYPE, type);
    values.put(NewsSourcesModel.COLUMN_NAME_NAME, name);
    values.put(NewsSourcesModel.COLUMN_NAME_MODULE_ID, moduleId);

    String selection = COLUMN_NAME_ID + " = ?";
    String[] selectionArgs = { String.valueOf(getId())} ;

    int deletedRows = Database.getInstance().getDatabase().update(TABLE_NAME,
            values,
            selection,
            selectionArgs);
    return deletedRows>0;
  }

  /**
   * Reads every row of the table in cursor order into a new list; an empty table gives an empty
   * list.
   */
  public static List<NewsSourcesModel> getAll(){
    List<NewsSourcesModel> list = new ArrayList<>();

    Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM "+NewsSourcesModel.TABLE_NAME, null);
    while (cursor.moveToNext()) {
      String type= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_TYPE));
      String name= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_NAME));
      String moduleId= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_MODULE_ID));
      String id= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_ID));
      NewsSourcesModel newsModel =new NewsSourcesModel(id,type,name,moduleId);
      list.add(newsModel);
    }
    cursor.close();

    return list;
  }

  /**
   * Same rows as getAll but keyed by _id read back as a string, e.g. row 5 becomes key "5"; the
   * primary key keeps keys unique.
   */
  public static HashMap<String, NewsSourcesModel> getAllAsMap(){
    HashMap<String, NewsSourcesModel> map = new HashMap<>();

    Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM "+NewsSourcesModel.TABLE_NAME, null);
    while (cursor.moveToNext()) {
      String type= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_TYPE));
      String name= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_NAME));
      String moduleId= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_MODULE_ID));
      String id= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_ID));
      NewsSourcesModel newsModel =new NewsSourcesModel(id,type,name,moduleId);
      map.put(id, newsModel);
    }
    cursor.close();

    return map;
  }

  /**
   * Returns null when no row matches; the loop keeps the last row, and the primary key allows at
   * most one, and the returned id is the argument string rather than the stored column value.
   */
  public static NewsSourcesModel get(String id) {
    NewsSourcesModel newsModel = null;
    Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{id});
    while (cursor.moveToNext()) {
      String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
      String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
      String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
      newsModel = new NewsSourcesModel(id, type, name, moduleId);
    }
    cursor.close();

    return newsModel;
  }

  /**
   * Only type, name and _id are read, because every row the query returns has the module_id that
   * was passed in.
   */
  public static List<NewsSourcesModel> getByModuleId(String moduleId) {
    List<NewsSourcesModel> list = new ArrayList<>();

    Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM "+NewsSourcesModel.TABLE_NAME+ " where "+COLUMN_NAME_MODULE_ID+ "= ?", new String[]{moduleId});
    while (cursor.moveToNext()) {
      String type= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_TYPE));
      String name= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_NAME));
      String id= cursor.getString(cursor.getColumnIndex(NewsSourcesModel.COLUMN_NAME_ID));
      NewsSourcesModel newsModel =new NewsSourcesModel(id,type,name,moduleId);
      list.add(newsModel);
    }
    cursor.close();

    return list;
  }


  /**
   * Removes the single row with this id and returns true only if a row was actually deleted.
   */
  public static Boolean delete(String id){
    String selection = COLUMN_NAME_ID + " = ?";
    String[] selectionArgs = { String.valueOf(id)} ;
    int deletedRows = Database.getInstance().getDatabase().delete(NewsSourcesModel.TABLE_NAME, selection, selectionArgs);
    return deletedRows>0;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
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

  public void setModuleId(String id) {
    this.moduleId = id;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}
