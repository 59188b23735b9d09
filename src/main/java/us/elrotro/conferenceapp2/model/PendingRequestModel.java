/*
 * Stores pending requests as rows of a SQLite table, each with a module id, an object id and type,
 * and a request kind that is DELETE (0) or INSERT (1). The static methods go through the shared
 * Database singleton: the create overloads insert a row and read it back with get, while get,
 * getByObjectId and getAll turn cursor rows into objects through the private constructor.
 * Instances only hold values; setters change memory alone until save writes them back to the row
 * matched by _id. Every method assumes the table built by SQL_CREATE_TABLE already exists.
 */
package us.elrotro.conferenceapp2.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

public class PendingRequestModel {

	/**
	 * The autoincrement primary key that get, delete and save use to address a single row.
	 */
	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_MODULE_ID = "module_id";
	public static final String COLUMN_NAME_OBJECT_TYPE = "object_type";
	public static final String COLUMN_NAME_OBJECT_ID = "object_id";
	public static final String COLUMN_NAME_TYPE = "type"; 
	
	/**
	 * Values stored in the type column to mark the kind of request.
	 */
	public static final int DELETE = 0;
	public static final int INSERT = 1;
	

	/**
	 * Name of the pending requests table.
	 */
	public static final String TABLE_NAME = "pending_request";


	/**
	 * AUTOINCREMENT gives each new row a higher _id than any used before, so ordering by _id
	 * follows insertion order. SQLite checks the module foreign key only when foreign key support
	 * is switched on for the connection.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_NAME_MODULE_ID + " TEXT,"
			+ COLUMN_NAME_OBJECT_TYPE + " TEXT," 
			+ COLUMN_NAME_OBJECT_ID + " TEXT,"
			+ COLUMN_NAME_TYPE + " INTEGER,"
			+ "FOREIGN KEY(" + COLUMN_NAME_MODULE_ID + ") REFERENCES module(_id)"
			+ ")";

	/**
	 * SQL query to drop the table.
	 */
	public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/* attributes */
	private Integer id;
	private String moduleId;
	private String objectType;
	private String objectId;
	private int type;
	
	
	
	//Private constructor.
	private PendingRequestModel(final Integer id, final String moduleId, String objectId,  final String objectType, int type){
		// The constructor takes objectId before objectType, which is not the order the fields are
		// declared in, and each caller passes its arguments in that order.
		this.objectId = objectId;
		this.id = id;
		this.moduleId = moduleId;
		this.objectType = objectType;
		this.type = type;

	}
	
	
	/**
	 * Creates a PendingRequestModel from the given values and stores it in
	 * the database.
	 * 
	 * @param moduleId
	 *            ID of the module the request belongs to
	 * @param objectId
	 *            ID of the affected object
	 * @param objectType
	 *            Type of the affected object
	 * @param type
	 *            Request type, DELETE or INSERT
	 */
	public static PendingRequestModel create( final String moduleId, String objectId, final String objectType, int type) {
		// _id is not put in the values, so SQLite always assigns a fresh one and CONFLICT_REPLACE
		// has no conflicting key to act on.
		final ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_MODULE_ID, moduleId);
		values.put(COLUMN_NAME_OBJECT_ID, objectId);
		values.put(COLUMN_NAME_OBJECT_TYPE, objectType);
		values.put(COLUMN_NAME_TYPE, type);

		// insertWithOnConflict returns the new row id as a long, or -1 on failure; the cast keeps
		// it as an int, and get(-1) then finds no row and returns null.
		final int id = (int) Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// The row is read back so the returned object carries the id SQLite generated.
		return PendingRequestModel.get(id);
	}
	
	
	
	/**
	 * Builds a new row from an existing model: each string field is first passed through
	 * JSONParser.parseItem, and the type is stored as it is.
	 */
	public static PendingRequestModel create( PendingRequestModel pr) {
		final ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(pr.getModuleId()));
		values.put(COLUMN_NAME_OBJECT_ID, JSONParser.parseItem(pr.getObjectId()));
		values.put(COLUMN_NAME_OBJECT_TYPE, JSONParser.parseItem(pr.getObjectType()));
		values.put(COLUMN_NAME_TYPE, pr.getType());

		Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// The returned row is looked up by pr's own id, not by the id this insert produced.
		return PendingRequestModel.get(pr.getId());
	}
	
	
	/**
	 * Returns true when at least one row matched. A null id becomes the string "null" through
	 * String.valueOf, which matches no integer _id, so the result is false.
	 */
	public static Boolean delete(final Integer id) {
		final String[] whereArgs = { String.valueOf(id) };
		return Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", whereArgs) > 0;
	}
	
	/**
	 * Only module id, object id and object type are written, and the row's type column keeps its
	 * stored value. Returns false when no row has this object's id, so nothing is updated.
	 */
	public Boolean save() {
		final ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_MODULE_ID, this.moduleId);
		values.put(COLUMN_NAME_OBJECT_ID, this.objectId);
		values.put(COLUMN_NAME_OBJECT_TYPE, this.objectType);
		final String[] whereArgs = { String.valueOf(this.id) };
		return Database.getInstance().getDatabase().update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", whereArgs) > 0;
	}
	
	/**
	 * _id is the primary key, so the loop runs at most once. The object keeps the id that was
	 * passed in rather than reading _id back, and the method returns null when no row matches.
	 */
	public static PendingRequestModel get(final Integer id) {
		PendingRequestModel message = null;
		final Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where _id = ?", new String[]{String.valueOf(id)});
		while (cursor.moveToNext()) {	
			String moduleId = cursor.getString(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_MODULE_ID));
			String objectId = cursor.getString(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_OBJECT_ID));
			String objectType = cursor.getString(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_OBJECT_TYPE));
			int type = cursor.getInt(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_TYPE));
			message = new PendingRequestModel(id, moduleId, objectId, objectType, type);
		}
		cursor.close();
		return message;
	}
	
	
	/**
	 * object_id is not unique and the query has no ORDER BY, so when several rows share an object
	 * id, each pass overwrites message and the last row the cursor yields wins. Returns null when
	 * no row matches.
	 */
	public static PendingRequestModel getByObjectId(final String objectId) {
		PendingRequestModel message = null;
		final Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where object_id = ?", new String[]{objectId});
		while (cursor.moveToNext()) {	
			String moduleId = cursor.getString(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_MODULE_ID));
			Integer id = cursor.getInt(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_ID));
			String objectType = cursor.getString(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_OBJECT_TYPE));
			int type = cursor.getInt(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_TYPE));
			message = new PendingRequestModel(id, moduleId, objectId, objectType, type);
		}
		cursor.close();
		return message;
	}

	/**
	 * Returns every row in ascending _id order, or an empty list when the table is empty.
	 */
	public static List<PendingRequestModel> getAll() {
		final List<PendingRequestModel> users = new ArrayList<PendingRequestModel>();

		final Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY _id ASC", null);
		Integer id ;
		String moduleId;
		String objectId;
		String objectType;
		int type;
		while (cursor.moveToNext()) {
			id = cursor.getInt(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_ID));
			moduleId = cursor.getString(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_MODULE_ID));
			objectId = cursor.getString(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_OBJECT_ID));
			objectType = cursor.getString(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_OBJECT_TYPE));
			type = cursor.getInt(cursor.getColumnIndex(PendingRequestModel.COLUMN_NAME_TYPE));
			users.add(new PendingRequestModel(id, moduleId, objectId, objectType, type));
		}

		cursor.close();
		return users;
	}


	
	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Changing the id changes which row a later save() updates.
	 */
	public void setId(Integer id) {
		this.id = id;
	}


	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}


	public String getModuleId() {
		return moduleId;
	}


	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}
	
	
	
	
	
	
	
	
}// End of PendingRequestModel class.
