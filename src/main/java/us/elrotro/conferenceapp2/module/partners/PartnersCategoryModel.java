/*
 * Maps partner categories between Java objects and an SQLite table. Gson fills the exposed fields
 * from JSON, the create and update methods copy those values into rows, and the static readers
 * rebuild objects from cursor rows. Every database call goes through the shared instance from
 * Database.getInstance(), so callers need that database to already hold the table built from
 * SQL_CREATE_TABLE. Two join readers combine this table with a partner table and group the joined
 * rows into an insertion-ordered map from each category to its partners. A quote-aware splitter
 * turns comma-separated id strings into separate bound arguments for the IN clauses used by clear
 * and the id-filtered join.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * Instances are plain value holders that no method keeps in step with their row. Changes made
 * through the setters reach the table only through save.
 */
public class PartnersCategoryModel {
    public static final String TABLE_NAME_PREFIX = "partners_category_";
    public static final String TABLE_NAME_RECALL = "partners_category.";
    public static final String TABLE_NAME = "partners_category";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_COLOR = "color";
    public static final String COLUMN_NAME_VISIBLE = "visible";
    public static final String COLUMN_NAME_LEVEL = "level";
    public static final String COLUMN_NAME_SORT = "sort";
    /**
     * The _id column is a TEXT primary key, which lets the create methods replace a row that has
     * the same id. module_id is declared as a foreign key to module(_id). The level, sort and
     * visible columns are INTEGER, and visible is read back as true only when it holds 1.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (" +
                COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                COLUMN_NAME_MODULE_ID + " TEXT," +
                COLUMN_NAME_COLOR + " TEXT," +
                COLUMN_NAME_NAME + " TEXT," +
                COLUMN_NAME_LEVEL + " INTEGER," +
                COLUMN_NAME_SORT + " INTEGER," +
                COLUMN_NAME_VISIBLE + " INTEGER," +
                "FOREIGN KEY(" + COLUMN_NAME_MODULE_ID + ") REFERENCES module(_id)" +
            ")";
    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Holds the server id of the category, stored in the _id column. It is the key for every
     * single-row lookup, update and delete.
     */
    @Expose
    @SerializedName("id") private String id;
    /**
     * Filled from the JSON key "component_id" but stored in the module_id column.
     */
    @Expose
    @SerializedName("component_id") private String moduleId;
    @Expose
    @SerializedName("color") private String color;
    @Expose
    @SerializedName("name") private String name;
    /**
     * Orders categories within one level ahead of the name in getByLevel, getByModuleId and both
     * join readers.
     */
    @Expose
    @SerializedName("sort") private int sort;
    /**
     * Selects which categories getByLevel and the two join readers return.
     */
    @Expose
    @SerializedName("level") private int level;

    private boolean visible;

    /**
     * Takes name before color and level before sort, which differs from the column order in the
     * schema. Every reader here passes values in this argument order.
     */
    public PartnersCategoryModel(String id, String moduleId, String name, String color, int level, int sort, boolean visible) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.color = color;
        this.visible = visible;
        this.sort = sort;
        this.level = level;
    }

    /**
     * Inserts or replaces the row for id, then re-reads it through get, so the returned object
     * holds what the table stored rather than the arguments. CONFLICT_REPLACE removes any existing
     * row with the same _id and writes the new one whole; nothing is merged. The boolean visible
     * is put directly, and get turns it back into true only when the stored value is 1.
     */
    public static PartnersCategoryModel create(String id, String moduleId, String name, String color, int level, int sort, boolean visible) {

        final ContentValues values = new ContentValues();
        values.put(PartnersCategoryModel.COLUMN_NAME_ID, id);
        values.put(PartnersCategoryModel.COLUMN_NAME_MODULE_ID, moduleId);
        values.put(PartnersCategoryModel.COLUMN_NAME_NAME, name);
        values.put(PartnersCategoryModel.COLUMN_NAME_COLOR, color);
        values.put(PartnersCategoryModel.COLUMN_NAME_VISIBLE, visible);
        values.put(PartnersCategoryModel.COLUMN_NAME_SORT, sort);
        values.put(PartnersCategoryModel.COLUMN_NAME_LEVEL, level);

        Database.getInstance().getDatabase().insertWithOnConflict(PartnersCategoryModel.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return PartnersCategoryModel.get(id);
    }

    /**
     * Stores a model parsed from JSON. Each string field passes through JSONParser.parseItem
     * before it is written, and the same parsed id is used for the closing get, so the lookup
     * matches the stored key.
     */
    public static PartnersCategoryModel create(PartnersCategoryModel partnersCategoryModel) {

        final ContentValues values = new ContentValues();
        values.put(PartnersCategoryModel.COLUMN_NAME_ID, JSONParser.parseItem(partnersCategoryModel.getId()));
        values.put(PartnersCategoryModel.COLUMN_NAME_MODULE_ID, JSONParser.parseItem(partnersCategoryModel.getModuleId()));
        values.put(PartnersCategoryModel.COLUMN_NAME_NAME, JSONParser.parseItem(partnersCategoryModel.getName()));
        // An empty parsed color is replaced by the default "#8d9697". compare and update apply the
        // same substitution, so an unchanged empty color never counts as a difference.
        values.put(PartnersCategoryModel.COLUMN_NAME_COLOR, JSONParser.parseItem(partnersCategoryModel.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(partnersCategoryModel.getColor()));
        values.put(PartnersCategoryModel.COLUMN_NAME_LEVEL, partnersCategoryModel.getLevel());
        values.put(PartnersCategoryModel.COLUMN_NAME_SORT, partnersCategoryModel.getSort());
        // Rows stored this way always start visible, and the argument's visible field is ignored.
        values.put(PartnersCategoryModel.COLUMN_NAME_VISIBLE, 1);

        Database.getInstance().getDatabase().insertWithOnConflict(PartnersCategoryModel.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return PartnersCategoryModel.get(JSONParser.parseItem(partnersCategoryModel.getId()));
    }

    /**
     * Deletes the row whose _id equals id and returns true only if a row was removed, so an
     * unknown id gives false. String.valueOf turns a null id into the text "null" instead of
     * passing null as the bound value.
     */
    public static Boolean delete(String id) {
        int rowsAffected = Database.getInstance().getDatabase().delete(
                PartnersCategoryModel.TABLE_NAME,
                PartnersCategoryModel.COLUMN_NAME_ID + " = ?" /* WHERE */,
                new String[] {String.valueOf(id)} /* VALUES*/);

        return rowsAffected > 0;
    }

    /**
     * Deletes every row whose _id appears in the comma-separated ids list, binding each id to its
     * own ? placeholder. For "a,'b,c'" the splitter yields ["a","b,c"] and the clause becomes _id
     * IN (?,?). The method returns true if at least one of those rows existed.
     */
    public static Boolean clear(String ids) {
        String[] idValues = splitIdList(ids);
        StringBuilder placeholders = new StringBuilder();
        // Emits exactly one ? per split value, comma-separated, so the number of placeholders
        // always equals the length of idValues bound below.
        for (int i = 0; i < idValues.length; i++) {
            if (i > 0) placeholders.append(",");
            placeholders.append("?");
        }
        int rowsAffected = Database.getInstance().getDatabase().delete(
                PartnersCategoryModel.TABLE_NAME,
                PartnersCategoryModel.COLUMN_NAME_ID + " IN (" + placeholders + ")" /* WHERE */,
                idValues /* VALUES*/);

        return rowsAffected > 0;
    }

    /**
     * Splits a comma-separated id list while honouring single quotes. A comma inside quotes stays
     * in the value, a doubled quote inside quotes stands for one quote character, and whitespace
     * outside quotes is dropped. For "a, 'b,c', 'd''e'" it returns ["a","b,c","d'e"], and for "x
     * y" it returns ["xy"]. A null or empty string gives an empty array.
     */
    private static String[] splitIdList(String ids) {
        List<String> values = new ArrayList<>();
        if (ids == null) return new String[0];
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean hasToken = false;
        for (int i = 0; i < ids.length(); i++) {
            char c = ids.charAt(i);
            // A quote either opens or closes a quoted run. When the quote is doubled inside a run,
            // one copy is kept and the extra i++ skips its partner.
            if (c == '\'') {
                if (quoted && i + 1 < ids.length() && ids.charAt(i + 1) == '\'') {
                    current.append(c);
                    i++;
                } else {
                    quoted = !quoted;
                    // Opening or closing quotes marks a token even if no characters follow, so
                    // "''" yields one empty string instead of no values.
                    hasToken = true;
                }
            } else if (!quoted && c == ',') {
                values.add(current.toString());
                current.setLength(0);
                hasToken = false;
            } else if (quoted || !Character.isWhitespace(c)) {
                current.append(c);
                hasToken = true;
            }
        }
        // Adds the final value if it has content or if any comma was seen. So "a," ends with an
        // empty value, giving ["a",""], while "" or an all-whitespace string gives no values.
        if (hasToken || !values.isEmpty()) values.add(current.toString());
        return values.toArray(new String[0]);
    }

    /**
     * Reports whether a parsed model carries the same module id, name, color, level and sort as
     * this stored one. It parses the other model's strings through JSONParser.parseItem and
     * substitutes the default color for an empty parsed color, exactly as create does. The id and
     * the visible flag are not compared.
     */
    public boolean compare(PartnersCategoryModel partnersCategoryModel) {

        if(!this.moduleId.equals(JSONParser.parseItem(partnersCategoryModel.getModuleId()))) return false;
        if(!this.name.equals(JSONParser.parseItem(partnersCategoryModel.getName()))) return false;
        if(!this.color.equals(JSONParser.parseItem(partnersCategoryModel.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(partnersCategoryModel.getColor()))) return false;
        if(this.level != (partnersCategoryModel.getLevel())) return false;
        if(this.sort != (partnersCategoryModel.getSort())) return false;

        return true;
    }

    /**
     * Writes to this object's row only the columns whose parsed values differ from this object's
     * fields, using the same parsing and color default as create. It returns true when the row was
     * matched. The row is found by this.id, not the argument's id, and visible is never written.
     * If only sort changed, from 2 to 5, the UPDATE sets only sort = 5.
     */
    public Boolean update(PartnersCategoryModel partnersCategoryModel) {
        final ContentValues values = new ContentValues();
        if(!this.moduleId.equals(JSONParser.parseItem(partnersCategoryModel.getModuleId()))) {
            values.put(PartnersCategoryModel.COLUMN_NAME_MODULE_ID, JSONParser.parseItem(partnersCategoryModel.getModuleId()));
        }
        if(!this.name.equals(JSONParser.parseItem(partnersCategoryModel.getName()))) {
            values.put(PartnersCategoryModel.COLUMN_NAME_NAME, JSONParser.parseItem(partnersCategoryModel.getName()));
        }
        String newColor = JSONParser.parseItem(partnersCategoryModel.getColor()).equals("") ? "#8d9697" : JSONParser.parseItem(partnersCategoryModel.getColor());
        if(!this.color.equals(newColor)) {
            values.put(PartnersCategoryModel.COLUMN_NAME_COLOR, newColor);
        }
        if(this.level != (partnersCategoryModel.getLevel())) {
            values.put(PartnersCategoryModel.COLUMN_NAME_LEVEL, partnersCategoryModel.getLevel());
        }
        if(this.sort != (partnersCategoryModel.getSort())) {
            values.put(PartnersCategoryModel.COLUMN_NAME_SORT, partnersCategoryModel.getSort());
        }
        // The fields of this object are not changed here, so after a successful update the object
        // still holds the old values.
        int rowsAffected = Database.getInstance().getDatabase().update(
                PartnersCategoryModel.TABLE_NAME, values,
                PartnersCategoryModel.COLUMN_NAME_ID + " = ?" /* WHERE */,
                new String[] {String.valueOf(this.id)});

        return rowsAffected > 0;
    }

    /**
     * Writes every field except the id into the row with this object's _id. It never inserts and
     * returns false when no row has that id.
     */
    public Boolean save() {

        final ContentValues values = new ContentValues();
        values.put(PartnersCategoryModel.COLUMN_NAME_MODULE_ID, this.moduleId);
        values.put(PartnersCategoryModel.COLUMN_NAME_NAME, this.name);
        values.put(PartnersCategoryModel.COLUMN_NAME_COLOR, this.color);
        values.put(PartnersCategoryModel.COLUMN_NAME_VISIBLE, this.visible);
        values.put(PartnersCategoryModel.COLUMN_NAME_SORT, this.sort);
        values.put(PartnersCategoryModel.COLUMN_NAME_LEVEL, this.level);

        int rowsAffected = Database.getInstance().getDatabase().update(
                PartnersCategoryModel.TABLE_NAME, values,
                PartnersCategoryModel.COLUMN_NAME_ID + " = ?" /* WHERE */,
                new String[] {String.valueOf(this.id)});

        return rowsAffected > 0;
    }

    /**
     * Loads one category by _id, or returns null when no row matches. The loop keeps the last row
     * read, but because _id is the primary key at most one row can match. The cursor is closed
     * before returning.
     */
    public static PartnersCategoryModel get(String partnerId) {
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PartnersCategoryModel.TABLE_NAME + " where " + PartnersCategoryModel.COLUMN_NAME_ID  + " = ?", new String[] { partnerId });

        PartnersCategoryModel partnersCategoryModel = null;

        while(cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_COLOR));
            int level = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_LEVEL));
            int sort = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_SORT));
            // Any stored value other than 1, including 0, reads as hidden.
            boolean visible = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_VISIBLE)) == 1;
            partnersCategoryModel = new PartnersCategoryModel(partnerId, moduleId, name, color, level, sort, visible);
        }
        cursor.close();
        return partnersCategoryModel;
    }

    /**
     * Reads every category in the table, across all modules, ordered by name ascending.
     */
    public static List<PartnersCategoryModel> getAll() {
        List<PartnersCategoryModel> partnersCategoryModelList = new ArrayList<>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PartnersCategoryModel.TABLE_NAME + " ORDER BY " + PartnersCategoryModel.COLUMN_NAME_NAME + " ASC", null);

        while(cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_COLOR));
            int level = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_LEVEL));
            int sort = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_SORT));
            boolean visible = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_VISIBLE)) == 1;
            PartnersCategoryModel partnersCategoryModel = new PartnersCategoryModel(id, moduleId, name, color, level, sort, visible);
            partnersCategoryModelList.add(partnersCategoryModel);
        }
        cursor.close();
        return partnersCategoryModelList;
    }

    /**
     * Returns the same rows as getAll, keyed by _id for lookup. The HashMap does not keep the
     * query's name order.
     */
    public static HashMap<String, PartnersCategoryModel> getAllAsMap() {
        HashMap<String, PartnersCategoryModel> partnersCategoryModelHashMap = new HashMap<>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PartnersCategoryModel.TABLE_NAME + " ORDER BY " + PartnersCategoryModel.COLUMN_NAME_NAME + " ASC", null);

        while(cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_ID));
            String moduleId = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_COLOR));
            int level = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_LEVEL));
            int sort = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_SORT));
            boolean visible = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_VISIBLE)) == 1;
            PartnersCategoryModel partnersCategoryModel = new PartnersCategoryModel(id, moduleId, name, color, level, sort, visible);
            partnersCategoryModelHashMap.put(id, partnersCategoryModel);
        }
        cursor.close();
        return partnersCategoryModelHashMap;
    }

    /**
     * Returns the categories of one module at one level, ordered by sort and then name. The module
     * id and level in each result come from the arguments, which the WHERE clause guarantees to
     * match. The level is bound as its decimal text, so 2 becomes "2".
     */
    public static List<PartnersCategoryModel> getByLevel(String moduleId, int level) {
        List<PartnersCategoryModel> partnersCategoryModelList = new ArrayList<>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PartnersCategoryModel.TABLE_NAME
                + " where " + PartnersCategoryModel.COLUMN_NAME_MODULE_ID  + " = ? AND "
                + PartnersCategoryModel.COLUMN_NAME_LEVEL + " = ? order by "
                + PartnersCategoryModel.COLUMN_NAME_SORT + ", " + PartnersCategoryModel.COLUMN_NAME_NAME
                , new String[] { String.valueOf(moduleId), String.valueOf(level) });

        while(cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_COLOR));
            int sort = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_SORT));
            boolean visible = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_VISIBLE)) == 1;

            PartnersCategoryModel partnersCategoryModel = new PartnersCategoryModel(id, moduleId, name, color, level, sort, visible);
            partnersCategoryModelList.add(partnersCategoryModel);
        }
        cursor.close();
        return partnersCategoryModelList;
    }

    /**
     * Returns the categories of one module at one level, each mapped to its partners. The order is
     * category sort, category name, then partner sort and partner name. Because this is an inner
     * join, a category with no partners does not appear in the result.
     */
    public static LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> getByLevelWithPartners(String moduleId, int level) {
        // Every selected column gets an alias prefixed by its table, so the category and partner
        // columns that share names (_id, name, sort) stay distinct in the cursor. For example, the
        // category id is read as partners_category__id and the partner id as partner__id.
        String query = "SELECT " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_ID + " AS " + PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_ID + ", " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_SORT + " AS " + PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_SORT + ", " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_NAME + " AS " + PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_NAME + ", " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_COLOR + " AS " + PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_COLOR + ", " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_VISIBLE + " AS " + PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_VISIBLE + ", " +

                "partner._id AS partner__id, " +
                "partner.name AS partner_name, " +
                "partner.email AS partner_email, " +
                "partner.description AS partner_description, " +
                "partner.website AS partner_website, " +
                "partner.phone AS partner_phone, " +
                "partner.facebook_url AS partner_facebook_url, " +
                "partner.google_plus_url AS partner_google_plus_url, " +
                "partner.linkedin_url AS partner_linkedin_url, " +
                "partner.twitter_url AS partner_twitter_url, " +
                "partner.linstagram_url AS partner_linstagram_url, " +
                "partner.youtube_url AS partner_youtube_url, " +
                "partner.subname AS partner_subname, " +
                "partner.sort AS partner_sort, " +
                "partner.logo_thumb_url AS partner_logo_thumb_url, " +
                "partner.logo_url AS partner_logo_url " +

                "FROM " + PartnersCategoryModel.TABLE_NAME + " INNER JOIN partner ON " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_ID + " = partner.category_id " +
                "WHERE " + PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_MODULE_ID + " = ? AND " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_LEVEL + " = ? " +
                "ORDER BY " + PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_SORT + ", " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_NAME + ", " +
                "partner.sort, " +
                "partner.name";
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, new String[] {String.valueOf(moduleId), String.valueOf(level)});


        PartnersCategoryModel partnersCategoryModel = null;

        LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> partnersCategoryModelListHashMap = new LinkedHashMap<>();
        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_SORT));
            String color = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_COLOR));
            String partnerId = cursor.getString(cursor.getColumnIndex("partner__id"));
            String partnerName = cursor.getString(cursor.getColumnIndex("partner_name"));
            String email = cursor.getString(cursor.getColumnIndex("partner_email"));
            String description = cursor.getString(cursor.getColumnIndex("partner_description"));
            String phone = cursor.getString(cursor.getColumnIndex("partner_phone"));
            String website = cursor.getString(cursor.getColumnIndex("partner_website"));
            String facebook_url = cursor.getString(cursor.getColumnIndex("partner_facebook_url"));
            String google_plus_url = cursor.getString(cursor.getColumnIndex("partner_google_plus_url"));
            String linkedin_url = cursor.getString(cursor.getColumnIndex("partner_linkedin_url"));
            String twitter_url = cursor.getString(cursor.getColumnIndex("partner_twitter_url"));
            String linstagram_url = cursor.getString(cursor.getColumnIndex("partner_linstagram_url"));
            String youtube_url = cursor.getString(cursor.getColumnIndex("partner_youtube_url"));
            String subname = cursor.getString(cursor.getColumnIndex("partner_subname"));
            int partnerSort = cursor.getInt(cursor.getColumnIndex("partner_sort"));
            String logo_url = cursor.getString(cursor.getColumnIndex("partner_logo_url"));
            String logo_thumb_url = cursor.getString(cursor.getColumnIndex("partner_logo_thumb_url"));
            boolean visible = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_VISIBLE)) == 1;
            // A category object is built for every row, but only a row whose category id differs
            // from the previous row's becomes a new map key. The remaining rows of that run add
            // their partners to the list under the key already stored.
            PartnersCategoryModel partnersCategoryModelNew = new PartnersCategoryModel(id, moduleId, name, color, level, sort, visible);
            if (partnersCategoryModel == null || !partnersCategoryModel.getId().equals(partnersCategoryModelNew.getId())) {
                partnersCategoryModelListHashMap.put(partnersCategoryModelNew, new ArrayList<PartnerModel>());
                partnersCategoryModel = partnersCategoryModelNew;
            }
            // Each partner takes its category id and the category color from the joined row, and
            // its module id from the argument.
            PartnerModel partnerModel = new PartnerModel(partnerId, partnerName, email, description, phone, website, logo_url, logo_thumb_url, facebook_url, google_plus_url, linkedin_url, twitter_url, linstagram_url, youtube_url, moduleId, id, subname, partnerSort, color);
            // The lookup finds the list because partnersCategoryModel is the same instance used as
            // the key. This class does not override equals or hashCode, so a separately built
            // object with the same id would not match.
            partnersCategoryModelListHashMap.get(partnersCategoryModel).add(partnerModel);
        }
        cursor.close();

        return partnersCategoryModelListHashMap;
    }

    /**
     * Works like getByLevelWithPartners, but keeps only the partners whose ids are listed instead
     * of filtering by module. Each id in the comma-separated partnerIds string (a venue's
     * partners_ids) is bound to its own placeholder.
     */
    public static LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> getByLevelWithPartnersForIds(int level, String partnerIds) {
        // The split values are bound one per placeholder, so quoted ids containing commas stay
        // whole.
        String[] idValues = splitIdList(partnerIds);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < idValues.length; i++) {
            if (i > 0) placeholders.append(",");
            placeholders.append("?");
        }
        // The bound values are the ids in order followed by the level, which matches the
        // placeholder order in the WHERE clause. For "p1,p2" and level 2, the args are
        // ["p1","p2","2"] against IN ( ?,? ) AND level = ?.
        String[] args = Arrays.copyOf(idValues, idValues.length + 1);
        args[idValues.length] = String.valueOf(level);
        // Unlike getByLevelWithPartners, this query also selects partner.module_id and does not
        // select the category visible column.
        String query = "SELECT " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_ID + " AS " + PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_ID + ", " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_SORT + " AS " + PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_SORT + ", " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_NAME + " AS " + PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_NAME + ", " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_COLOR + " AS " + PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_COLOR + ", " +

                "partner._id AS partner__id, " +
                "partner.name AS partner_name, " +
                "partner.email AS partner_email, " +
                "partner.description AS partner_description, " +
                "partner.website AS partner_website, " +
                "partner.phone AS partner_phone, " +
                "partner.facebook_url AS partner_facebook_url, " +
                "partner.google_plus_url AS partner_google_plus_url, " +
                "partner.linkedin_url AS partner_linkedin_url, " +
                "partner.twitter_url AS partner_twitter_url, " +
                "partner.module_id AS partner_module_id, " +
                "partner.linstagram_url AS partner_linstagram_url, " +
                "partner.youtube_url AS partner_youtube_url, " +
                "partner.subname AS partner_subname, " +
                "partner.sort AS partner_sort, " +
                "partner.logo_thumb_url AS partner_logo_thumb_url, " +
                "partner.logo_url AS partner_logo_url " +

                "FROM " + PartnersCategoryModel.TABLE_NAME + " INNER JOIN partner ON " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_ID + " = partner.category_id " +
                "WHERE partner._id IN ( " + placeholders + " ) AND " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_LEVEL + " = ? " +
                "ORDER BY " + PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_SORT + ", " +
                PartnersCategoryModel.TABLE_NAME + "." + PartnersCategoryModel.COLUMN_NAME_NAME + ", " +
                "partner.sort, " +
                "partner.name";

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, args);
        PartnersCategoryModel partnersCategoryModel = null;

        LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> partnersCategoryModelListHashMap = new LinkedHashMap<>();
        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_NAME));
            String id = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_SORT));
            String color = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.TABLE_NAME + "_" + PartnersCategoryModel.COLUMN_NAME_COLOR));

            String partnerId = cursor.getString(cursor.getColumnIndex("partner__id"));
            String partnerName = cursor.getString(cursor.getColumnIndex("partner_name"));
            String email = cursor.getString(cursor.getColumnIndex("partner_email"));
            String description = cursor.getString(cursor.getColumnIndex("partner_description"));
            String phone = cursor.getString(cursor.getColumnIndex("partner_phone"));
            String website = cursor.getString(cursor.getColumnIndex("partner_website"));
            String facebook_url = cursor.getString(cursor.getColumnIndex("partner_facebook_url"));
            String google_plus_url = cursor.getString(cursor.getColumnIndex("partner_google_plus_url"));
            String linkedin_url = cursor.getString(cursor.getColumnIndex("partner_linkedin_url"));
            String twitter_url = cursor.getString(cursor.getColumnIndex("partner_twitter_url"));
            String linstagram_url = cursor.getString(cursor.getColumnIndex("partner_linstagram_url"));
            String youtube_url = cursor.getString(cursor.getColumnIndex("partner_youtube_url"));
            String subname = cursor.getString(cursor.getColumnIndex("partner_subname"));
            // The module id comes from the partner row and is given to both the partner and the
            // category object built from this row.
            String moduleId = cursor.getString(cursor.getColumnIndex("partner_module_id"));
            int partnerSort = cursor.getInt(cursor.getColumnIndex("partner_sort"));
            String logo_url = cursor.getString(cursor.getColumnIndex("partner_logo_url"));
            String logo_thumb_url = cursor.getString(cursor.getColumnIndex("partner_logo_thumb_url"));

            // Visible is always true here because the category visibility column is not part of
            // this query.
            PartnersCategoryModel partnersCategoryModelNew = new PartnersCategoryModel(id, moduleId, name, color, level, sort, true);
            // Consecutive rows with the same category id share one key instance, which the get
            // call below relies on to find the list.
            if (partnersCategoryModel == null || !partnersCategoryModel.getId().equals(partnersCategoryModelNew.getId())) {
                partnersCategoryModelListHashMap.put(partnersCategoryModelNew, new ArrayList<PartnerModel>());
                partnersCategoryModel = partnersCategoryModelNew;
            }
            PartnerModel partnerModel = new PartnerModel(partnerId, partnerName, email, description, phone, website, logo_url, logo_thumb_url, facebook_url, google_plus_url, linkedin_url, twitter_url, linstagram_url, youtube_url, moduleId, id, subname, partnerSort, color);
            partnersCategoryModelListHashMap.get(partnersCategoryModel).add(partnerModel);
        }
        cursor.close();

        return partnersCategoryModelListHashMap;
    }

    /**
     * Returns all categories of one module at every level, ordered by sort and then name. The
     * module id in each result comes from the argument.
     */
    public static List<PartnersCategoryModel> getByModuleId(String moduleId) {
        List<PartnersCategoryModel> partnersCategoryModelList = new ArrayList<>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PartnersCategoryModel.TABLE_NAME
                + " where " + PartnersCategoryModel.COLUMN_NAME_MODULE_ID  + " = ? ORDER BY " +
                PartnersCategoryModel.COLUMN_NAME_SORT + ", " +
                PartnersCategoryModel.COLUMN_NAME_NAME, new String[] { moduleId });

        while(cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_NAME));
            String color = cursor.getString(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_COLOR));
            int level = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_LEVEL));
            int sort = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_SORT));
            boolean visible = cursor.getInt(cursor.getColumnIndex(PartnersCategoryModel.COLUMN_NAME_VISIBLE)) == 1;

            PartnersCategoryModel partnersCategoryModel = new PartnersCategoryModel(id, moduleId, name, color, level, sort, visible);
            partnersCategoryModelList.add(partnersCategoryModel);
        }
        cursor.close();
        return partnersCategoryModelList;
    }

    /**
     * Sets visible to 1 or 0 on every category whose name equals typeName, across all modules and
     * levels. It returns the number of rows changed, which is 0 when no name matches.
     */
    public static int setVisibilityForType(String typeName, boolean visibility) {

        final ContentValues values = new ContentValues();
        values.put(PartnersCategoryModel.COLUMN_NAME_VISIBLE, visibility ? 1 : 0);

        int rowsAffected = Database.getInstance().getDatabase().update(
                PartnersCategoryModel.TABLE_NAME, values,
                PartnersCategoryModel.COLUMN_NAME_NAME + " = ?" /* WHERE */,
                new String[] {String.valueOf(typeName)});

        return rowsAffected;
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

    /**
     * Changing the id points later save and update calls at a different row, since both match on
     * this field.
     */
    public void setId(String id) {
        this.id = id;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only save writes this flag back to the table; update leaves the visible column untouched.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
