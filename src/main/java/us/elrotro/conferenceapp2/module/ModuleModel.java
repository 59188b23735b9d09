/*
 * Stores modules as rows of the module table, keyed by a text id, and maps them to and from
 * ModuleModel objects. Static methods fetch the database through Database on each call and insert,
 * read, delete or bulk-delete rows. Instance methods write an object's changed fields back to the
 * row with the object's id. Setters change only the object, so nothing is stored until save or
 * update runs, and objects already read do not see later changes to the table.
 */
package us.elrotro.conferenceapp2.module;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

public class ModuleModel {
	public static final String TABLE_NAME = "module",
	COLUMN_NAME_ID = "_id",
	COLUMN_NAME_NAME = "name",
	COLUMN_NAME_TYPE = "type";
	
    /**
     * The id column is the primary key, so there is at most one row per id; create and get rely on
     * this.
     */
    public static final String SQL_CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
        COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
        COLUMN_NAME_NAME + " TEXT," +
        COLUMN_NAME_TYPE + " TEXT" +
        ")";
    
    public static final String SQL_DELETE_TABLE =
        "DROP TABLE IF EXISTS " + TABLE_NAME;
    
	/**
	 * Inserts the row or, through CONFLICT_REPLACE, overwrites the row with the same id, then
	 * reads it back so the returned object reflects what was stored.
	 */
	public static ModuleModel create(String id, String name, String type) {
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, id);
		values.put(COLUMN_NAME_NAME, name);
		values.put(COLUMN_NAME_TYPE, type);
			
		SQLiteDatabase db = Database.getInstance().getDatabase();
		db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		
        return get(id);
	}

    /**
     * Returns true only when a row with this id was removed; an unknown id gives false.
     */
    public static Boolean delete(String id) {
        String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };
        
		SQLiteDatabase db = Database.getInstance().getDatabase();
        int deletedRecords = db.delete(TABLE_NAME, selection, selectionArgs);
        return deletedRecords > 0;
    }
    
	/**
	 * Writes only the name column to the row with this object's id, so a changed type is not
	 * stored here. Returns false when no row has that id.
	 */
	public Boolean save() {
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_NAME, name);
		
		String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };
        
		SQLiteDatabase db = Database.getInstance().getDatabase();
        int updatedRecords = db.update(TABLE_NAME, values, selection, selectionArgs);
        return updatedRecords > 0;
	}
	
	/**
	 * Returns null when no row matches; otherwise builds the object from the row, passing the
	 * requested id through unchanged.
	 */
	public static ModuleModel get(String id) {

		String query = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?";
		
		SQLiteDatabase db = Database.getInstance().getDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { id });
		 
		ModuleModel module = null;
		 
		while (cursor.moveToNext()) {
			 
			String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
			String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
			
			module = new ModuleModel(id, name, type);
		};
		 
		cursor.close();
		 
		return module;
	}
	
	/**
	 * Compares this object's name and type with those of changingModel and writes only the columns
	 * that differ to this object's row, leaving this object's own fields as they were. For
	 * example, the same name with a new type stores just the type.
	 */
	public Boolean update(ModuleModel changingModel) {
		
		ContentValues values = new ContentValues();
		
		if(!name.equals(changingModel.getName())) {
			values.put(COLUMN_NAME_NAME, changingModel.getName());
		}
		
		if(!type.equals(changingModel.getType())) {
			values.put(COLUMN_NAME_TYPE, changingModel.getType());
		}
		
		// Nothing differs, so the database is not touched and false is returned.
		if (values.size() == 0) {
			return false;
		}
		
		String selection = COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };
        
		SQLiteDatabase db = Database.getInstance().getDatabase();
        int updatedRecords = db.update(TABLE_NAME, values, selection, selectionArgs);
        return updatedRecords > 0;
	}
	
	/**
	 * Several modules may share a type. The loop overwrites module on each row, so the last row
	 * read wins, and without ORDER BY SQLite decides which row that is. Returns null when none
	 * match.
	 */
	public static ModuleModel getByType(String type) {
		String query = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + " = ?";
		
		SQLiteDatabase db = Database.getInstance().getDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { type });
		 
		ModuleModel module = null;
		 
		while (cursor.moveToNext()) {
			 
			String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
			String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
			
			module = new ModuleModel(id, name, type);
		};
		 
		cursor.close();
		 
		return module;
	}
	
	public static List<ModuleModel> getAll() {
		
		List<ModuleModel> modules = new ArrayList<ModuleModel>();

		String query = "SELECT * FROM " + TABLE_NAME;
		
		SQLiteDatabase db = Database.getInstance().getDatabase();
		Cursor cursor = db.rawQuery(query, null);
		 
		while (cursor.moveToNext()) {
			 
			String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
			String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
			String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
			
			ModuleModel module = new ModuleModel(id, name, type);
			modules.add(module);
		};
		 
		cursor.close();
		 
		return modules;
	}
	
	/**
	 * Keys are ids, which the primary key makes unique, so no entry overwrites another.
	 */
	public static HashMap<String, ModuleModel> getAllAsMap() {
		
		HashMap<String, ModuleModel> modules = new HashMap<String, ModuleModel>();

		String query = "SELECT * FROM " + TABLE_NAME;
		
		SQLiteDatabase db = Database.getInstance().getDatabase();
		Cursor cursor = db.rawQuery(query, null);
		 
		while (cursor.moveToNext()) {
			 
			String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
			String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
			String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
			
			ModuleModel module = new ModuleModel(id, name, type);
			
			modules.put(id, module);
		};
		 
		cursor.close();
		 
		return modules;
	}
	
	/**
	 * Deletes every row whose id appears in the list, binding each id to its own ? placeholder.
	 * For a,b the selection becomes _id IN (?,?) with the arguments a and b. Returns true when at
	 * least one row was removed.
	 */
	public static Boolean clear(String values) {
		String[] ids = splitIdList(values);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		String selection = COLUMN_NAME_ID + " IN (" + placeholders + ")";
		
		SQLiteDatabase db = Database.getInstance().getDatabase();
        int deletedRecords = db.delete(TABLE_NAME, selection, ids);
        return deletedRecords > 0;
	}
	
	/**
	 * Parses a comma-separated id list in which ids may be wrapped in single or double quotes, and
	 * a doubled quote inside stands for one literal quote. Null gives an empty array. For example,
	 * a, 'b''c' ,"d" gives a, b'c and d.
	 */
	private static String[] splitIdList(String values) {
		List<String> ids = new ArrayList<String>();
		if (values == null) {
			return new String[0];
		}
		int i = 0;
		int n = values.length();
		while (i < n) {
			char c = values.charAt(i);
			// Commas and whitespace between ids are skipped, so empty entries such as a,,b add
			// nothing.
			if (c == ',' || Character.isWhitespace(c)) {
				i++;
				continue;
			}
			StringBuilder sb = new StringBuilder();
			if (c == '\'' || c == '"') {
				i++;
				while (i < n) {
					char d = values.charAt(i++);
					if (d == c) {
						// A second quote right after the first is an escaped quote; any other
						// closing quote ends the id, and an unclosed quote takes the rest of the
						// string.
						if (i < n && values.charAt(i) == c) {
							sb.append(c);
							i++;
						} else {
							break;
						}
					} else {
						sb.append(d);
					}
				}
				ids.add(sb.toString());
			} else {
				// An unquoted id runs to the next comma, so inner spaces stay, as in a b; only its
				// ends are trimmed.
				while (i < n && values.charAt(i) != ',') {
					sb.append(values.charAt(i++));
				}
				ids.add(sb.toString().trim());
			}
		}
		return ids.toArray(new String[ids.size()]);
	}
	
	private String id;
	private String name;
	private String type;
	
	public ModuleModel(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}
	
	public String getName(){
		return name;
	}
	
	public String getType(){
		return type;
	}
	
    public void setType(String type)
    {
        this.type = type;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getId() {
    	return id;
    }
    
    /**
     * Changing the id makes save and update target a different row.
     */
    public void setId(String id) {
    	this.id = id;
    }
}
