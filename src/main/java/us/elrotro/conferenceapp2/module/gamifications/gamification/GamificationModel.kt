/*
 * Maps a gamification record between JSON (Gson keys id, component_id and component_name) and a
 * local SQLite table, and provides that table's create, read, update and delete operations. Every
 * database call goes through the shared Database instance. Incoming values pass through
 * JSONParser.parseItem before they are compared or stored. create writes a row and reads it back
 * with get, while update writes only the columns whose values differ.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import us.elrotro.conferenceapp2.database.Database
import us.elrotro.conferenceapp2.managers.JSONParser

class GamificationModel {
    /**
     * Stored in the _id column, which the table declares as its integer primary key; get and
     * getAllAsMap read it back as a string.
     */
    @Expose
    @SerializedName("id")
    var id: String? = null
    @Expose
    @SerializedName("component_id")
    var moduleId: String? = null
    @Expose
    @SerializedName("component_name")
    var name: String? = null

    constructor(id: String?, moduleId: String?, name: String?) {
        this.id = id
        this.moduleId = moduleId
        this.name = name
    }

    /**
     * True when this model's module id and name equal the other model's parsed values. The id is
     * not compared, so records with different ids can still match.
     */
    fun compare(gamificationModel: GamificationModel): Boolean {
        return moduleId == JSONParser.parseItem(gamificationModel.moduleId) &&
                name == JSONParser.parseItem(gamificationModel.name)
    }

    /**
     * Targets the row whose _id equals this model's id and writes only the columns whose parsed
     * incoming value differs from this object's current value. Returns whether at least one row
     * was affected, and leaves this object's own fields unchanged.
     */
    fun update(gamificationModel: GamificationModel): Boolean? {
        val values = ContentValues()
        if (moduleId != JSONParser.parseItem(gamificationModel.moduleId)) {
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(gamificationModel.moduleId))
        }
        if (name != JSONParser.parseItem(gamificationModel.name)) {
            values.put(COLUMN_NAME_NAME, JSONParser.parseItem(gamificationModel.name))
        }

        val where = "$COLUMN_NAME_ID = ?"
        val whereArgs = arrayOf(id.toString())

        val db = Database.getInstance()
        val count = db.database.update(TABLE_NAME, values, where, whereArgs)
        return count > 0
    }

    companion object {
        // Table contents
        val TABLE_NAME = "gamification"

        // Column name
        val COLUMN_NAME_ID = "_id"
        val COLUMN_NAME_NAME = "name"
        val COLUMN_NAME_MODULE_ID = "component_id"


        // Create, delete tables
        val SQL_CREATE_TABLE = ("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + COLUMN_NAME_NAME + " TEXT"
                + "," + COLUMN_NAME_MODULE_ID + " TEXT"
                + ")")

        val SQL_DELETE_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"

        ///////////////////
        ///// MODEL DAO
        ///////////////////
        fun create(gamificationModel: GamificationModel): GamificationModel? {
            val db = Database.getInstance()
            val values = ContentValues()
            values.put(COLUMN_NAME_ID, JSONParser.parseItem(gamificationModel.id))
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(gamificationModel.moduleId))
            values.put(COLUMN_NAME_NAME, JSONParser.parseItem(gamificationModel.name))

            // CONFLICT_REPLACE makes a create with an existing _id delete the old row and insert
            // the new one instead of failing, so create also acts as an upsert.
            db.database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            // The returned model is read back from the table, so it holds the stored values rather
            // than the argument's, and it is null if no row has that id.
            return get(JSONParser.parseItem(gamificationModel.id))
        }

        /**
         * Loads every row into a map keyed by its _id text; an empty table yields an empty map.
         */
        fun getAllAsMap(): HashMap<String, GamificationModel> {
            val map: HashMap<String, GamificationModel> = hashMapOf()
            val db = Database.getInstance()
            val query = "SELECT * FROM $TABLE_NAME"
            val cursor = db.database.rawQuery(query, null)
            while (cursor.moveToNext()) {

                val moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID))
                val id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID))
                val name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME))

                val model = GamificationModel(id, moduleId, name)
                map[id] = model
            }
            cursor.close()
            return map
        }

        fun get(id: String): GamificationModel? {
            val db = Database.getInstance()
            var res: GamificationModel? = null
            val query = String.format("SELECT * FROM %s where %s = ?",
                    TABLE_NAME,
                    COLUMN_NAME_ID)
            val cursor = db.database.rawQuery(query, arrayOf(id))
            // _id is the primary key, so at most one row matches; when none does, res stays null.
            while (cursor.moveToNext()) {
                val moduleId = cursor.getString(
                        cursor.getColumnIndex(COLUMN_NAME_MODULE_ID))
                val name = cursor.getString(
                        cursor.getColumnIndex(COLUMN_NAME_NAME))
                res = GamificationModel(id,moduleId, name)
            }
            cursor.close()
            return res
        }

        /**
         * Deletes the rows whose ids are in the comma-separated list, each id bound to its own
         * placeholder.
         */
        fun clear(ids: String): Boolean {
            // For example "3,7" splits into ["3", "7"], giving the clause _id IN (?,?) with both
            // values bound. The result is true only when at least one row was deleted.
            val idValues = ids.split(",").toTypedArray()
            val where = "$COLUMN_NAME_ID IN (${idValues.joinToString(",") { "?" }})"
            return Database.getInstance().database.delete(TABLE_NAME, where, idValues) > 0
        }
    }
}
