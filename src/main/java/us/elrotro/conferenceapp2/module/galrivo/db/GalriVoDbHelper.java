/*
 * Stores and reads map, component and QR-code rows in three SQLite tables through the shared
 * database from Database.getInstance(), and keeps a location id in shared preferences. Readers run
 * a raw query, walk the cursor and turn each row into a model through a private set* mapper that
 * looks columns up by name. Writers fill ContentValues and insert with CONFLICT_REPLACE, so a row
 * whose primary key already exists is overwritten rather than rejected. The public CREATE and DROP
 * strings define the schema, and the tables must exist before any read or write here runs.
 */
package us.elrotro.conferenceapp2.module.galrivo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.galrivo.model.GalriVoComponent;
import us.elrotro.conferenceapp2.module.galrivo.model.GalrivoMapModel;
import us.elrotro.conferenceapp2.module.galrivo.model.GalrivoQrCode;

public class GalriVoDbHelper {


    //GalriVo
    public static final String TABLE_NAME_GALRIVO_MAP_COMOPNENT = "galrivo_map_component";
    /**
     * Shared by all three tables: it is the primary key of the component table but a plain integer
     * column in the map and QR-code tables, which is how those rows point at a component.
     */
    private static final String COMPONENT_ID = "component_id";
    private static final String COMPONENT_NAME = "component_name";
    private static final String COMPONENT_ID_PARTNERS = "partners_component_id";
    public static final String COMPONENT_QR_VISIBILITY = "qr_visibility";
    /**
     * A preference key, not a column; it is used only with SharedPrefManager below.
     */
    private static final String KEY_LOCATION_ID = "KEY_LOCATION_ID";

    public static final String TABLE_NAME_GALRIVO_MAP = "galrivo_map";
    private static final String ID = "id";
    private static final String GALRIVO_MAP_ID = "galrivo_map_id";
    private static final String GALRIVO_BUILDING_ID = "galrivo_building_id";
    private static final String LANG = "lang";
    private static final String NAME = "name";

    public static final String TABLE_NAME_GALRIVO_QR_CODE = "galrivo_qr_code";
    private static final String GALRIVO_PLACE_ID = "galrivo_place_id";


    /**
     * Rows are keyed by id, so writing a map with an existing id replaces the stored one.
     */
    public static final String SQL_CREATE_TABLE_MAP = "CREATE TABLE " + TABLE_NAME_GALRIVO_MAP + " ("
            + ID + " INTEGER PRIMARY KEY, "
            + GALRIVO_MAP_ID + " TEXT, "
            + COMPONENT_ID + " INTEGER, "
            + GALRIVO_BUILDING_ID + " TEXT, "
            + LANG + " TEXT, "
            + NAME + " TEXT)";

    public static final String SQL_CREATE_TABLE_MAP_COMPONENT = "CREATE TABLE " + TABLE_NAME_GALRIVO_MAP_COMOPNENT + " ("
            + COMPONENT_ID + " INTEGER PRIMARY KEY, "
            + COMPONENT_NAME + " TEXT, "
            + COMPONENT_QR_VISIBILITY + " INTEGER, "
            + COMPONENT_ID_PARTNERS + " INTEGER)";

    public static final String SQL_CREATE_TABLE_QR_CODE = "CREATE TABLE " + TABLE_NAME_GALRIVO_QR_CODE + " ("
            + ID + " INTEGER PRIMARY KEY,"
            + GALRIVO_PLACE_ID + " TEXT, "
            + COMPONENT_ID + " INTEGER, "
            + NAME + " TEXT)";


    /**
     * IF EXISTS lets these run even when a table was never created.
     */
    public static final String SQL_DELETE_TABLE_MAP_COMPONENT = "DROP TABLE IF EXISTS " + TABLE_NAME_GALRIVO_MAP_COMOPNENT;
    public static final String SQL_DELETE_TABLE_MAP = "DROP TABLE IF EXISTS " + TABLE_NAME_GALRIVO_MAP;
    public static final String SQL_DELETE_TABLE_QR_CODE = "DROP TABLE IF EXISTS " + TABLE_NAME_GALRIVO_QR_CODE;

    //GalriVo
    public static List<GalrivoMapModel> getAllMaps() {
        String statement = "SELECT * FROM " + GalriVoDbHelper.TABLE_NAME_GALRIVO_MAP;
        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor c = db.rawQuery(statement, null);
        List<GalrivoMapModel> result = new ArrayList<>();
        // Each row is mapped in cursor order; an empty table gives an empty list, never null.
        while (c.moveToNext()) {
            result.add(setMap(c));
        }
        c.close();
        return result;
    }

    /**
     * The Integer is unboxed by Integer.toString, so a null id throws NullPointerException. Since
     * id is the primary key at most one row matches, and no match returns null.
     */
    public static GalrivoMapModel getMap(Integer id) {
        String statement = "SELECT * FROM " + GalriVoDbHelper.TABLE_NAME_GALRIVO_MAP + " where id = ?";
        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor c = db.rawQuery(statement, new String[]{Integer.toString(id)});
        GalrivoMapModel map = null;
        while (c.moveToNext()) {
            map = setMap(c);
        }
        c.close();
        return map;
    }

    /**
     * Columns are looked up by name, so the mapping does not depend on the column order SELECT *
     * returns.
     */
    private static GalrivoMapModel setMap(Cursor c) {
        GalrivoMapModel map = new GalrivoMapModel();
        map.setId(c.getInt(c.getColumnIndex(GalriVoDbHelper.ID)));
        map.setGalrivoMapId(c.getString(c.getColumnIndex(GalriVoDbHelper.GALRIVO_MAP_ID)));
        map.setComponentId(c.getInt(c.getColumnIndex(GalriVoDbHelper.COMPONENT_ID)));
        map.setGalrivoBuildingId(c.getString(c.getColumnIndex(GalriVoDbHelper.GALRIVO_BUILDING_ID)));
        map.setLang(c.getString(c.getColumnIndex(GalriVoDbHelper.LANG)));
        map.setName(c.getString(c.getColumnIndex(GalriVoDbHelper.NAME)));
        return map;
    }

    /**
     * Keeps overwriting result, so it returns the last row the cursor yields, or null for an empty
     * table. The query has no ORDER BY, so SQLite decides which row is last.
     */
    public static GalriVoComponent getGalriVoComponent() {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + GalriVoDbHelper.TABLE_NAME_GALRIVO_MAP_COMOPNENT, null);
        GalriVoComponent result = null;
        while (c.moveToNext()) {
            result = setComponent(c);
        }
        c.close();
        return result;
    }

    /**
     * Unlike getGalriVoComponent, stops at the first row returned; null when the table is empty.
     */
    public static GalriVoComponent getFirstGalriVoComponent() {
        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + GalriVoDbHelper.TABLE_NAME_GALRIVO_MAP_COMOPNENT, null);
        GalriVoComponent result = null;
        if (c.moveToNext()) {
            result = setComponent(c);
        }
        c.close();
        return result;
    }

    private static GalriVoComponent setComponent(Cursor c) {
        GalriVoComponent component = new GalriVoComponent();
        component.setComponentId(c.getInt(c.getColumnIndex(GalriVoDbHelper.COMPONENT_ID)));
        component.setComponentName(c.getString(c.getColumnIndex(GalriVoDbHelper.COMPONENT_NAME)));
        component.setPartnersComponentId(c.getInt(c.getColumnIndex(GalriVoDbHelper.COMPONENT_ID_PARTNERS)));
        // Only a stored 1 reads as visible; 0 or any other number gives false.
        component.setQrVisibility(c.getInt(c.getColumnIndex(GalriVoDbHelper.COMPONENT_QR_VISIBILITY)) == 1);
        return component;
    }

    public static boolean updateComponent(GalriVoComponent component) {

        SQLiteDatabase db = Database.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COMPONENT_ID, component.getComponentId());
        values.put(COMPONENT_NAME, component.getComponentName());
        values.put(COMPONENT_ID_PARTNERS, component.getPartnersComponentId());
        values.put(COMPONENT_QR_VISIBILITY, component.getQrVisibility());

        // CONFLICT_REPLACE overwrites a row with the same component_id. insertWithOnConflict
        // returns -1 on error, so true means the row was written.
        long newRowId = db.insertWithOnConflict(GalriVoDbHelper.TABLE_NAME_GALRIVO_MAP_COMOPNENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return newRowId > -1;
    }


    /**
     * Maps are written one by one, not in a transaction, and a failure does not stop the loop. For
     * three maps where the second fails, the first and third are stored and false is returned. A
     * null list returns false; an empty list returns true.
     */
    public static boolean updateMaps(List<GalrivoMapModel> maps) {
        boolean result = true;
        if (maps != null) {
            for (GalrivoMapModel map : maps) {
                if (!updateMap(map)) {
                    result = false;
                }
            }
            return result;
        }
        return false;
    }

    private static boolean updateMap(GalrivoMapModel map) {

        SQLiteDatabase db = Database.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(ID, map.getId());
        values.put(GALRIVO_MAP_ID, map.getGalrivoMapId());
        values.put(COMPONENT_ID, map.getComponentId());
        values.put(GALRIVO_BUILDING_ID, map.getGalrivoBuildingId());
        values.put(LANG, map.getLang());
        values.put(NAME, map.getName());
        long newRowId = db.insertWithOnConflict(GalriVoDbHelper.TABLE_NAME_GALRIVO_MAP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return newRowId > -1;
    }

    /**
     * Same contract as updateMaps: every code is attempted, false if any insert fails or the list
     * is null, true for an empty list.
     */
    public static boolean updateQrCodes(List<GalrivoQrCode> qrCodes) {
        boolean result = true;
        if (qrCodes != null) {
            for (GalrivoQrCode qrCode : qrCodes) {
                if (!updateQrCode(qrCode)) {
                    result = false;
                }
            }
            return result;
        }
        return false;
    }

    private static boolean updateQrCode(GalrivoQrCode qrCode) {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(ID, qrCode.getId());
        values.put(GALRIVO_PLACE_ID, qrCode.getGalrivoPlaceId());
        values.put(COMPONENT_ID, qrCode.getComponentId());
        values.put(NAME, qrCode.getName());
        long newRowId = db.insertWithOnConflict(GalriVoDbHelper.TABLE_NAME_GALRIVO_QR_CODE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return newRowId > -1;
    }

    /**
     * The string is bound against the INTEGER id column; SQLite applies the column's numeric
     * affinity to the bound text, so "5" matches the row with id 5. No match returns null.
     */
    public static GalrivoQrCode getQrCode(String qrCodeId) {
        String statement = "SELECT * FROM " + GalriVoDbHelper.TABLE_NAME_GALRIVO_QR_CODE + " where id = ?";
        SQLiteDatabase db = Database.getInstance().getDatabase();
        Cursor c = db.rawQuery(statement, new String[]{qrCodeId});
        GalrivoQrCode result = null;
        while (c.moveToNext()) {
            result = setQrCode(c);
        }
        c.close();
        return result;
    }

    private static GalrivoQrCode setQrCode(Cursor c) {
        GalrivoQrCode qrCode = new GalrivoQrCode();
        qrCode.setId(c.getInt(c.getColumnIndex(GalriVoDbHelper.ID)));
        // The component id is stored as INTEGER but read with getString, which yields its text
        // form, so 7 becomes "7".
        qrCode.setComponentId(c.getString(c.getColumnIndex(GalriVoDbHelper.COMPONENT_ID)));
        qrCode.setName(c.getString(c.getColumnIndex(GalriVoDbHelper.NAME)));
        qrCode.setGalrivoPlaceId(c.getString(c.getColumnIndex(GalriVoDbHelper.GALRIVO_PLACE_ID)));
        return qrCode;
    }



    /**
     * The location id lives in preferences under KEY_LOCATION_ID, not in any of the tables above.
     */
    public static void setMyLocationId(Context context, String locationId) {
        SharedPrefManager.getInstance().set(KEY_LOCATION_ID, locationId);
    }

    private static final int NONE_LOCATION = -1;

    /**
     * Returns null when nothing has been stored under the key.
     */
    public static String getMyLocationId(Context context) {
        return SharedPrefManager.getInstance().getString(KEY_LOCATION_ID, null);
    }

    /**
     * Clears by writing null through setMyLocationId under the same key, so getMyLocationId then
     * reads whatever SharedPrefManager keeps for a null value.
     */
    public static void clearLocation(Context context) {
        setMyLocationId(context, null);
    }
}
