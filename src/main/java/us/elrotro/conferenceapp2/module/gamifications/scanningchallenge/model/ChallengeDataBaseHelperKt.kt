/*
 * Top-level helpers that run raw queries on the shared Database, plus Cursor extensions that read
 * values by column name instead of by index. ChallengeDataBaseHelper uses selectSingle and
 * selectAll to get cursors and these getters to build items from them.
 */
@file:JvmName("ChallengeDataBaseHelperKt")

package us.elrotro.conferenceapp2.module.gamifications.scanningchallenge.model

import android.database.Cursor

import us.elrotro.conferenceapp2.database.Database

private const val ID = "component_id"

private const val NAME = "component_name"

private const val INSTRUCTIONS = "instructions"

private const val TUTORIAL_LOGO_URL = "tutorial_logo_url"

private const val TUTORIAL_TITLE = "tutorial_title"

private const val TUTORIAL_INSTRUCTION = "tutorial_instruction"

private const val TUTORIAL_CHALLENGES = "tutorial_challenges"

private const val INSTRUCTION_CHALLENGES = "instruction_challenges"

/**
 * The table and column names are pasted into the SQL text, and only the value is bound as an
 * argument. The column defaults to "id", so callers on the challenge table must pass
 * "component_id".
 */
fun selectSingle(tableName: String, element: Int, columnName: String = "id"): Cursor {
    val selectionQuery = "SELECT * FROM $tableName WHERE $columnName = ?"
    return Database.getInstance().database.rawQuery(
            selectionQuery, arrayOf(element.toString()))
}
fun selectSingle(tableName: String, element: String, columnName: String = "id"): Cursor {

    val selectionQuery = "SELECT * FROM $tableName where $columnName = ?"
    return Database.getInstance().database.rawQuery(
            selectionQuery, arrayOf(element))
}
/**
 * Returns every row of the table. The caller owns the cursor and must close it.
 */
fun selectAll(tableName: String) : Cursor {
    val selectionQuery = "SELECT * FROM $tableName"
    return Database.getInstance().database.rawQuery(selectionQuery, null)
}
/**
 * Runs the block on the receiver and closes the cursor afterward, returning whatever the block
 * returned.
 */
inline fun <T: Cursor, R> T.withCursor(block: T.() -> R): R {
    val ret = block.invoke(this)
    close()
    return ret
}
/**
 * A NULL column value comes back as "" rather than null.
 */
fun Cursor.getString(columnName: String): String = getString(getColumnIndex(columnName)) ?: ""
fun Cursor.getInt(columnName: String): Int = getInt(getColumnIndex(columnName))
/**
 * Only 1 is true. Any other stored integer, including NULL read as 0, gives false.
 */
fun Cursor.getBoolean(columnName: String) = this.getInt(columnName) == 1
