/*
 * Stores photo overlay records (id, url and ratio) in the photo_overlay SQLite table of the shared
 * Database instance, and turns rows back into PhotoOverlayModel objects. Static methods insert,
 * look up, list and delete rows, reading each cursor column by its name. The instance methods
 * update and compare check a loaded record against another model, after passing that model's id
 * and url through JSONParser.parseItem. The Gson names and the table columns use the same
 * constants, so one field name serves both JSON and SQL. The queries assume SQL_CREATE_TABLE has
 * already run.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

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

public class PhotoOverlayModel  {
	@SerializedName(PhotoOverlayModel.COLUMN_NAME_ID)
	@Expose
	private String id;

	@SerializedName(PhotoOverlayModel.COLUMN_NAME_URL)
	@Expose
	private String url;

	/**
	 * Ratio is a float, and update and compare test it with exact equality, so values differing
	 * only by rounding count as different.
	 */
	@SerializedName(PhotoOverlayModel.COLUMN_NAME_RATIO)
	@Expose
	private float ratio;

	/**
	 * Private, so objects are built only by this class's static readers, which copy values
	 * straight from database rows.
	 */
	private PhotoOverlayModel(String id, String url, float ratio) {
		this.id = id;
		this.url = url;
		this.ratio = ratio;
	}


	/**
	 * CONFLICT_REPLACE swaps out any existing row with the same id instead of failing. The row is
	 * then read back through get, so the caller receives what was stored, or null if that read
	 * finds no row.
	 */
	public static PhotoOverlayModel create(String id, String url, float ratio) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, id);
        contentValues.put(COLUMN_NAME_URL, url);
        contentValues.put(COLUMN_NAME_RATIO, ratio);
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);
    }

    /**
     * With id as the primary key the loop sees at most one row; model stays null when nothing
     * matches. The cursor is closed before returning.
     */
    public static PhotoOverlayModel get(String myId) {
        PhotoOverlayModel model = null;
        Cursor allRows = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{myId});

        while(allRows.moveToNext()) {
            String url = allRows.getString(allRows.getColumnIndex(COLUMN_NAME_URL));
            float ratio = allRows.getFloat(allRows.getColumnIndex(COLUMN_NAME_RATIO));

            model = new PhotoOverlayModel(myId, url, ratio);
        }

        allRows.close();

        return model;
    }

	public static List<PhotoOverlayModel> getAll() {
        final List<PhotoOverlayModel> memberModels = new ArrayList<>();
        Cursor allRows = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (allRows.moveToNext()) {
            String id = allRows.getString(allRows.getColumnIndex(COLUMN_NAME_ID));
	        String url = allRows.getString(allRows.getColumnIndex(COLUMN_NAME_URL));
	        float ratio = allRows.getFloat(allRows.getColumnIndex(COLUMN_NAME_RATIO));

	        PhotoOverlayModel memberModel = new PhotoOverlayModel(id, url, ratio);
            memberModels.add(memberModel);
        }

        allRows.close();

        return memberModels;
    }


    /**
     * Builds a partial update holding only the columns that differ from the other model. For
     * example, with equal id and url, a ratio of 1.5 against 1.0 puts just the ratio in the
     * update. If nothing differs it returns false without touching the database. The WHERE clause
     * uses this object's current id, so a differing id renames the row. This object's own fields
     * are left unchanged.
     */
    public boolean update(PhotoOverlayModel photoOverlayModel) {
        ContentValues contentValues = new ContentValues();

        if (!id.equals(JSONParser.parseItem(photoOverlayModel.getId()))) {
            contentValues.put(COLUMN_NAME_ID, JSONParser.parseItem(photoOverlayModel.getId()));
        }

        if (!url.equals(JSONParser.parseItem(photoOverlayModel.getUrl()))) {
	        contentValues.put(COLUMN_NAME_URL, JSONParser.parseItem(photoOverlayModel.getUrl()));
        }

        if (ratio != photoOverlayModel.getRatio()) {
	        contentValues.put(COLUMN_NAME_RATIO, photoOverlayModel.getRatio());
        }

        if (contentValues.size() == 0) {
            return false;
        }

        String[] args = new String[] {String.valueOf(id)};
        int i = Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, COLUMN_NAME_ID + " = ?", args);

        return i>0;
    }

    /**
     * Returns true when at least one row with that id was removed.
     */
    public static Boolean delete(String myId) {
        String[] args = new String[] {String.valueOf(myId)};
        int i = Database.getInstance().getDatabase().delete(TABLE_NAME,  COLUMN_NAME_ID + " = ?", args);

        return i>0;
    }

	/**
	 * Binds each id as its own placeholder; for example, "a,b" gives "id IN (?,?)" with args [a,
	 * b]. It returns true if any row was deleted.
	 */
	public static Boolean clear(String ids) {
        String[] args = splitIds(ids);
        StringBuilder placeholders = new StringBuilder();
        for (int p = 0; p < args.length; p++) {
            placeholders.append(p == 0 ? "?" : ",?");
        }
        String where = COLUMN_NAME_ID + " IN (" + placeholders + ")";

        int i = Database.getInstance().getDatabase().delete(TABLE_NAME,  where, args);

        return i>0;
    }

	/**
	 * Splits on commas, trims each part and drops empty parts, so "a,,b" gives [a, b].
	 */
	private static String[] splitIds(String ids) {
        List<String> values = new ArrayList<>();
        if (ids != null) {
            for (String part : ids.split(",")) {
                String value = part.trim();
                if (value.isEmpty()) {
                    continue;
                }
                char first = value.charAt(0);
                // A part wrapped in matching single or double quotes loses them, and doubled inner
                // quotes collapse to one; for example, 'b''c' becomes b'c.
                if (value.length() >= 2 && (first == '\'' || first == '"') && value.charAt(value.length() - 1) == first) {
                    String quote = String.valueOf(first);
                    value = value.substring(1, value.length() - 1).replace(quote + quote, quote);
                }
                values.add(value);
            }
        }
        return values.toArray(new String[0]);
    }


	/**
	 * Matches the update rules, so compare returning true means update would find no column to
	 * change.
	 */
	public boolean compare(PhotoOverlayModel photoOverlayModel) {
		if (!id.equals(JSONParser.parseItem(photoOverlayModel.getId()))) {
			return false;
		}

		if (!url.equals(JSONParser.parseItem(photoOverlayModel.getUrl()))) {
			return false;
		}

		return ratio == photoOverlayModel.getRatio();
	}

	/**
	 * Keyed by id; because id is the primary key, each row gets its own entry.
	 */
	public static HashMap<String, PhotoOverlayModel> getAllAsMap() {
		final HashMap<String, PhotoOverlayModel> modelWithIds = new HashMap<>();
		Cursor allRows = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

		while (allRows.moveToNext()) {
			String id = allRows.getString(allRows.getColumnIndex(COLUMN_NAME_ID));
			String url = allRows.getString(allRows.getColumnIndex(COLUMN_NAME_URL));
			float ratio = allRows.getFloat(allRows.getColumnIndex(COLUMN_NAME_RATIO));

			PhotoOverlayModel memberModel = new PhotoOverlayModel(id, url, ratio);
			modelWithIds.put(id, memberModel);
		}

		allRows.close();

		return modelWithIds;
	}


	/* Start getters and setters */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
	/* END getters and setters */

	public static final String TABLE_NAME = "photo_overlay";
    public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_URL = "url";
	public static final String COLUMN_NAME_RATIO = "ratio";

    public static final String SQL_CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
			COLUMN_NAME_URL + " TEXT," +
	        COLUMN_NAME_RATIO +
            ")";

    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
