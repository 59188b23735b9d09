/*
 * Stores quizzes, their questions and their answers in three SQLite tables reached through the
 * shared Database instance, and converts rows to and from QuizesItem, QuestionItem and
 * AnswersItem. Top-level helpers run the SELECT statements and read typed columns by name. The
 * QuizDataBaseHelper object holds the table definitions and a save, update, get and delete method
 * per table. The create* methods merge an incoming list into a table: ids already stored go
 * through update, which reads the stored row first so local progress flags (finished, answered,
 * checked) survive a refresh, and new ids go through save. The tables must already exist, as
 * defined by the SQL_CREATE_TABLE_* strings, before any other method runs.
 */
package us.elrotro.conferenceapp2.module.quiz.helper

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import us.elrotro.conferenceapp2.database.Database
import us.elrotro.conferenceapp2.module.quiz.model.AnswersItem
import us.elrotro.conferenceapp2.module.quiz.model.QuestionItem
import us.elrotro.conferenceapp2.module.quiz.model.QuizesItem

/**
 * Column names of the three tables; the schema strings and ContentValues keys below spell the same
 * names as literals, so a renamed column has to change in every place that names it.
 */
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
/**
 * Spelled exactly as the column in SQL_CREATE_TABLE_QUESTIONS; any lookup by this name only works
 * while both spellings match.
 */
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
 * Only element is passed as a bound argument (converted to its decimal string); tableName and
 * columnName go straight into the SQL text, so they must be valid identifiers. The caller owns the
 * returned cursor and must close it.
 */
fun selectSingle(tableName: String, element: Int, columnName: String = "id"): Cursor {
    val mDatabase = Database.getInstance()
    return mDatabase.database.rawQuery("SELECT * FROM $tableName WHERE $columnName = ?", arrayOf("$element"))
}

/**
 * Same query as the Int overload, for values that are already strings; the caller closes the
 * cursor.
 */
fun selectSingle(tableName: String, element: String, columnName: String = "id"): Cursor {
    return Database.getInstance().database.rawQuery("SELECT * FROM $tableName where $columnName = ?", arrayOf(element))
}

/**
 * Returns every row with no ORDER BY, so row order is whatever SQLite yields and the sort column
 * is not applied.
 */
fun selectAll(tableName: String): Cursor {
    val mDatabase = Database.getInstance()
    return mDatabase.database.rawQuery("SELECT * FROM $tableName", null)
}

/**
 * Runs block with the cursor as receiver, closes the cursor after block returns, and hands back
 * block's result.
 */
inline fun <T : Cursor, R> T.withCursor(block: T.() -> R): R {
    val res = block()
    this.close()
    return res
}

/**
 * Resolves the column index by name on every call; a name not in the result set gives index -1,
 * which the cursor rejects.
 */
inline fun Cursor.getString(columnName: String): String {
    return getString(getColumnIndex(columnName))
}

inline fun Cursor.getInt(columnName: String): Int {
    return getInt(getColumnIndex(columnName))
}

/**
 * Only a stored 1 counts as true: 1 gives true, while 0, null read as 0, or 2 all give false.
 */
inline fun Cursor.getBoolean(columnName: String): Boolean {
    return getInt(columnName) == 1
}

object QuizDataBaseHelper{
    //region quiz table

    @JvmField
    var QUIZ_TABLE_NAME = "quiz_table"
    /**
     * Built from QUIZ_TABLE_NAME once when the object initializes, so assigning a new table name
     * later does not change this string.
     */
    @JvmField
    val SQL_DELETE_TABLE_QUIZ = "DROP TABLE IF EXISTS "+QUIZ_TABLE_NAME
    /**
     * The id column is AUTOINCREMENT, but save always writes id explicitly, so stored ids match
     * the incoming items rather than being generated.
     */
    @JvmField
    val SQL_CREATE_TABLE_QUIZ = "CREATE TABLE IF NOT EXISTS " + QUIZ_TABLE_NAME + " (" +
            "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "component_id" + " INTEGER," +
            "app_id" + " INTEGER," +
            "name" + " TEXT," +
            "published" + " INTEGER," +
            "sort" + " INTEGER,"+
            "show_results" + " INTEGER,"+
            "lang" + " TEXT," +
            "is_finished" + " TEXT" + ")"

    //endregion




    //region QUESTIONS table

    @JvmField
    var QUESTIONS_TABLE_NAME = "questions_table"

    /**
     * Like the quiz drop statement, fixed to the table name at object initialization.
     */
    @JvmField
    val SQL_DELETE_TABLE_QUESTION = "DROP TABLE IF EXISTS "+QUESTIONS_TABLE_NAME

    /**
     * Each flag column holds 1 or 0 and is read back through getBoolean.
     */
    @JvmField
    val SQL_CREATE_TABLE_QUESTIONS = "CREATE TABLE IF NOT EXISTS " + QUESTIONS_TABLE_NAME + " (" +
            "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "quiz_id" + " INTEGER," +
            "component_id" + " INTEGER," +
            "question" + " TEXT," +
            "input_type" + " TEXT," +
            "sort" + " INTEGER,"+
            "is_awserd_correctly" + " INTEGER,"+
            "is_answerd" + " INTEGER" + ")"

    //endregion




    //region answers table

    @JvmField
    var ANSWERS_TABLE_NAME = "answers_table"

    /**
     * Fixed to the answers table name at object initialization.
     */
    @JvmField
    val SQL_DELETE_TABLE_ANSWER = "DROP TABLE IF EXISTS "+ANSWERS_TABLE_NAME

    /**
     * correct_answer marks the right choice; is_checked holds the local selection that update
     * keeps by default.
     */
    @JvmField
    val SQL_CREATE_TABLE_ANSWERS = "CREATE TABLE IF NOT EXISTS " + ANSWERS_TABLE_NAME + " (" +
            "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "quiz_id" + " INTEGER," +
            "question_id" + " INTEGER," +
            "correct_answer" + " INTEGER," +
            "answer" + " TEXT," +
            "sort" + " INTEGER,"+
            "is_checked" + " INTEGER" + ")"

    //endregion



    @JvmStatic
    fun clearModuleData() {
        // A delete with a null where clause removes every row but keeps the tables; the schema has
        // no foreign keys, so the three deletes can run in any order.
        var database = Database.getInstance()
        database.database.delete(QuizDataBaseHelper.QUIZ_TABLE_NAME,null,null)
        database = Database.getInstance()
        database.database.delete(QuizDataBaseHelper.QUESTIONS_TABLE_NAME,null,null)
        database = Database.getInstance()
        database.database.delete(QuizDataBaseHelper.ANSWERS_TABLE_NAME,null,null)
    }




    //region crud quiz
    fun delete(element: QuizesItem): Boolean {
        // Matches on id only; returns true when at least one row was removed and false when no row
        // had that id.
        val selection = "id" + " = ?"
        val selectionArgs = arrayOf(element.id.toString())
        var database = Database.getInstance()
        val deletedRows = database.database.delete(QUIZ_TABLE_NAME, selection, selectionArgs)
        return deletedRows > 0
    }

    fun delete(element: QuestionItem): Boolean {
        val selection = "id" + " = ?"
        val selectionArgs = arrayOf(element.id.toString())
        var database = Database.getInstance()
        val deletedRows = database.database.delete(QUESTIONS_TABLE_NAME, selection, selectionArgs)
        return deletedRows > 0
    }

    fun delete(element: AnswersItem): Boolean {
        val selection = "id" + " = ?"
        val selectionArgs = arrayOf(element.id.toString())
        var database = Database.getInstance()
        val deletedRows = database.database.delete(ANSWERS_TABLE_NAME, selection, selectionArgs)
        return deletedRows > 0
    }



    /**
     * Upsert for quizzes. Ids already stored go through update, which keeps local is_finished, and
     * new ones are inserted.
     */
    @JvmStatic
    fun createQuizes(quizes: List<QuizesItem>){
        // The stored list is read once before the loop, so ids saved earlier in this same loop are
        // not in it. If the incoming list holds id 5 twice and 5 is not stored, both go through
        // save, and CONFLICT_REPLACE leaves the second one.
        val allQuizes = getAllQuiz()
        quizes.forEach {
            if (allQuizes.any { stored -> stored.id == it.id }) {
                update(it)
            } else{
                save(it)
            }
        }
    }

    @JvmStatic
    fun createQuestions(questions:List<QuestionItem>){
        // The sequence re-runs its filter and count over the whole stored list for each incoming
        // question, and it reflects the rows read at this moment.
        val allQeustions = getAllQuestion().asSequence()

        questions.forEach { element ->
            when {
                // Example: stored ids {1, 2} and incoming ids {2, 3}; question 2 matches once and
                // is updated with its answer flags kept, while question 3 counts zero and is
                // inserted.
                allQeustions.filter { it.id == element.id }.count() > 0 -> update(element)
                else -> save(element)
            }

        }
    }

    @JvmStatic
    fun createAnswers(answers: List<AnswersItem>){
        val allAnsweres = getAllAnswer().asSequence()
        answers.forEach { answerItem ->
            when {
                // Same merge as questions: a stored id goes through update, which keeps
                // is_checked, and a new id is inserted with the incoming is_checked.
                allAnsweres.filter { it.id == answerItem.id }.count() > 0 -> update(answerItem)
                else -> save(answerItem)
            }
        }
    }


    /**
     * Writes every column, including the incoming is_finished. With CONFLICT_REPLACE an existing
     * row with the same id is removed and replaced, so local progress is overwritten; update is
     * the path that keeps it. Returns the row id or -1 on failure.
     */
    fun save(element: QuizesItem): Long {
        val values = ContentValues().apply {
            put("component_id", element.componentId)
            put("name",element.name)
            put("id",element.id)
            put("published",element.published)
            put("sort",element.sort)
            put("show_results",element.showResults)
            put("lang",element.lang)
            put("app_id",element.appId)
            put("is_finished",element.isFinished)
        }

        val database = Database.getInstance()
        return database.database.insertWithOnConflict(QUIZ_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }



    /**
     * update by id
     * @param element QuizesItem
     * @param isConfig when true, the stored is_finished value is kept instead of the element's;
     * default value is true
     * @return boolean
     */
    fun update(element: QuizesItem, isConfig :Boolean = true): Boolean {
        // getQuiz runs whatever isConfig is, so update throws NoSuchElementException when no row
        // has this id, before any write happens.
        val element2 = getQuiz(element.id)
        val values = ContentValues().apply {
            put("component_id", element.componentId)
            put("name",element.name)
            put("id",element.id)
            put("published",element.published)
            put("sort",element.sort)
            put("show_results",element.showResults)
            put("lang",element.lang)
            put("app_id",element.appId)
            // Example: stored is_finished true and incoming false; with the default isConfig the
            // row stays finished, and with isConfig false it becomes unfinished.
            if(isConfig) put("is_finished",element2.isFinished) else put("is_finished",element.isFinished)
        }
        val selection = "id" + " = ?"
        val selectionArgs = arrayOf(element.id.toString())

        val database = Database.getInstance()
        // Returns true only if the id matched a row; because getQuiz has already succeeded, a
        // false result is not expected here.
        val updatedRows = database.database.update(QUIZ_TABLE_NAME, values, selection, selectionArgs)
        return updatedRows > 0
    }

    /**
     * Collects every row with this id and returns the first; id is the primary key, so at most one
     * row matches.
     */
    fun getQuiz(id :Int) :QuizesItem {
        var cursor = selectSingle(QUIZ_TABLE_NAME, id,"id")
        val quizes = mutableListOf<QuizesItem>()
        while (cursor!!.moveToNext()) {
            quizes.add(
                QuizesItem(
                    componentId =  cursor.getInt("component_id"),
                    name = cursor.getString("name"),
                    id = cursor.getInt("id"),
                    published = cursor.getBoolean("published"),
                    sort = cursor.getInt("sort"),
                    appId = cursor.getInt("app_id"),
                    showResults = cursor.getBoolean("show_results"),
                    lang = cursor.getString("lang"),
                    isFinished = cursor.getBoolean("is_finished")))
        }
        // first() throws NoSuchElementException when no row has the id, so callers must know the
        // quiz is stored.
        val result = quizes.first()
        cursor.close()
        return result
    }


    /**
     * createQuizes uses this full list only to test which ids exist.
     */
    fun getAllQuiz(): List<QuizesItem> {
        val cursor = selectAll(QUIZ_TABLE_NAME)
        val quizes = mutableListOf<QuizesItem>()
        while (cursor!!.moveToNext()) {
            quizes.add(
                QuizesItem(
                    componentId =  cursor.getInt("component_id"),
                    name = cursor.getString("name"),
                    id = cursor.getInt("id"),
                    published = cursor.getBoolean("published"),
                    sort = cursor.getInt("sort"),
                    showResults = cursor.getBoolean("show_results"),
                    appId = cursor.getInt("app_id"),
                    lang = cursor.getString("lang"),
                    isFinished = cursor.getBoolean("is_finished")))
        }
        cursor.close()
        return quizes
    }




    //endregion



    //region crud questions

    fun save(element: QuestionItem): Long {
        // id is written explicitly and the conflict strategy replaces any row with the same id,
        // including both answer flags.
        val values = ContentValues().apply {
            put("quiz_id", element.quizId)
            put("component_id", element.componentId)
            put("question",element.question)
            put("input_type",element.inputType)
            put("id",element.id)
            put("sort",element.sort)
            // isAnswerCorrectly is stored in is_awserd_correctly and answerSelected in is_answerd;
            // the readers below map them back the same way.
            put("is_awserd_correctly",element.isAnswerCorrectly)
            put("is_answerd",element.answerSelected)
        }

        val database = Database.getInstance()
        return database.database.insertWithOnConflict(QUESTIONS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }



    /**
     * update by id
     * @param element QuestionItem
     * @param isConfig when true, the stored answer state is kept instead of the element's;
     * default value is true
     * @return boolean
     */
    fun update(element: QuestionItem, isConfig :Boolean = true): Boolean {
        // Reads the stored row first, which throws NoSuchElementException if the id is absent, so
        // update needs an existing question.
        val element2 = getQuestion(element.id)
        val values = ContentValues().apply {
            put("quiz_id", element.quizId)
            put("component_id", element.componentId)
            put("question",element.question)
            put("input_type",element.inputType)
            put("id",element.id)
            put("sort",element.sort)
            // Both answer flags are taken together from the stored row, so a refresh cannot pair
            // an old is_answerd with a new is_awserd_correctly.
            if(isConfig) {
                put("is_awserd_correctly", element2.isAnswerCorrectly)
                put("is_answerd", element2.answerSelected)
            } else {
                put("is_awserd_correctly", element.isAnswerCorrectly)
                put("is_answerd", element.answerSelected)
            }
        }
        val selection = "id" + " = ?"
        val selectionArgs = arrayOf(element.id.toString())

        val database = Database.getInstance()
        val updatedRows = database.database.update(QUESTIONS_TABLE_NAME, values, selection, selectionArgs)
        return updatedRows > 0
    }

    /**
     * Matches the primary key, so at most one row is collected; first() throws when none is.
     */
    fun getQuestion(id :Int) :QuestionItem {
        var cursor = selectSingle(QUESTIONS_TABLE_NAME, id,"id")
        val questions = mutableListOf<QuestionItem>()
        while (cursor!!.moveToNext()) {
            questions.add(
                QuestionItem(
                    quizId =  cursor.getInt("quiz_id"),
                    componentId =  cursor.getInt("component_id"),
                    question = cursor.getString("question"),
                    inputType = cursor.getString("input_type"),
                    id = cursor.getInt("id"),
                    sort = cursor.getInt("sort"),
                    isAnswerCorrectly = cursor.getBoolean("is_awserd_correctly"),
                    answerSelected = cursor.getBoolean("is_answerd")))
        }
        val result = questions.first()
        cursor.close()
        return result
    }


    /**
     * Returns only the first row among the questions of this quiz, with no ordering, so which
     * question comes back is not tied to the sort column.
     */
    fun getQuestionByQuizID(quizId :Int) :QuestionItem {
        var cursor = selectSingle(QUESTIONS_TABLE_NAME, quizId,"quiz_id")
        // With no matching row moveToFirst returns false and the column reads that follow throw
        // CursorIndexOutOfBoundsException.
        cursor.moveToFirst()
        val element = QuestionItem(
                    quizId =  cursor.getInt("quiz_id"),
                    componentId =  cursor.getInt("component_id"),
                    question = cursor.getString("question"),
                    inputType = cursor.getString("input_type"),
                    id = cursor.getInt("id"),
                    sort = cursor.getInt("sort"),
                    isAnswerCorrectly = cursor.getBoolean("is_awserd_correctly"),
                    answerSelected = cursor.getBoolean("is_answerd"))
        cursor.close()
        return element
    }




    /**
     * createQuestions uses this full list only to test which ids are already stored.
     */
    fun getAllQuestion(): List<QuestionItem> {
        val cursor = selectAll(QUESTIONS_TABLE_NAME)
        val questions = mutableListOf<QuestionItem>()
        while (cursor!!.moveToNext()) {
            questions.add(
                QuestionItem(
                    quizId =  cursor.getInt("quiz_id"),
                    componentId =  cursor.getInt("component_id"),
                    question = cursor.getString("question"),
                    inputType = cursor.getString("input_type"),
                    id = cursor.getInt("id"),
                    sort = cursor.getInt("sort"),
                    isAnswerCorrectly = cursor.getBoolean("is_awserd_correctly"),
                    answerSelected = cursor.getBoolean("is_answerd")))
        }
        cursor.close()
        return questions
    }




    //endregion




    //region crud answers

    fun save(element: AnswersItem): Long {
        // correct is stored in correct_answer; id is written explicitly, and a row with the same
        // id is replaced whole, including is_checked.
        val values = ContentValues().apply {
            put("quiz_id", element.quizId)
            put("question_id", element.questionId)
            put("correct_answer",element.correct)
            put("answer",element.answer)
            put("id",element.id)
            put("sort",element.sort)
            put("is_checked",element.isChecked)
        }

        val database = Database.getInstance()
        return database.database.insertWithOnConflict(ANSWERS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }



    /**
     * update by id
     * @param element AnswersItem
     * @param isConfig when true, the stored is_checked value is kept instead of the element's;
     * default value is true
     * @return boolean
     */
    fun update(element: AnswersItem, isConfig :Boolean = true): Boolean {
        // The stored answer must exist, since getAnswer throws NoSuchElementException when nothing
        // matches the id.
        val element2 = getAnswer(element.id)
        val values = ContentValues().apply {
            put("quiz_id", element.quizId)
            put("question_id", element.questionId)
            put("correct_answer",element.correct)
            put("answer",element.answer)
            put("id",element.id)
            put("sort",element.sort)
            // Example: the user checked answer 7 (stored is_checked 1) and a refresh sends
            // is_checked false; with the default isConfig the stored 1 is written back.
            if(isConfig) {
                put("is_checked", element2.isChecked)
            } else {
                put("is_checked", element.isChecked)
            }
        }
        val selection = "id" + " = ?"
        val selectionArgs = arrayOf(element.id.toString())

        val database = Database.getInstance()
        // Returns true when the id matched at least one row.
        val updatedRows = database.database.update(ANSWERS_TABLE_NAME, values, selection, selectionArgs)
        return updatedRows > 0
    }

    /**
     * Matches the primary key; first() throws when no row has the id.
     */
    fun getAnswer(id :Int) :AnswersItem {
        var cursor = selectSingle(ANSWERS_TABLE_NAME, id,"id")
        val items = mutableListOf<AnswersItem>()
        while (cursor!!.moveToNext()) {
            items.add(
               AnswersItem(
                   quizId =  cursor.getInt("quiz_id"),
                   questionId =  cursor.getInt("question_id"),
                   correct = cursor.getBoolean("correct_answer"),
                   answer = cursor.getString("answer"),
                   id = cursor.getInt("id"),
                   sort = cursor.getInt("sort"),
                   isChecked = cursor.getBoolean("is_checked")))
        }
        val result = items.first()
        cursor.close()
        return result
    }


    /**
     * Returns only the first answer found for the question, not necessarily the correct one or the
     * one with the lowest sort; with no match the column reads throw
     * CursorIndexOutOfBoundsException.
     */
    fun getAnswerByQuestionID(questionId :Int) :AnswersItem {
        var cursor = selectSingle(ANSWERS_TABLE_NAME, questionId,"question_id")
        cursor.moveToFirst()
        val answer = AnswersItem(
            quizId =  cursor.getInt("quiz_id"),
            questionId =  cursor.getInt("question_id"),
            correct = cursor.getBoolean("correct_answer"),
            answer = cursor.getString("answer"),
            id = cursor.getInt("id"),
            sort = cursor.getInt("sort"),
            isChecked = cursor.getBoolean("is_checked"))
        cursor.close()
        return answer
    }




    /**
     * createAnswers uses this full list only to decide between update and save for each incoming
     * id.
     */
    fun getAllAnswer(): List<AnswersItem> {
        val cursor = selectAll(ANSWERS_TABLE_NAME)
        val answers = mutableListOf<AnswersItem>()
        while (cursor!!.moveToNext()) {
            answers.add(
               AnswersItem(
                    quizId =  cursor.getInt("quiz_id"),
                    questionId =  cursor.getInt("question_id"),
                    correct = cursor.getBoolean("correct_answer"),
                    answer = cursor.getString("answer"),
                    id = cursor.getInt("id"),
                    sort = cursor.getInt("sort"),
                    isChecked = cursor.getBoolean("is_checked")))
        }
        cursor.close()
        return answers
    }




    //endregion








}
