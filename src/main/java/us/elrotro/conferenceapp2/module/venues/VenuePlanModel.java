/*
 * Maps venue plan records between Gson-annotated objects and the SQLite table venue_plan, which it
 * reaches through the Database singleton. Incoming objects are written with the create overloads.
 * These insert with CONFLICT_REPLACE and then read the row back through get, so the returned
 * object reflects what was stored. The readers rebuild instances column by column from a cursor
 * and close it before returning. Changes go back through update, which writes only the fields that
 * differ from a given object, or through save, which rewrites every column but _id from this
 * instance. The stored image hash, as text, is passed to FileUtils.getBitmapFromFile to load the
 * plan bitmap.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.utils.FileUtils;

/**
 * The Venue Plan model
 */
public class VenuePlanModel {

	//Database infos.
    public static final String TABLE_NAME = "venue_plan";
    public static final String TABLE_NAME_PREFIX = "venue_plan_";
    public static final String TABLE_NAME_RECALL = "venue_plan.";
    /**
     * _id is created as TEXT PRIMARY KEY, so at most one row exists per id; the create methods
     * rely on this to replace a record rather than duplicate it.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_PLAN_URL = "plan_url";
    /**
     * image_hash is stored as an INTEGER holding a Java String hash code, so it can be negative.
     */
    public static final String COLUMN_NAME_IMAGE_HASH = "image_hash";
    /**
     * In the CREATE statement below, module_id is declared as a foreign key to module(_id).
     */
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_VENUE_ID = "venue_id";
	/**
	 * The readers that filter by module or by venue order their rows by sort and then by name.
	 */
	public static final String COLUMN_NAME_SORT = "sort";

    //Creates the table in the DB.
	public static final String SQL_CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ " ("
					+ COLUMN_NAME_ID
					+ " TEXT PRIMARY KEY,"
					+ COLUMN_NAME_MODULE_ID
					+ " TEXT,"
					+ COLUMN_NAME_PLAN_URL
					+ " TEXT,"
					+ COLUMN_NAME_VENUE_ID
					+ " TEXT,"
					+ COLUMN_NAME_IMAGE_HASH
					+ " INTEGER,"
					+ COLUMN_NAME_SORT
					+ " INTEGER,"
					+ COLUMN_NAME_NAME
					+ " TEXT,"
					+ "FOREIGN KEY(" + COLUMN_NAME_MODULE_ID + ") REFERENCES module(_id)"
					+ ")";
	//Deletes the table from DB.
	public static final String SQL_DELETE_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAME;

	//Model atrributes.
	@Expose
    @SerializedName("id")
    private String id;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("plan_url")
	private String planUrl;
	/**
	 * The JSON key component_id fills moduleId, which is stored in the module_id column.
	 */
	@Expose
	@SerializedName("component_id")
    private String moduleId;
	@Expose
	@SerializedName("venue_id")
    private String venueId;
    /**
     * As a primitive int, sort is 0 when it is not set; rows with equal sort then fall back to
     * ordering by name.
     */
    @Expose
	@SerializedName("sort")
	private int sort;
    /**
     * imageHash carries no Gson annotations. In this class it comes from the database row, from
     * the constructor, or from the plan URL's hash code computed in create and update.
     */
    private int imageHash;

    /**
     * The constructor only assigns fields; nothing is read from or written to the database.
     */
    public VenuePlanModel(String id, String moduleId, String name,
                          String venueId, String planUrl, int imageHash, int sort){
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.planUrl = planUrl;
        this.imageHash = imageHash;
        this.venueId = venueId;
        this.sort = sort;
    }

    /**
     * The create method for the Venue Plan model.
     * The parameters are the model's attributes.
     * @param id
     * @param moduleId
     * @param name
     * @param venueId
     * @param planUrl
     * @param imageHash
     * @param sort
     * @return VenuePlanModel
     */
    public static VenuePlanModel create(String id, String moduleId, String name,
                                        String venueId, String planUrl,
                                        int imageHash, int sort){
        // Every value is written exactly as passed, including imageHash, which this overload does
        // not derive from planUrl.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_PLAN_URL, planUrl);
        values.put(COLUMN_NAME_IMAGE_HASH, imageHash);
        values.put(COLUMN_NAME_VENUE_ID, venueId);
	    values.put(COLUMN_NAME_SORT, sort);

        // CONFLICT_REPLACE makes SQLite delete any existing row with the same _id before
        // inserting, so calling create again with the same id overwrites the whole record instead
        // of failing.
        Database.getInstance().getDatabase()
                .insertWithOnConflict(
                        TABLE_NAME,
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE);

        // The result is read back from the table; get returns null if no row with that id is
        // found.
        return get(id);
    }

	/**
	 * The create method for the Venue Plan model.
	 * The parameter is the object.
	 * @param venuePlan
	 * @return VenuePlanModel
	 */
	public static VenuePlanModel create(VenuePlanModel venuePlan){
		// Each string field is passed through JSONParser.parseItem before it is stored. The same
		// parsed id is used again for the read-back, so the lookup key matches the stored key.
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID,
				JSONParser.parseItem(venuePlan.getId()));
		values.put(COLUMN_NAME_MODULE_ID,
				JSONParser.parseItem(venuePlan.getModuleId()));
		values.put(COLUMN_NAME_NAME,
				JSONParser.parseItem(venuePlan.getName()));
		values.put(COLUMN_NAME_PLAN_URL,
				JSONParser.parseItem(venuePlan.getPlanUrl()));
		values.put(COLUMN_NAME_VENUE_ID,
				JSONParser.parseItem(venuePlan.getVenueId()));
		// The image hash is derived here from the parsed plan URL rather than taken from the
		// object. A URL string s is stored as s.hashCode(), so two plans with the same URL share
		// one image hash and a changed URL gives a new one.
		values.put(COLUMN_NAME_IMAGE_HASH,
				JSONParser.parseItem(venuePlan.getPlanUrl()).hashCode());
		values.put(COLUMN_NAME_SORT, venuePlan.getSort());

		Database.getInstance().getDatabase()
				.insertWithOnConflict(
						TABLE_NAME,
						null,
						values,
						SQLiteDatabase.CONFLICT_REPLACE);

		return get(JSONParser.parseItem(venuePlan.getId()));
	}

	/**
	 * This method deletes an object from the DB by its id.
	 * @param id
	 * @return Boolean
	 */
	public static Boolean delete(String id){
		// The id is bound as a parameter rather than pasted into the SQL. String.valueOf turns a
		// null id into the text "null", which matches only a row stored under that literal id.
		String selection = COLUMN_NAME_ID + " = ?";
		String [] selectionArgs = { String.valueOf(id) };

		int count = Database.getInstance().getDatabase().delete(TABLE_NAME,
				selection, selectionArgs);
		// Returns true when at least one row was removed and false when no row had that id.
		return (count > 0);
	}

	/**
	 * This method deletes a list of objects from the DB by their ids.
	 * @param ids
	 * @return Boolean
	 */
	public static Boolean clear(String ids){
		// ids is inserted into the SQL text as-is, so it must already be a comma-separated list of
		// SQL literals. For text ids that means quoted values, such as 'a','b', which removes both
		// of those rows.
		String selection = COLUMN_NAME_ID + " IN (" + ids + ")";

		int count = Database.getInstance().getDatabase().delete(TABLE_NAME,
				selection, null);
		// Returns true when any of the listed rows existed and was deleted.
		return (count > 0);
	}

	/**
	 * This method compares the moduleId, name, planUrl, venueId and sort.
	 * @param venuePlan
	 * @return Boolean
	 */
	public boolean compare(VenuePlanModel venuePlan){
		// Each field is compared against the parsed value from the other object, in the same order
		// update checks them, and the first mismatch returns false. id and imageHash are not
		// compared, so two plans with different ids but equal contents count as equal.
		if (!moduleId.equals(JSONParser.parseItem(venuePlan.getModuleId()))){
			return false;
		}
		if (!name.equals(JSONParser.parseItem(venuePlan.getName()))){
			return false;
		}
		if (!planUrl.equals(JSONParser.parseItem(venuePlan.getPlanUrl()))){
			return false;
		}
		if (!venueId.equals(JSONParser.parseItem(venuePlan.getVenueId()))){
			return false;
		}
		// sort is a primitive, so it is compared by value without parsing.
		return sort == venuePlan.getSort();
	}

	/**
	 * This method update an object
	 * @param venuePlan
	 * @return Boolean
	 */
	public Boolean update(VenuePlanModel venuePlan){
		// Only fields whose parsed incoming value differs from this object's field are put into
		// values, so unchanged columns are left as they are in the row.
		ContentValues values = new ContentValues();
		if (!moduleId.equals(JSONParser.parseItem(venuePlan.getModuleId()))){
			values.put(COLUMN_NAME_MODULE_ID,
					JSONParser.parseItem(venuePlan.getModuleId()));
		}
		if (!name.equals(JSONParser.parseItem(venuePlan.getName()))){
			values.put(COLUMN_NAME_NAME,
					JSONParser.parseItem(venuePlan.getName()));
		}
		if (!planUrl.equals(JSONParser.parseItem(venuePlan.getPlanUrl()))){
			values.put(COLUMN_NAME_PLAN_URL,
					JSONParser.parseItem(venuePlan.getPlanUrl()));
			// When the plan URL changes, image_hash is recomputed from the new URL's hash code in
			// the same write, so the two columns stay in step.
			values.put(COLUMN_NAME_IMAGE_HASH,
					JSONParser.parseItem(venuePlan.getPlanUrl()).hashCode());
		}
		if (!venueId.equals(JSONParser.parseItem(venuePlan.getVenueId()))){
			values.put(COLUMN_NAME_VENUE_ID,
					JSONParser.parseItem(venuePlan.getVenueId()));
		}

		if (sort != venuePlan.getSort()){
			values.put(COLUMN_NAME_SORT, venuePlan.getSort());
		}
		String selection = COLUMN_NAME_ID + " = ?";
		// The row is matched by this object's id, not by the argument's id. The fields of this
		// instance are not changed, so callers that keep using it still see the old values.
		String[] selectionArgs = { String.valueOf(id) };

		int count = Database.getInstance().getDatabase().update(TABLE_NAME, values, selection,
				selectionArgs);
		// Returns true when a row with this id exists and was updated.
		return (count > 0);
	}

    /**
     * This method saves the changes made to an object
     * @return Boolean
     */
	public Boolean save(){
		// All columns except _id are rewritten from the current fields. imageHash is written as
		// held and is not recomputed from planUrl here, so after setPlanUrl the stored hash
		// changes only through setImageHash.
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_MODULE_ID, moduleId);
		values.put(COLUMN_NAME_NAME, name);
		values.put(COLUMN_NAME_PLAN_URL, planUrl);
		values.put(COLUMN_NAME_IMAGE_HASH, imageHash);
        values.put(COLUMN_NAME_VENUE_ID, venueId);
		values.put(COLUMN_NAME_SORT, sort);

		String selection = COLUMN_NAME_ID + " = ?";
		String[] selectionArgs = { String.valueOf(id) };

		int count = Database.getInstance().getDatabase().update(TABLE_NAME, values, selection,
				selectionArgs);
		// Returns false if no row has this id, because save only updates and never inserts.
		return (count > 0);

	}

    /**
     * This method returns a VenuePlanModel object by its id.
     * @param id
     * @return VenuePlanModel
     */
    public static VenuePlanModel get(String id){
        // The id is bound as a query argument rather than concatenated into the SQL.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?";

        Cursor cursor = Database.getInstance().getDatabase()
                .rawQuery(selectQuery, new String[]{id});

        VenuePlanModel venuePlan = null;

        // Because _id is the primary key, the loop runs at most once. When no row matches,
        // venuePlan stays null and null is returned.
        while (cursor.moveToNext()) {

            String moduleId = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_NAME));

            String planUrl = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_PLAN_URL));
            String venueId = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_VENUE_ID));
            int imageHash = cursor.getInt(
                    cursor.getColumnIndex(COLUMN_NAME_IMAGE_HASH));
	        int sort = cursor.getInt(
			        cursor.getColumnIndex(COLUMN_NAME_SORT));

            // The id passed in, not a value read from the row, is used for the new object.
            venuePlan = new VenuePlanModel(id, moduleId, name, venueId, planUrl, imageHash, sort);
        }
        // The cursor is closed before returning, so the caller is left with no open cursor.
        cursor.close();

        return venuePlan;
    }

	/**
	 * This Method returns a list (ArrayList) with all the objects in DB.
	 * @return List<VenuePlanModel>
	 */
	public static List<VenuePlanModel> getAll(){
		List<VenuePlanModel> listOfObjects = new ArrayList<>();

		// Rows are sorted by _id, a text column, so ids compare as strings: "10" comes before "9".
		String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_ID;

		Cursor cursor = Database.getInstance().getDatabase().rawQuery(selectQuery, null);

		while (cursor.moveToNext()) {

			String name = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_NAME));
			String planUrl = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_PLAN_URL));
            String id = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_ID));
			String moduleId = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String venueId = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_VENUE_ID));
			int imageHash = cursor.getInt(
					cursor.getColumnIndex(COLUMN_NAME_IMAGE_HASH));
			int sort = cursor.getInt(
					cursor.getColumnIndex(COLUMN_NAME_SORT));

			VenuePlanModel venuePlan = new VenuePlanModel(id, moduleId,
					name, venueId, planUrl, imageHash, sort);
			// The list is empty, not null, when the table has no rows.
			listOfObjects.add(venuePlan);
		}
		cursor.close();

		return listOfObjects;
	}

	/**
	 * This Method returns a Map (HashMap) with all the objects in DB.
	 * @return Map<String, VenuePlanModel>
	 */
	public static HashMap<String, VenuePlanModel> getAllAsMap(){
		HashMap<String, VenuePlanModel> listOfObjects = new HashMap<>();

		// The ORDER BY has no effect on the result, since HashMap does not keep insertion order.
		String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_ID;

		Cursor cursor = Database.getInstance().getDatabase().rawQuery(selectQuery, null);

		while (cursor.moveToNext()) {

			String name = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_NAME));
			String planUrl = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_PLAN_URL));
            String id = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_ID));
			String moduleId = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String venueId = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_VENUE_ID));
			int imageHash = cursor.getInt(
					cursor.getColumnIndex(COLUMN_NAME_IMAGE_HASH));
			int sort = cursor.getInt(
					cursor.getColumnIndex(COLUMN_NAME_SORT));

			VenuePlanModel venuePlan = new VenuePlanModel(id, moduleId,
					name, venueId, planUrl, imageHash, sort);
			// Keys are _id values, which are unique as the primary key, so no entry overwrites
			// another.
			listOfObjects.put(id, venuePlan);
		}
		cursor.close();

		return listOfObjects;
	}

	/**
	 * This method returns a list (ArrayList) of all the Venue Plans in DB that belong to the given module
	 * @param moduleId
	 * @return List<VenuePlanModel>
	 */
	public static List<VenuePlanModel> getByModuleId(String moduleId){
		List<VenuePlanModel> listOfObjects = new ArrayList<>();

		// Plans of one module are ordered by sort and then by name, so two plans with sort 0 are
		// ordered by their names.
		String selectQuery = "SELECT * FROM " + TABLE_NAME + " where " +
				COLUMN_NAME_MODULE_ID + "= ? ORDER BY " + COLUMN_NAME_SORT + ", " + COLUMN_NAME_NAME;

		Cursor cursor = Database.getInstance().getDatabase().rawQuery(selectQuery, new String []{
				moduleId});

		while (cursor.moveToNext()) {

			String name = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_NAME));
			String planUrl = cursor.getString(
					cursor.getColumnIndex(COLUMN_NAME_PLAN_URL));
            String id = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_ID));
            String venueId = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_VENUE_ID));
			int imageHash = cursor.getInt(
					cursor.getColumnIndex(COLUMN_NAME_IMAGE_HASH));
			int sort = cursor.getInt(
					cursor.getColumnIndex(COLUMN_NAME_SORT));

			// The moduleId argument is reused for every row instead of reading module_id, since
			// the WHERE clause makes them equal.
			VenuePlanModel venuePlan = new VenuePlanModel(id, moduleId,
					name, venueId, planUrl, imageHash, sort);
			listOfObjects.add(venuePlan);
		}
		cursor.close();

		return listOfObjects;
	}

	/**
	 * Gets all plans with specified venue_id
	 * @param venueId
	 * @return List<VenuePlanModel>
	 */
    public static List<VenuePlanModel> getAllForVenue(String venueId){
        List<VenuePlanModel> listOfObjects = new ArrayList<>();

        // The ordering is the same as in getByModuleId, but rows are filtered only by venue_id, so
        // the result is not limited to one module.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " where " +
                COLUMN_NAME_VENUE_ID + "= ? ORDER BY " + COLUMN_NAME_SORT + ", " + COLUMN_NAME_NAME;

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(selectQuery, new String[]{
                venueId});

        while (cursor.moveToNext()) {

            String name = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_NAME));
            String planUrl = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_PLAN_URL));
            String moduleId = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));

            String id = cursor.getString(
                    cursor.getColumnIndex(COLUMN_NAME_ID));
            int imageHash = cursor.getInt(
                    cursor.getColumnIndex(COLUMN_NAME_IMAGE_HASH));
            int sort = cursor.getInt(
                    cursor.getColumnIndex(COLUMN_NAME_SORT));

            // As in getByModuleId, the filter argument venueId is reused for every row.
            VenuePlanModel venuePlan = new VenuePlanModel(id, moduleId,
                    name, venueId, planUrl, imageHash, sort);
            listOfObjects.add(venuePlan);
        }
        cursor.close();

        return listOfObjects;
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

	public String getPlanUrl() {
		return planUrl;
	}

	public void setPlanUrl(String planUrl) {
		this.planUrl = planUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Bitmap getImage() {
		// The stored hash as decimal text (for example -12345 becomes "-12345") is passed to
		// FileUtils.getBitmapFromFile with the fixed arguments 1 and 32; no database access
		// happens here.
		return FileUtils.getBitmapFromFile(String.valueOf(imageHash), 1, 32);
	}

	public int getImageHash() {
		return imageHash;
	}

	public void setImageHash(int imageHash) {
		this.imageHash = imageHash;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
