/*
 * Mirrors banner records from JSON into a local SQLite table and reads them back. The list form of
 * create is the sync entry point. It loads every stored row through getAllAsMap, checks each
 * incoming banner with compare, rewrites changed rows through update and inserts new ones. Finally
 * it uses clear to delete every stored id that the incoming list did not mention. Reads go through
 * getAll, either unfiltered or by source component, with setBannersModel turning each cursor row
 * into an object. The type enum is persisted as its name() text and restored with
 * BannerType.valueOf, so stored type strings must match a constant.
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

/**
 * <b> Banner Model </b>
 * This represents Banner object
 *
 */
public class BannerModel {
    /**
     * Column names shared by SQL_CREATE_TABLE, the ContentValues writers and the cursor readers,
     * so renaming one here changes the schema and every query together.
     */
    public static final String TABLE_NAME = "banners_models";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_APP_ID = "app_id";
    public static final String COLUMN_NAME_COMPONENT_ID = "component_id";
    public static final String COLUMN_NAME_BANNER_URL = "banner_url";
    public static final String COLUMN_NAME_REDIRECT_URL = "redirect_url";
    public static final String COLUMN_NAME_POPUP_URL = "banner_popup_url";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_BANNER_THUMB_URL = "banner_thumb_url";
    public static final String COLUMN_NAME_SOURCE_COMPONENT_ID = "source_component_id";

    /**
     * Server id, stored directly as the _id primary key, so the sync matches local rows to
     * incoming ones by this value.
     */
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("app_id")
    private int appId;

    @Expose
    @SerializedName("component_id")
    private int componentId;

    @Expose
    @SerializedName("banner_url")
    private String bannerUrl;

    @Expose
    @SerializedName("redirect_url")
    private String redirectUrl;

    @Expose
    @SerializedName("type")
    private BannerType type;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("banner_thumb_url")
    private String bannerThumbUrl;

    /**
     * Boxed so that JSON without the field leaves it null; rows read back from the table always
     * get a number because the cursor readers use getInt.
     */
    @Expose
    @SerializedName("source_component_id")
    private Integer sourceComponentId;

    @Expose
    @SerializedName("banner_popup_url")
    private String popupUrl;

    /**
     * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so ids come from the model rather than
     * from SQLite; type is TEXT holding the enum constant name.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_NAME_APP_ID + " INTEGER, "
            + COLUMN_NAME_COMPONENT_ID + " INTEGER, "
            + COLUMN_NAME_BANNER_URL + " TEXT, "
            + COLUMN_NAME_REDIRECT_URL + " TEXT, "
            + COLUMN_NAME_POPUP_URL + " TEXT, "
            + COLUMN_NAME_TYPE + " TEXT, "
            + COLUMN_NAME_NAME + " TEXT, "
            + COLUMN_NAME_BANNER_THUMB_URL + " TEXT, "
            + COLUMN_NAME_SOURCE_COMPONENT_ID + " INTEGER"
            + ")";

    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Takes a primitive sourceComponentId, so objects built here, as getAllAsMap does, never carry
     * a null source component.
     */
    public BannerModel(int id, int appId, int componentId, String bannerUrl, String redirectUrl, BannerType type, String name, String bannerThumbUrl, int sourceComponentId, String popupUrl) {
        this.id = id;
        this.appId = appId;
        this.componentId = componentId;
        this.bannerUrl = bannerUrl;
        this.redirectUrl = redirectUrl;
        this.type = type;
        this.name = name;
        this.bannerThumbUrl = bannerThumbUrl;
        this.sourceComponentId = sourceComponentId;
        this.popupUrl = popupUrl;
    }

    /**
     * Used by setBannersModel, which fills every field through the setters.
     */
    public BannerModel() {}


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public BannerType getType() {
        return type;
    }

    public void setType(BannerType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBannerThumbUrl() {
        return bannerThumbUrl;
    }

    public void setBannerThumbUrl(String bannerThumbUrl) {
        this.bannerThumbUrl = bannerThumbUrl;
    }

    public Integer getSourceComponentId() {
        return sourceComponentId;
    }

    public void setSourceComponentId(Integer sourceComponentId) {
        this.sourceComponentId = sourceComponentId;
    }

    public String getPopupUrl() {
        return popupUrl;
    }

    public void setPopupUrl(String popupUrl) {
        this.popupUrl = popupUrl;
    }

    /**
     * Example: stored ids {1, 2, 3} and incoming ids [2, 4]. Id 2 is compared and rewritten only
     * if it differs, id 4 is inserted, and the ids left in the map, 1 and 3, are deleted. An empty
     * incoming list deletes every stored row.
     */
    public static void create(List<BannerModel> models) {

        HashMap<Integer, BannerModel> _local_data = getAllAsMap();

        for (BannerModel model : models) {

            // Removing a matched id is what keeps it out of the delete list. If the same id
            // appears twice in the input, the second copy no longer finds it in the map and goes
            // through create, whose REPLACE overwrites the row.
            if (_local_data.containsKey(model.getId())) {
                BannerModel local_model = _local_data.get(model.getId());
                if (!local_model.compare(model)) {
                    local_model.update(model);
                }
                _local_data.remove(model.getId());
            } else {
                create(model);
            }
        }

        // Builds a comma-separated list such as "1,3" with no leading comma, the form clear
        // splices into its IN clause.
        StringBuilder _deletedIds = new StringBuilder();
        for (Integer key : _local_data.keySet()) {
            if (_deletedIds.length() == 0) {
                _deletedIds.append(key);
            } else {
                _deletedIds.append("," + key);
            }
        }

        clear(_deletedIds.toString());

    }


    /**
     * Create the Banner based on params
     */

    public static boolean create(BannerModel model) {

        // Values are written exactly as given, without the JSONParser.parseItem step that update
        // applies to text fields.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, model.getId());
        values.put(COLUMN_NAME_APP_ID, model.getAppId());
        values.put(COLUMN_NAME_COMPONENT_ID, model.getComponentId());
        values.put(COLUMN_NAME_BANNER_URL, model.getBannerUrl());
        values.put(COLUMN_NAME_REDIRECT_URL, model.getRedirectUrl());
        // Calling name() on a null type would throw, so the type column is simply not put in that
        // case.
        if(model.getType() != null) {
            values.put(COLUMN_NAME_TYPE, model.getType().name());
        }
        values.put(COLUMN_NAME_NAME, model.getName());
        values.put(COLUMN_NAME_BANNER_THUMB_URL, model.getBannerThumbUrl());
        values.put(COLUMN_NAME_SOURCE_COMPONENT_ID, model.getSourceComponentId());
        values.put(COLUMN_NAME_POPUP_URL, model.getPopupUrl());

        SQLiteDatabase db = Database.getInstance().getDatabase();
        // CONFLICT_REPLACE makes this an upsert on _id: an existing row with the same id is
        // deleted and replaced. insertWithOnConflict returns -1 on error, so true means a row id
        // came back.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) > -1;
    }

    /**
     * Writes only the columns that differ from this stored copy, matching the row by the incoming
     * model's id. Text fields are compared after JSONParser.parseItem, which is applied to the
     * stored value too, so a stored NULL equals an absent incoming value.
     */
    public Boolean update(BannerModel model) {

        ContentValues values = new ContentValues();

        if (this.componentId != model.getComponentId()) {
            values.put(COLUMN_NAME_COMPONENT_ID, model.getComponentId());
        }

        if (!textEquals(this.name, JSONParser.parseItem(model.getName()))) {
            values.put(COLUMN_NAME_NAME, JSONParser.parseItem(model.getName()));
        }

        if (this.appId != model.getAppId()) {
            values.put(COLUMN_NAME_APP_ID, model.getAppId());
        }

        if (!textEquals(this.bannerUrl, JSONParser.parseItem(model.getBannerUrl()))) {
            values.put(COLUMN_NAME_BANNER_URL, JSONParser.parseItem(model.getBannerUrl()));
        }

        if (!textEquals(this.redirectUrl, JSONParser.parseItem(model.getRedirectUrl()))) {
            values.put(COLUMN_NAME_REDIRECT_URL, JSONParser.parseItem(model.getRedirectUrl()));
        }
        if (!textEquals(this.bannerThumbUrl, JSONParser.parseItem(model.getBannerThumbUrl()))) {
            values.put(COLUMN_NAME_BANNER_THUMB_URL, JSONParser.parseItem(model.getBannerThumbUrl()));
        }
        if (!textEquals(this.popupUrl, JSONParser.parseItem(model.getPopupUrl()))) {
            values.put(COLUMN_NAME_POPUP_URL, JSONParser.parseItem(model.getPopupUrl()));
        }

        if (this.sourceComponentId != model.getSourceComponentId()) {
            values.put(COLUMN_NAME_SOURCE_COMPONENT_ID, model.getSourceComponentId());
        }

        // Enum identity comparison; a null incoming type clears the stored one.
        if (this.type != model.getType()) {
            values.put(COLUMN_NAME_TYPE, model.getType() == null ? null : model.getType().name());
        }

        // In the sync path this.id and model.getId() are equal, since the stored copy was fetched
        // from the map by that id.
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(model.getId())};

        SQLiteDatabase db = Database.getInstance().getDatabase();
        // True when a row with that id exists and was written; false when no stored row has it.
        return db.update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    /**
     * Returns every stored banner in cursor order, or an empty list when the table is empty; the
     * cursor is closed once all rows are read.
     */
    public static List<BannerModel> getAll() {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        List<BannerModel> list = new ArrayList<>();

        while (cur.moveToNext()) {
            list.add(setBannersModel(cur));
        }
        cur.close();
        return list;
    }

     /**
      * Equality check used by the sync: covers component id, name, banner URL, app id, thumb
      * URL, redirect URL, popup URL, type and source component.
      */
     public boolean compare(BannerModel model) {

        // Checks stop at the first mismatch. Incoming text fields go through JSONParser.parseItem
        // here, and textEquals applies the same step to the stored side.
        if (this.componentId != model.getComponentId()) {
            return false;
        }
        if (!textEquals(this.name, JSONParser.parseItem(model.getName()))) {
            return false;
        }
        if (!textEquals(this.bannerUrl, JSONParser.parseItem(model.getBannerUrl()))) {
            return false;
        }
        if (this.appId != model.getAppId()) {
            return false;
        }

        if (!textEquals(this.bannerThumbUrl, JSONParser.parseItem(model.getBannerThumbUrl()))) {
            return false;
        }
        if (!textEquals(this.redirectUrl, JSONParser.parseItem(model.getRedirectUrl()))) {
            return false;
        }
        if (!textEquals(this.popupUrl, JSONParser.parseItem(model.getPopupUrl()))) {
            return false;
        }
        // Enum constants are singletons, so != compares type by identity, and two null types count
        // as equal.
        if (this.type != model.getType()) {
            return false;
        }
        // A NULL column reads back as 0, so an absent incoming id counts as 0.
        if ((this.sourceComponentId == null ? 0 : this.sourceComponentId)
                != (model.getSourceComponentId() == null ? 0 : model.getSourceComponentId())) {
            return false;
        }

        //@Todo check other params
        return true;
    }

    /**
     * Both callers pass an incoming value already run through JSONParser.parseItem, so both sides
     * pass through the same step before String.equals.
     */
    private static boolean textEquals(String stored, String incoming) {
        return JSONParser.parseItem(stored).equals(incoming);
    }

    /**
     * Keyed by _id so the sync can look up and remove stored banners by incoming id. Each model is
     * built through the full constructor rather than setBannersModel.
     */
    public static HashMap<Integer, BannerModel> getAllAsMap() {
        HashMap<Integer, BannerModel> list = new HashMap<>();

        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cur.moveToNext()) {
            int id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
            int appId = cur.getInt(cur.getColumnIndex(COLUMN_NAME_APP_ID));
            int componentId = cur.getInt(cur.getColumnIndex(COLUMN_NAME_COMPONENT_ID));
            String bannerUrl = cur.getString(cur.getColumnIndex(COLUMN_NAME_BANNER_URL));
            String redirectUrl = cur.getString(cur.getColumnIndex(COLUMN_NAME_REDIRECT_URL));
            String typeValue = cur.getString(cur.getColumnIndex(COLUMN_NAME_TYPE));
            // Enum.valueOf throws IllegalArgumentException for a stored name that matches no
            // BannerType constant.
            BannerType type = typeValue == null ? null : BannerType.valueOf(typeValue);
            String name = cur.getString(cur.getColumnIndex(COLUMN_NAME_NAME));
            String bannerThumbUrl = cur.getString(cur.getColumnIndex(COLUMN_NAME_BANNER_THUMB_URL));
            String popupUrl = cur.getString(cur.getColumnIndex(COLUMN_NAME_POPUP_URL));
            int sourceComponentId = cur.getInt(cur.getColumnIndex(COLUMN_NAME_SOURCE_COMPONENT_ID));

            list.put(id, new BannerModel(id, appId, componentId, bannerUrl, redirectUrl, type , name, bannerThumbUrl, sourceComponentId, popupUrl));
        }
        cur.close();

        return list;
    }


    /**
     * componentId is bound as a selection argument against source_component_id; the result is an
     * empty list when nothing matches.
     */
    public static List<BannerModel> getAll(String componentId) {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_SOURCE_COMPONENT_ID +" = ?", new String[]{componentId});
        List<BannerModel> list = new ArrayList<>();

        while (cur.moveToNext()) {
            list.add(setBannersModel(cur));
        }
        cur.close();
        return list;
    }


    /**
     * list is spliced into the SQL text as given and must be a comma-separated id list such as
     * "1,3"; returns true when at least one row was deleted.
     */
    public static Boolean clear(String list) {
        String whereClause = COLUMN_NAME_ID  + " IN (" + list + ")" ;

        SQLiteDatabase db = Database.getInstance().getDatabase();
        int nRow = db.delete(TABLE_NAME, whereClause, null);
        return nRow > 0;
    }

    /**
     * Columns are looked up by name, so the column order of the SELECT * result does not matter.
     */
    private static BannerModel setBannersModel(Cursor cur) {
        BannerModel bannerModel = new BannerModel();

        bannerModel.setId(cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID)));
        bannerModel.setAppId(cur.getInt(cur.getColumnIndex(COLUMN_NAME_APP_ID)));
        bannerModel.setComponentId(cur.getInt(cur.getColumnIndex(COLUMN_NAME_COMPONENT_ID)));
        bannerModel.setBannerUrl(cur.getString(cur.getColumnIndex(COLUMN_NAME_BANNER_URL)));
        bannerModel.setRedirectUrl(cur.getString(cur.getColumnIndex(COLUMN_NAME_REDIRECT_URL)));
        // A row stored with a null type reads back as a null type, since create leaves that column NULL.
        String typeValue = cur.getString(cur.getColumnIndex(COLUMN_NAME_TYPE));
        bannerModel.setType(typeValue == null ? null : BannerType.valueOf(typeValue));
        bannerModel.setName(cur.getString(cur.getColumnIndex(COLUMN_NAME_NAME)));
        bannerModel.setBannerThumbUrl(cur.getString(cur.getColumnIndex(COLUMN_NAME_BANNER_THUMB_URL)));
        // getInt yields a primitive that is boxed here, so sourceComponentId is never null on
        // models read by this method.
        bannerModel.setSourceComponentId(cur.getInt(cur.getColumnIndex(COLUMN_NAME_SOURCE_COMPONENT_ID)));
        bannerModel.setPopupUrl(cur.getString(cur.getColumnIndex(COLUMN_NAME_POPUP_URL)));

        return bannerModel;
    }
}
