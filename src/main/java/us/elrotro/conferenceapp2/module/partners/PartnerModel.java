/*
 * Converts partners between Gson-filled objects and rows of the partner table. Writes go through
 * create, which inserts or replaces a whole row and reads it back, or through update, which
 * patches only the changed columns of an already loaded row once compare has found a difference.
 * Every read goes through the private query, so each loaded object carries a colour and comes back
 * ordered by sort, then name. Objects built by query never hold attributes, because the table has
 * no column for them.
 */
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
import us.elrotro.conferenceapp2.model.AttributeModel;

/**
 * Row model for the partner table: a sponsor or exhibitor of a partners module. Gson fills the
 * exposed fields from the configuration; the colour is not stored with the partner but read from
 * its category (partners_category) when rows are loaded.
 */
public class PartnerModel {

    /**
     * Also used to qualify column names in query and its callers, because the SELECT joins the
     * category table, whose column names could otherwise clash with these.
     */
    public static final String TABLE_NAME = "partner";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_SUBNAME = "subname";
    public static final String COLUMN_NAME_EMAIL = "email";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_WEBSITE = "website";
    public static final String COLUMN_NAME_LOGO_URL = "logo_url";
    public static final String COLUMN_NAME_LOGO_THUMB_URL = "logo_thumb_url";
    public static final String COLUMN_NAME_FACEBOOK_URL = "facebook_url";
    public static final String COLUMN_NAME_GOOGLE_PLUS_URL = "google_plus_url";
    public static final String COLUMN_NAME_LINKEDIN_URL = "linkedin_url";
    public static final String COLUMN_NAME_TWITTER_URL = "twitter_url";
    /**
     * Holds instagramUrl, which Gson reads from instagram_url; create, update and query all use
     * this one constant, so they agree with each other on the column.
     */
    public static final String COLUMN_NAME_LINSTAGRAM_URL = "linstagram_url";
    public static final String COLUMN_NAME_YOUTUBE_URL = "youtube_url";
    public static final String COLUMN_NAME_SORT = "sort";

    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Gson reads this from component_id, but it is stored in and read from the module_id column,
     * and getAllVisible filters on it.
     */
    @Expose
    @SerializedName("component_id")
    private String moduleId;
    @Expose
    @SerializedName("category_id")
    private String categoryId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("subname")
    private String subname;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("website")
    private String website;
    @Expose
    @SerializedName("logo_url")
    private String logoUrl;
    @Expose
    @SerializedName("logo_thumb_url")
    private String logoThumbUrl;
    @Expose
    @SerializedName("facebook_url")
    private String facebookUrl;
    @Expose
    @SerializedName("google_plus_url")
    private String googlePlusUrl;
    @Expose
    @SerializedName("linkedin_url")
    private String linkedinUrl;
    @Expose
    @SerializedName("twitter_url")
    private String twitterUrl;
    @Expose
    @SerializedName("instagram_url")
    private String instagramUrl;
    @Expose
    @SerializedName("youtube_url")
    private String youtubeUrl;
    /**
     * A primitive int, so it is 0 when Gson finds no sort value; query orders by it before name.
     */
    @Expose
    @SerializedName("sort")
    private int sort;
    /**
     * Never written by create or update and never set by the constructor, so it is null on every
     * object loaded through query.
     */
    @Expose
    @SerializedName("attributes")
    private List<AttributeModel> attributes;
    private String color;

    /**
     * The argument order differs from the column order, and query passes its cursor values in
     * exactly this order, so the two must change together; attributes are left unset.
     */
    public PartnerModel(String id, String name, String email, String description, String phone, String website, String logoUrl, String logoThumbUrl, String facebookUrl, String googlePlusUrl, String linkedinUrl, String twitterUrl, String instagramUrl, String youtubeUrl, String moduleId, String categoryId, String subname, int sort, String color) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.description = description;
        this.phone = phone;
        this.website = website;
        this.logoUrl = logoUrl;
        this.logoThumbUrl = logoThumbUrl;
        this.facebookUrl = facebookUrl;
        this.googlePlusUrl = googlePlusUrl;
        this.linkedinUrl = linkedinUrl;
        this.twitterUrl = twitterUrl;
        this.instagramUrl = instagramUrl;
        this.youtubeUrl = youtubeUrl;
        this.moduleId = moduleId;
        this.categoryId = categoryId;
        this.subname = subname;
        this.sort = sort;
        this.color = color;
    }

    /**
     * Stores a partner read from the configuration, replacing any row with the same id. Every
     * string goes through JSONParser.parseItem, as the other configuration models do.
     */
    public static PartnerModel create(PartnerModel item) {
        // Every column is filled, so the replacing insert below leaves no column of an old row
        // with the same id behind.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, JSONParser.parseItem(item.id));
        contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(item.moduleId));
        contentValues.put(COLUMN_NAME_CATEGORY_ID, JSONParser.parseItem(item.categoryId));
        contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(item.name));
        contentValues.put(COLUMN_NAME_SUBNAME, JSONParser.parseItem(item.subname));
        contentValues.put(COLUMN_NAME_EMAIL, JSONParser.parseItem(item.email));
        contentValues.put(COLUMN_NAME_DESCRIPTION, JSONParser.parseItem(item.description));
        contentValues.put(COLUMN_NAME_PHONE, JSONParser.parseItem(item.phone));
        contentValues.put(COLUMN_NAME_WEBSITE, JSONParser.parseItem(item.website));
        contentValues.put(COLUMN_NAME_LOGO_URL, JSONParser.parseItem(item.logoUrl));
        contentValues.put(COLUMN_NAME_LOGO_THUMB_URL, JSONParser.parseItem(item.logoThumbUrl));
        contentValues.put(COLUMN_NAME_FACEBOOK_URL, JSONParser.parseItem(item.facebookUrl));
        contentValues.put(COLUMN_NAME_GOOGLE_PLUS_URL, JSONParser.parseItem(item.googlePlusUrl));
        contentValues.put(COLUMN_NAME_LINKEDIN_URL, JSONParser.parseItem(item.linkedinUrl));
        contentValues.put(COLUMN_NAME_TWITTER_URL, JSONParser.parseItem(item.twitterUrl));
        contentValues.put(COLUMN_NAME_LINSTAGRAM_URL, JSONParser.parseItem(item.instagramUrl));
        contentValues.put(COLUMN_NAME_YOUTUBE_URL, JSONParser.parseItem(item.youtubeUrl));
        // sort is an int and is stored as it is, without parseItem.
        contentValues.put(COLUMN_NAME_SORT, item.sort);
        // With CONFLICT_REPLACE an existing row with the same _id is removed and this one is
        // inserted in its place, so calling create twice with the same partner leaves one row.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // The row is read back instead of returning item, so the caller gets the category colour
        // from the join; the result is null when no row with that id can be found.
        return get(JSONParser.parseItem(item.getId()));
    }

    /**
     * ids is pasted into the IN clause, as the other models' clear methods take it.
     */
    public static Boolean clear(String ids) {
        // Returns true when at least one row was deleted and false when none matched.
        return Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " IN (" + ids + ")", null) > 0;
    }

    /**
     * True when every stored field equals the incoming item's parsed value.
     */
    public boolean compare(PartnerModel item) {
        // this is meant to be the stored row and item the freshly parsed one; the checks stop at
        // the first difference, and id, attributes and colour are never compared, so two partners
        // that differ only in id compare equal.
        if (!JSONParser.parseItem(item.moduleId).equals(moduleId))
            return false;
        if (!JSONParser.parseItem(item.categoryId).equals(categoryId))
            return false;
        if (!JSONParser.parseItem(item.name).equals(name))
            return false;
        if (!JSONParser.parseItem(item.subname).equals(subname))
            return false;
        if (!JSONParser.parseItem(item.email).equals(email))
            return false;
        if (!JSONParser.parseItem(item.description).equals(description))
            return false;
        if (!JSONParser.parseItem(item.phone).equals(phone))
            return false;
        if (!JSONParser.parseItem(item.website).equals(website))
            return false;
        if (!JSONParser.parseItem(item.logoUrl).equals(logoUrl))
            return false;
        if (!JSONParser.parseItem(item.logoThumbUrl).equals(logoThumbUrl))
            return false;
        if (!JSONParser.parseItem(item.facebookUrl).equals(facebookUrl))
            return false;
        if (!JSONParser.parseItem(item.googlePlusUrl).equals(googlePlusUrl))
            return false;
        if (!JSONParser.parseItem(item.linkedinUrl).equals(linkedinUrl))
            return false;
        if (!JSONParser.parseItem(item.twitterUrl).equals(twitterUrl))
            return false;
        if (!JSONParser.parseItem(item.instagramUrl).equals(instagramUrl))
            return false;
        if (!JSONParser.parseItem(item.youtubeUrl).equals(youtubeUrl))
            return false;
        // sort is compared as a plain int, since it never goes through parseItem.
        return sort == item.sort;
    }

    /**
     * Writes only the columns that differ from the item; callers check compare first.
     */
    public Boolean update(PartnerModel item) {
        // With no differing field the values stay empty, which Android's SQLiteDatabase.update
        // rejects with an IllegalArgumentException; that is why compare must run first.
        ContentValues contentValues = new ContentValues();
        if (!JSONParser.parseItem(item.moduleId).equals(moduleId))
            contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(item.moduleId));
        if (!JSONParser.parseItem(item.categoryId).equals(categoryId))
            contentValues.put(COLUMN_NAME_CATEGORY_ID, JSONParser.parseItem(item.categoryId));
        if (!JSONParser.parseItem(item.name).equals(name))
            contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(item.name));
        if (!JSONParser.parseItem(item.subname).equals(subname))
            contentValues.put(COLUMN_NAME_SUBNAME, JSONParser.parseItem(item.subname));
        if (!JSONParser.parseItem(item.email).equals(email))
            contentValues.put(COLUMN_NAME_EMAIL, JSONParser.parseItem(item.email));
        if (!JSONParser.parseItem(item.description).equals(description))
            contentValues.put(COLUMN_NAME_DESCRIPTION, JSONParser.parseItem(item.description));
        if (!JSONParser.parseItem(item.phone).equals(phone))
            contentValues.put(COLUMN_NAME_PHONE, JSONParser.parseItem(item.phone));
        if (!JSONParser.parseItem(item.website).equals(website))
            contentValues.put(COLUMN_NAME_WEBSITE, JSONParser.parseItem(item.website));
        if (!JSONParser.parseItem(item.logoUrl).equals(logoUrl))
            contentValues.put(COLUMN_NAME_LOGO_URL, JSONParser.parseItem(item.logoUrl));
        if (!JSONParser.parseItem(item.logoThumbUrl).equals(logoThumbUrl))
            contentValues.put(COLUMN_NAME_LOGO_THUMB_URL, JSONParser.parseItem(item.logoThumbUrl));
        if (!JSONParser.parseItem(item.facebookUrl).equals(facebookUrl))
            contentValues.put(COLUMN_NAME_FACEBOOK_URL, JSONParser.parseItem(item.facebookUrl));
        if (!JSONParser.parseItem(item.googlePlusUrl).equals(googlePlusUrl))
            contentValues.put(COLUMN_NAME_GOOGLE_PLUS_URL, JSONParser.parseItem(item.googlePlusUrl));
        if (!JSONParser.parseItem(item.linkedinUrl).equals(linkedinUrl))
            contentValues.put(COLUMN_NAME_LINKEDIN_URL, JSONParser.parseItem(item.linkedinUrl));
        if (!JSONParser.parseItem(item.twitterUrl).equals(twitterUrl))
            contentValues.put(COLUMN_NAME_TWITTER_URL, JSONParser.parseItem(item.twitterUrl));
        if (!JSONParser.parseItem(item.instagramUrl).equals(instagramUrl))
            contentValues.put(COLUMN_NAME_LINSTAGRAM_URL, JSONParser.parseItem(item.instagramUrl));
        if (!JSONParser.parseItem(item.youtubeUrl).equals(youtubeUrl))
            contentValues.put(COLUMN_NAME_YOUTUBE_URL, JSONParser.parseItem(item.youtubeUrl));
        if (sort != item.sort)
            contentValues.put(COLUMN_NAME_SORT, item.sort);
        // The row is chosen by this object's id, and item's id is never read, so item must be the
        // new version of this same partner; the fields of this object keep their old values after
        // the write.
        return Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * _id is qualified with the table name because the query joins partners_category;
     * String.valueOf turns a null id into the text null, so get(null) looks for a row whose id is
     * that word.
     */
    public static PartnerModel get(String id) {
        List<PartnerModel> res = query(TABLE_NAME + "." + COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        return res.isEmpty() ? null : res.get(0);
    }

    /**
     * The partner with the colour of its category, used by the details screen.
     */
    public static PartnerModel getWithColor(String id) {
        // Same result as get: every object built by query already carries a category colour or the
        // fallback.
        return get(id);
    }

    /**
     * The partner of a map object; the indoor map tags objects with the partner id.
     */
    public static PartnerModel getById(String id) {
        // Same lookup as get, by the partner's own id.
        return get(id);
    }

    /**
     * The partners of a module whose category is switched on in the filter, by sort and name.
     */
    public static List<PartnerModel> getAllVisible(String moduleId) {
        // After the LEFT JOIN a partner whose category row is missing has NULL in the visible
        // column, so it is left out here, even though query would give it the fallback colour.
        return query(TABLE_NAME + "." + COLUMN_NAME_MODULE_ID + " = ? AND " + PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_VISIBLE + " = 1",
                new String[]{String.valueOf(moduleId)});
    }

    /**
     * Reads every partner of every module in one query and keys them by id; the sort and name
     * order of query is lost in the HashMap.
     */
    public static HashMap<String, PartnerModel> getAllAsMap() {
        HashMap<String, PartnerModel> res = new HashMap<>();
        for (PartnerModel partner : query(null, null)) {
            res.put(partner.getId(), partner);
        }
        return res;
    }

    /**
     * Partner rows joined with their category for its colour; a partner with no category gets the
     * default grey.
     */
    private static List<PartnerModel> query(String where, String[] args) {
        // Callers pass where and args together: args must hold one value for each ? in where, and
        // both are null to read every row.
        List<PartnerModel> res = new ArrayList<>();
        // Only the category's colour is taken, under the alias category_color, so the category's
        // other columns cannot shadow the partner's own. Example of the order: sort 1 with name
        // Zeta comes before sort 2 with name Alpha, and two partners with sort 0 are ordered by
        // name.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT " + TABLE_NAME + ".*, " + PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_COLOR + " AS category_color FROM " + TABLE_NAME
                + " LEFT JOIN " + PartnersCategoryModel.TABLE_NAME + " ON " + PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_ID + " = " + TABLE_NAME + "." + COLUMN_NAME_CATEGORY_ID
                + (where != null ? " WHERE " + where : "") + " ORDER BY " + TABLE_NAME + "." + COLUMN_NAME_SORT + ", " + TABLE_NAME + "." + COLUMN_NAME_NAME, args);
        while (cursor.moveToNext()) {
            // Null when no category matches category_id or when that category's colour is NULL;
            // either way the fallback colour is used.
            String color = cursor.getString(cursor.getColumnIndex("category_color"));
            res.add(new PartnerModel(
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EMAIL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_WEBSITE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOGO_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOGO_THUMB_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TWITTER_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINSTAGRAM_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_YOUTUBE_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CATEGORY_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SUBNAME)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT)),
                    color != null ? color : "#8d9697"));
        }
        // The cursor is closed only after every row has been copied into new objects, so the
        // returned list no longer depends on it.
        cursor.close();
        return res;
    }

    /**
     * Filled only on objects Gson built; it is null on objects from get, getAllVisible and
     * getAllAsMap.
     */
    public List<AttributeModel> getAttributes() {
        return attributes;
    }

    public String getId() {
        return id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getName() {
        return name;
    }

    public String getSubname() {
        return subname;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLogoThumbUrl() {
        return logoThumbUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getLinkedinUrl() {
        return linkedinUrl;
    }

    public String getGooglePlusUrl() {
        return googlePlusUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    /**
     * Never null on objects from query, because it falls back to a fixed colour there.
     */
    public String getColor() {
        return color;
    }
}
