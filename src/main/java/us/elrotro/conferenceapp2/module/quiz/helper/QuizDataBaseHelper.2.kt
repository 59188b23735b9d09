package us.elrotro.conferenceapp2.module.quiz.helper

import android.database.Cursor

import us.elrotro.conferenceapp2.database.Database

private const val ANSWERS_ANSWER = "answer"
private const val ANSWERS_CORRECT_ANSWER = "correct_answer"
private const val ANSWERS_ID = "id"
private const val ANSWERS_IS_CHECKED = "is_checked"
private const val ANSWERS_QUESTION_ID = "question_id"
private const val ANSWERS_QUIZ_ID = "quiz_id"
private const val ANSWERS_SORT = "sort"
private const val QUESTIONS_COMPONENT_ID = "component_id"
private const val QUESTIONS_ID = "id"
private const val QUESTIONS_INPUT_TYPE = "input_type"
private const val QUESTIONS_IS_ANSWERD = "is_answerd"
private const val QUESTIONS_QUESTION = "question"
private const val QUESTIONS_QUIZ_ID = "quiz_id"
private const val QUESTIONS_SORT = "sort"
private const val QUIZ_APP_ID = "app_id"
private const val QUIZ_COMPONENT_ID = "component_id"
private const val QUIZ_ID = "id"
private const val QUIZ_LANG = "lang"
private const val QUIZ_NAME = "name"
private const val QUIZ_PUBLISHED = "published"
private const val QUIZ_IS_FINISHED = "is_finished"
private const val QUIZ_SHOW_RESULTS = "show_results"

private const val QUIZ_SORT = "sort"
private const val QUESTION_IS_AWSERD_CORRECTLY = "is_awserd_correctly"

/**
 * Table and column names are spliced into the SQL text, so they must come from code, never from
 * input; only the element value is bound as a parameter.
 */
fun selectSingle(tableName: String, element: Int, columnName: String = "id"): Cursor {
    val mDatabase = Database.getInstance()
    // The Int is bound as its decimal string, e.g. 7 becomes "7".
    return mDatabase.database.rawQuery("SELECT * FROM $tableName WHERE $columnName = ?", arrayOf("$element"))
}

fun selectSingle(tableName: String, element: String, columnName: String = "id"): Cursor {
    return Database.getInstance().database.rawQuery("SELECT * FROM $tableName where $columnName = ?", arrayOf(element))
}

fun selectAll(tableName: String): Cursor {
    val mDatabase = Database.getInstance()
    return mDatabase.database.rawQuery("SELECT * FROM $tableName", null)
}

/**
 * Closes the cursor only after block returns normally; if block throws, the cursor stays open.
 */
inline fun <T : Cursor, R> T.withCursor(block: T.() -> R): R {
    val res = block()
    this.close()
    return res
}

/**
 * getColumnIndex returns -1 for an unknown column name, so a misspelled name fails on the read
 * rather than here.
 */
inline fun Cursor.getString(columnName: String): String {
    return getString(getColumnIndex(columnName))
}

inline fun Cursor.getInt(columnName: String): Int {
    return getInt(getColumnIndex(columnName))
}

/**
 * Only a stored 1 counts as true; 0, 2 or any other value reads as false.
 */
inline fun Cursor.getBoolean(columnName: String): Boolean {
    return getInt(columnName) == 1
}
