/*
 * Keeps venues from the configuration in SQLite and reads them back for the map screens. create
 * stores a new venue, while compare and update bring an existing row in line with incoming data,
 * and clear deletes rows by id. Every read goes through query, one statement that joins the
 * category table for the colour and checks the plan table for has_plans. As a result, each object
 * returned by getWithColor, getAllAsMap or getAllVisible carries both derived values.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * Row model for the venues table: a place on the venues map. Gson fills the exposed fields from
 * the configuration. The colour comes from the venue's category and hasPlans from the venue_plan
 * rows that name the venue, both when rows are loaded.
 */
public class VenueModel {

    public static final String TABLE_NAME = "venues";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_WEBSITE = "website";
    public static final String COLUMN_NAME_ADDRESS = "address";
    public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
    public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String COLUMN_NAME_PHOTO_THUMB_URL = "photo_thumb_url";
    public static final String COLUMN_NAME_PARTNERS_IDS = "partners_ids";
    public static final String COLUMN_NAME_LATITUDE = "latitude";
    /**
     * The longitude field takes the JSON key longitude, but its column is named by this constant.
     * create, update and query all use it, so it must stay as spelled to reach the existing
     * column.
     */
    public static final String COLUMN_NAME_LONGTITUDE = "longtitude";

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("component_id")
    private String moduleId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("website")
    private String website;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("category_id")
    private String categoryId;
    @Expose
    @SerializedName("photo_url")
    private String photoUrl;
    @Expose
    @SerializedName("photo_thumb_url")
    private String photoThumbUrl;
    @Expose
    @SerializedName("partners_ids")
    private String partnersIds;
    @Expose
    @SerializedName("latitude")
    private double latitude;
    @Expose
    @SerializedName("longitude")
    private double longitude;
    private String color;
    private boolean hasPlans;

    public VenueModel(String id, String moduleId, String name, String description, String website, String address, String categoryId, String photoUrl, String photoThumbUrl, String partnersIds, double latitude, double longitude, String color, boolean hasPlans) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.description = description;
        this.website = website;
        this.address = address;
        this.categoryId = categoryId;
        this.photoUrl = photoUrl;
        this.photoThumbUrl = photoThumbUrl;
        this.partnersIds = partnersIds;
        this.latitude = latitude;
        this.longitude = longitude;
        this.color = color;
        this.hasPlans = hasPlans;
    }

    /**
     * Stores a venue read from the configuration, replacing any row with the same id.
     */
    public static VenueModel create(VenueModel item) {
        // Each string goes through JSONParser.parseItem, the same conversion compare and update
        // apply to incoming values. A later comparison therefore meets the form written here.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, JSONParser.parseItem(item.id));
        contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(item.moduleId));
        contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(item.name));
        contentValues.put(COLUMN_NAME_DESCRIPTION, JSONParser.parseItem(item.description));
        contentValues.put(COLUMN_NAME_WEBSITE, JSONParser.parseItem(item.website));
        contentValues.put(COLUMN_NAME_ADDRESS, JSONParser.parseItem(item.address));
        contentValues.put(COLUMN_NAME_CATEGORY_ID, JSONParser.parseItem(item.categoryId));
        contentValues.put(COLUMN_NAME_PHOTO_URL, JSONParser.parseItem(item.photoUrl));
        contentValues.put(COLUMN_NAME_PHOTO_THUMB_URL, JSONParser.parseItem(item.photoThumbUrl));
        contentValues.put(COLUMN_NAME_PARTNERS_IDS, JSONParser.parseItem(item.partnersIds));
        contentValues.put(COLUMN_NAME_LATITUDE, item.latitude);
        contentValues.put(COLUMN_NAME_LONGTITUDE, item.longitude);
        // CONFLICT_REPLACE removes a row that clashes on a unique column and inserts this one.
        // Calling create twice for one venue leaves a single row holding the second set of values.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // Reads the row back through query so the result carries colour and hasPlans. It is null
        // when no row is found, as after a failed insert, which insertWithOnConflict reports with
        // -1 rather than throwing.
        return getWithColor(JSONParser.parseItem(item.getId()));
    }

    /**
     * ids is pasted into the IN clause, as the other models' clear methods take it.
     */
    public static Boolean clear(String ids) {
        // For ids "3,7" the clause becomes _id IN (3,7); the result is true when at least one of
        // those rows existed.
        return Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " IN (" + ids + ")", null) > 0;
    }

    /**
     * True when every stored field equals the incoming item's parsed value.
     */
    public boolean compare(VenueModel item) {
        // Returns false at the first difference. id is not compared, so the caller must pair the
        // two items by id. Incoming values are parsed, and stored ones are used as read from the
        // row.
        if (!JSONParser.parseItem(item.moduleId).equals(moduleId))
            return false;
        if (!JSONParser.parseItem(item.name).equals(name))
            return false;
        if (!JSONParser.parseItem(item.description).equals(description))
            return false;
        if (!JSONParser.parseItem(item.website).equals(website))
            return false;
        if (!JSONParser.parseItem(item.address).equals(address))
            return false;
        if (!JSONParser.parseItem(item.categoryId).equals(categoryId))
            return false;
        if (!JSONParser.parseItem(item.photoUrl).equals(photoUrl))
            return false;
        if (!JSONParser.parseItem(item.photoThumbUrl).equals(photoThumbUrl))
            return false;
        if (!JSONParser.parseItem(item.partnersIds).equals(partnersIds))
            return false;
        // Exact double equality: 10.5 against 10.50000001 counts as a change, so a resent
        // coordinate with extra digits triggers an update.
        return latitude == item.latitude && longitude == item.longitude;
    }

    /**
     * Writes only the columns that differ from the item; callers check compare first.
     */
    public Boolean update(VenueModel item) {
        // Gains a column only for each differing field, so an item equal by compare yields empty
        // values. SQLiteDatabase.update rejects empty values with an IllegalArgumentException,
        // which is why compare must come first.
        ContentValues contentValues = new ContentValues();
        if (!JSONParser.parseItem(item.moduleId).equals(moduleId))
            contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(item.moduleId));
        if (!JSONParser.parseItem(item.name).equals(name))
            contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(item.name));
        if (!JSONParser.parseItem(item.description).equals(description))
            contentValues.put(COLUMN_NAME_DESCRIPTION, JSONParser.parseItem(item.description));
        if (!JSONParser.parseItem(item.website).equals(website))
            contentValues.put(COLUMN_NAME_WEBSITE, JSONParser.parseItem(item.website));
        if (!JSONParser.parseItem(item.address).equals(address))
            contentValues.put(COLUMN_NAME_ADDRESS, JSONParser.parseItem(item.address));
        if (!JSONParser.parseItem(item.categoryId).equals(categoryId))
            contentValues.put(COLUMN_NAME_CATEGORY_ID, JSONParser.parseItem(item.categoryId));
        if (!JSONParser.parseItem(item.photoUrl).equals(photoUrl))
            contentValues.put(COLUMN_NAME_PHOTO_URL, JSONParser.parseItem(item.photoUrl));
        if (!JSONParser.parseItem(item.photoThumbUrl).equals(photoThumbUrl))
            contentValues.put(COLUMN_NAME_PHOTO_THUMB_URL, JSONParser.parseItem(item.photoThumbUrl));
        if (!JSONParser.parseItem(item.partnersIds).equals(partnersIds))
            contentValues.put(COLUMN_NAME_PARTNERS_IDS, JSONParser.parseItem(item.partnersIds));
        if (latitude != item.latitude)
            contentValues.put(COLUMN_NAME_LATITUDE, item.latitude);
        if (longitude != item.longitude)
            contentValues.put(COLUMN_NAME_LONGTITUDE, item.longitude);
        // Matches on this object's id, so this must be the stored row and item only supplies new
        // values. This object keeps its old fields; reload with getWithColor to see the change.
        return Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * The venue with its category colour and whether it has plans.
     */
    public static VenueModel getWithColor(String id) {
        // The id is qualified with the venues table because the category table is joined in the
        // same statement.
        List<VenueModel> res = query(TABLE_NAME + "." + COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        return res.isEmpty() ? null : res.get(0);
    }

    public static HashMap<String, VenueModel> getAllAsMap() {
        HashMap<String, VenueModel> res = new HashMap<>();
        // Keyed by venue id for lookup. The name order from query is lost in the HashMap, and a
        // repeated id would keep the last row read.
        for (VenueModel venue : query(null, null)) {
            res.put(venue.getId(), venue);
        }
        return res;
    }

    /**
     * The venues of a module under their categories, for the categories switched on in the filter;
     * categories keep their sort order and the key is the first instance read for each.
     */
    public static LinkedHashMap<VenueCategoryModel, ArrayList<VenueModel>> getAllVisible(String moduleId) {
        LinkedHashMap<VenueCategoryModel, ArrayList<VenueModel>> res = new LinkedHashMap<>();
        for (VenueCategoryModel category : VenueCategoryModel.getByModuleId(moduleId)) {
            // A hidden category gets no entry at all, while a visible one with no venues gets an
            // entry with an empty list.
            if (category.isVisible()) {
                // Runs one query per visible category, each sorted by venue name. The filter is by
                // category id alone, and entries follow the order getByModuleId returns.
                res.put(category, new ArrayList<>(query(TABLE_NAME + "." + COLUMN_NAME_CATEGORY_ID + " = ?", new String[]{category.getId()})));
            }
        }
        return res;
    }

    /**
     * Shared by every read and returns matching venues ordered by name. where may be null to
     * select all rows; otherwise it must name columns with their table, and args fill its ? marks
     * in order.
     */
    private static List<VenueModel> query(String where, String[] args) {
        List<VenueModel> res = new ArrayList<>();
        // The LEFT JOIN keeps venues whose category row is missing, leaving category_color NULL.
        // EXISTS gives 1 when any plan row names the venue, so two plan rows still give 1.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT " + TABLE_NAME + ".*, " + VenueCategoryModel.TABLE_NAME + "." + VenueCategoryModel.COLUMN_NAME_COLOR + " AS category_color, "
                + "EXISTS (SELECT 1 FROM " + VenuePlanModel.TABLE_NAME + " WHERE " + VenuePlanModel.TABLE_NAME + "." + VenuePlanModel.COLUMN_NAME_VENUE_ID + " = " + TABLE_NAME + "." + COLUMN_NAME_ID + ") AS has_plans FROM " + TABLE_NAME
                + " LEFT JOIN " + VenueCategoryModel.TABLE_NAME + " ON " + VenueCategoryModel.TABLE_NAME + "." + VenueCategoryModel.COLUMN_NAME_ID + " = " + TABLE_NAME + "." + COLUMN_NAME_CATEGORY_ID
                + (where != null ? " WHERE " + where : "") + " ORDER BY " + TABLE_NAME + "." + COLUMN_NAME_NAME, args);
        while (cursor.moveToNext()) {
            // A venue without a matching category gets the fixed default colour passed below, so
            // color is never null for objects built here.
            String color = cursor.getString(cursor.getColumnIndex("category_color"));
            // has_plans holds 1 or 0 from EXISTS, so the == 1 test turns it into the boolean.
            res.add(new VenueModel(
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_WEBSITE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADDRESS)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CATEGORY_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PARTNERS_IDS)),
                    cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_LATITUDE)),
                    cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_LONGTITUDE)),
                    color != null ? color : "#8d9697",
                    cursor.getInt(cursor.getColumnIndex("has_plans")) == 1));
        }
        cursor.close();
        return res;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getColor() {
        return color;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public String getPartnersIds() {
        return partnersIds;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Fixed when the row was read; plans added or removed later do not change an object already
     * loaded.
     */
    public boolean isHasPlans() {
        return hasPlans;
    }
}
