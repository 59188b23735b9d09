/*
 * Stores challenge components in a local SQLite table, one row per component_id, using the shared
 * Database instance. createChallenges loads every stored row first, then sends each incoming item
 * to update or save depending on whether an equal item is already stored. The read methods turn
 * cursor rows back into ComponentChallengesItem objects through the column-name cursor helpers,
 * which read the flag columns as true only when they hold 1.
 */
package us.elrotro.conferenceapp2.module.gamifications.scanningchallenge.model

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import us.elrotro.conferenceapp2.database.Database

object ChallengeDataBaseHelper{
    /**
     * The two SQL strings below embed this name once, when the object is first initialised, so
     * assigning a new name later changes the table the queries use but not these statements.
     */
    @JvmField
    var CHALLENGE_TABLE_NAME = "challenge_table"

    @JvmField
    val SQL_DELETE_TABLE_CHALLENGE = "DROP TABLE IF EXISTS $CHALLENGE_TABLE_NAME"

    /**
     * component_id is the primary key, and save always supplies it explicitly, so the server's id
     * becomes the row key.
     */
    @JvmField
    val SQL_CREATE_TABLE_CHALLENGE = "CREATE TABLE IF NOT EXISTS $CHALLENGE_TABLE_NAME (" +
            "component_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "component_name TEXT," +
            "instructions TEXT," +
            "tutorial_logo_url TEXT," +
            "tutorial_title TEXT," +
            "tutorial_instruction TEXT," +
            "tutorial_challenges INTEGER," +
            "instruction_challenges INTEGER)"


    /**
     * Removes every row but keeps the table, unlike SQL_DELETE_TABLE_CHALLENGE, which drops it.
     */
    @JvmStatic
    fun clearModuleData() {
        Database.getInstance().database.delete(CHALLENGE_TABLE_NAME, null, null)
    }

    /**
     * Returns true when at least one row with this component_id was removed, and false when none
     * matched.
     */
    fun delete(element: ComponentChallengesItem): Boolean {
        val deleteSelection = "component_id = ?"
        val deleteSelectionArgs = arrayOf(element.component.componentId.toString())
        val affectedRows = Database.getInstance().database.delete(CHALLENGE_TABLE_NAME, deleteSelection, deleteSelectionArgs)
        return affectedRows > 0
    }

    /**
     * Membership uses the item's equals against the stored list. Items not found go to save, whose
     * replace-on-conflict also overwrites a stored row with the same component_id but different
     * contents.
     */
    @JvmStatic
    fun createChallenges(challenges: List<ComponentChallengesItem>) {
        val storedChallenges = getAllChallenges()
        for (challenge in challenges) {
            if (storedChallenges.contains(challenge)) {
                update(challenge)
            } else {
                save(challenge)
            }
        }
    }

    /**
     * Boolean values are stored as integers 1 or 0, which getBoolean reads back as true or false.
     * Returns the new row id, or -1 if the insert fails.
     */
    fun save(element: ComponentChallengesItem): Long {
        val values = ContentValues().apply {
            put("component_id", element.component.componentId)
            put("component_name", element.component.componentName)
            put("instructions", element.component.instructions)
            put("tutorial_logo_url", element.component.tutorialLogoUrl)
            put("tutorial_title", element.component.tutorialTitle)
            put("tutorial_instruction", element.component.tutorialInstruction)
            put("tutorial_challenges", element.component.tutorialChallenges)
            put("instruction_challenges", element.component.instructionChallenges)
        }
        return Database.getInstance().database.insertWithOnConflict(CHALLENGE_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Expects a row with this component_id to exist, because getChallenge throws when none is
     * found. Returns true if at least one row was rewritten.
     */
    fun update(element: ComponentChallengesItem, isConfig: Boolean = true): Boolean {
        val dbElement = getChallenge(element.component.componentId)
        val values = ContentValues().apply {
            put("component_id", element.component.componentId)
            put("component_name", element.component.componentName)
            put("instructions", element.component.instructions)
            put("tutorial_logo_url", element.component.tutorialLogoUrl)
            put("tutorial_title", element.component.tutorialTitle)
            put("tutorial_instruction", element.component.tutorialInstruction)
            put("tutorial_challenges", element.component.tutorialChallenges)
            put("instruction_challenges", element.component.instructionChallenges)
        }
        val updateSelection = "component_id = ?"
        val updateSelectionArgs = arrayOf(element.component.componentId.toString())
        val affectedRows = Database.getInstance().database.update(CHALLENGE_TABLE_NAME, values, updateSelection, updateSelectionArgs)
        return affectedRows > 0
    }

    /**
     * Reads every row matching the id into a list and returns the first one. If no row matches,
     * first() throws NoSuchElementException.
     */
    fun getChallenge(id: Int): ComponentChallengesItem {
        val data = mutableListOf<ComponentChallengesItem>()
        val dataCursor = selectSingle(CHALLENGE_TABLE_NAME, id, "component_id")
        while (dataCursor.moveToNext()) {
            data.add(
                    ComponentChallengesItem(
                            ChallengeComponent(
                                    dataCursor.getInt("component_id"),
                                    dataCursor.getString("component_name"),
                                    dataCursor.getString("instructions"),
                                    dataCursor.getString("tutorial_logo_url"),
                                    dataCursor.getString("tutorial_title"),
                                    dataCursor.getString("tutorial_instruction"),
                                    dataCursor.getBoolean("tutorial_challenges"),
                                    dataCursor.getBoolean("instruction_challenges")
                            )
                    )
            )
        }
        val first = data.first()
        dataCursor.close()
        return first
    }

    /**
     * Returns an empty list when the table has no rows. The order follows whatever SQLite returns
     * for an unordered SELECT.
     */
    fun getAllChallenges(): MutableList<ComponentChallengesItem> {
        val data = mutableListOf<ComponentChallengesItem>()
        val dataCursor = selectAll(CHALLENGE_TABLE_NAME)
        while (dataCursor.moveToNext()) {
            data.add(
                    ComponentChallengesItem(
                            ChallengeComponent(
                                    dataCursor.getInt("component_id"),
                                    dataCursor.getString("component_name"),
                                    dataCursor.getString("instructions"),
                                    dataCursor.getString("tutorial_logo_url"),
                                    dataCursor.getString("tutorial_title"),
                                    dataCursor.getString("tutorial_instruction"),
                                    dataCursor.getBoolean("tutorial_challenges"),
                                    dataCursor.getBoolean("instruction_challenges")
                            )
                    )
            )
        }
        dataCursor.close()
        return data
    }
}
