/*
 * Maps a survey both to JSON, through Gson annotations, and to rows of the SQLite survey table
 * reached through the Database singleton. Static methods insert, read, delete and join rows,
 * building instances with whichever constructor fits the query. Instance methods diff or write
 * back the one row keyed by id. Values taken from another instance in create, compare and update
 * first pass through JSONParser.parseItem, while save and the row readers use raw values. Solved
 * state lives in a separate solved_survey table, read per survey through SolvedSurveyModel or in
 * bulk by the join in getAllDone.
 */
package us.elrotro.conferenceapp2.module.survey;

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

public class SurveyModel {
    // Table name
    public static final String TABLE_NAME = "survey";
    /**
     * Table name plus a dot, used to qualify columns in the join queries, e.g. "survey." + "_id"
     * gives survey._id.
     */
    public static final String TABLE_NAME_RECALL = "survey.";
    /**
     * Prefix of the column aliases in the join queries; "survey_" + "_id" gives the alias
     * survey__id that getAllDone reads back.
     */
    public static final String TABLE_NAME_PREFIX = "survey_";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_SORT = "sort";
    public static final String COLUMN_NAME_SHOW_RESULTS = "show_results";

    /**
     * _id is the primary key, which is what lets create's CONFLICT_REPLACE overwrite an existing
     * survey with the same id instead of adding a second row.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_MODULE_ID + " TEXT," +
                    COLUMN_NAME_NAME + " TEXT," +
                    COLUMN_NAME_SORT + " INTEGER," +
                    COLUMN_NAME_DESCRIPTION + " TEXT," +
                    COLUMN_NAME_SHOW_RESULTS + " INTEGER" +
                    " )";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Attributes
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Filled from the JSON key component_id but stored in the module_id column.
     */
    @Expose
    @SerializedName("component_id")
    private String moduleId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("show_results")
    private boolean showResults;
    private boolean isComplete;
    @Expose
    @SerializedName("sort")
    private int sort;

    /**
     * Stays null unless passed to a constructor or setQuestions; getQuestions then loads questions
     * from the database instead.
     */
    private List<SurveyQuestionModel> questions;

    /**
     * Leaves questions null and isComplete false; used by the plain row readers.
     */
    public SurveyModel(String id, String moduleId, String name, String description, boolean showResults, int sort) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.description = description;
        this.showResults = showResults;
        this.sort = sort;
    }

    public SurveyModel(String id, String moduleId, String name, String description, boolean showResults, List<SurveyQuestionModel> questions, int sort) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.description = description;
        this.showResults = showResults;
        this.questions = questions;
        this.sort = sort;
    }

    /**
     * Used by getAllDone to carry the solved flag found by its join.
     */
    public SurveyModel(String id, String moduleId, String name, String description, boolean showResults, boolean isComplete, int sort) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.description = description;
        this.showResults = showResults;
        this.isComplete = isComplete;
        this.sort = sort;

    }

    /**
     * Inserts or replaces the row, then reads it back through get, so the returned object is what
     * was stored, not the arguments themselves.
     */
    public static SurveyModel create(String id, String moduleId, String name, String description, boolean showResults, int sort) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, id);
        contentValues.put(COLUMN_NAME_MODULE_ID, moduleId);
        contentValues.put(COLUMN_NAME_NAME, name);
        contentValues.put(COLUMN_NAME_DESCRIPTION, description);
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and the readers turn it back
        // by comparing with 1.
        contentValues.put(COLUMN_NAME_SHOW_RESULTS, showResults ? 1 : 0);
        contentValues.put(COLUMN_NAME_SORT, sort);


        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);
    }

    /**
     * Like the other create, but each string is first passed through JSONParser.parseItem, and the
     * row is re-read with the parsed id so the lookup uses the key actually stored.
     */
    public static SurveyModel create(SurveyModel surveyModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, JSONParser.parseItem(surveyModel.getId()));
        contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(surveyModel.getModuleId()));
        contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(surveyModel.getName()));
        contentValues.put(COLUMN_NAME_DESCRIPTION, JSONParser.parseItem(surveyModel.getDescription()));
        contentValues.put(COLUMN_NAME_SHOW_RESULTS, surveyModel.isShowResults() ? 1 : 0);
        contentValues.put(COLUMN_NAME_SORT, surveyModel.getSort());

        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        return get(JSONParser.parseItem((surveyModel.getId())));
    }


    /**
     * True only when module id, name, description, show-results flag and sort all match; id and
     * questions are not compared. This instance's module id, name and description must be
     * non-null, since equals is called on them.
     */
    public boolean compare(SurveyModel surveyModel) {
        if (!moduleId.equals(JSONParser.parseItem(surveyModel.getModuleId()))) {
            return false;
        }

        if (!name.equals(JSONParser.parseItem(surveyModel.getName()))) {
            return false;
        }

        if (!description.equals(JSONParser.parseItem(surveyModel.getDescription()))) {
            return false;
        }

        if (showResults != surveyModel.isShowResults()) {
            return false;
        }

        if (sort != surveyModel.getSort()) {
            return false;
        }

        return true;

    }

    /**
     * Writes only the columns whose values differ, keyed by this instance's id. If nothing
     * differs, contentValues is empty, no update is issued and false is returned.
     */
    public Boolean update(SurveyModel surveyModel) {
        ContentValues contentValues = new ContentValues();
        if (!moduleId.equals(JSONParser.parseItem(surveyModel.getModuleId()))) {
            contentValues.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(surveyModel.getModuleId()));
        }
        if (!name.equals(JSONParser.parseItem(surveyModel.getName()))) {
            contentValues.put(COLUMN_NAME_NAME, JSONParser.parseItem(surveyModel.getName()));
        }

        if (!description.equals(JSONParser.parseItem(surveyModel.getDescription()))) {
            contentValues.put(COLUMN_NAME_DESCRIPTION, JSONParser.parseItem(surveyModel.getDescription()));
        }

        if (showResults != surveyModel.isShowResults()) {
            contentValues.put(COLUMN_NAME_SHOW_RESULTS, surveyModel.isShowResults() ? 1 : 0);
        }
        if (sort != surveyModel.getSort()) {
            contentValues.put(COLUMN_NAME_SORT, surveyModel.getSort());
        }
        // SQLiteDatabase.update rejects empty values, so the no-change case has to return before
        // the query is built.
        if (contentValues.size() == 0) {
            return false;
        }


        String where = COLUMN_NAME_ID + " = ?";
        String[] whereArgs = {id};

        // The row is matched by this instance's id, not the other's; count is the number of rows
        // changed, at most one because _id is the primary key.
        int count = Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, where, whereArgs);
        return count > 0;
    }

    /**
     * parsedList is placed into the IN (...) clause unchanged, so it must already be a
     * comma-separated list of SQL values; returns true when at least one row was deleted.
     */
    public static Boolean clear(String parsedList) {
        String where = COLUMN_NAME_ID + " IN (" + parsedList + ")";

        int count = Database.getInstance().getDatabase().delete(TABLE_NAME, where, null);
        return count > 0;
    }

    /**
     * Writes every column except _id from this instance onto the row with the same id. It never
     * inserts: with no matching row nothing changes and false is returned.
     */
    public Boolean save() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_MODULE_ID, moduleId);
        contentValues.put(COLUMN_NAME_NAME, name);
        contentValues.put(COLUMN_NAME_DESCRIPTION, description);
        contentValues.put(COLUMN_NAME_SHOW_RESULTS, showResults ? 1 : 0);
        contentValues.put(COLUMN_NAME_SORT, sort);

        String where = COLUMN_NAME_ID + " = ?";
        String[] whereArgs = {id};

        int count = Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, where, whereArgs);
        return count > 0;
    }

    /**
     * No ORDER BY is given, so rows come in whatever order SQLite returns; each result has
     * isComplete false and questions null.
     */
    public static List<SurveyModel> getAll() {
        List<SurveyModel> surveys = new ArrayList<>();

        // Columns are located by name through getColumnIndex, so their position in the table does
        // not matter.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String description = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            boolean showResults = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SHOW_RESULTS)) == 1;
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            surveys.add(new SurveyModel(id, moduleId, name, description, showResults, sort));
        }

        cursor.close();

        return surveys;
    }

    /**
     * Same read as getAll but keyed by _id; since _id is the primary key, no entry overwrites
     * another.
     */
    public static HashMap<String, SurveyModel> getAllAsMap() {
        HashMap<String, SurveyModel> surveys = new HashMap<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String description = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION));
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            boolean showResults = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SHOW_RESULTS)) == 1;
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));


            surveys.put(id, new SurveyModel(id, moduleId, name, description, showResults, sort));
        }

        cursor.close();

        return surveys;
    }

    /**
     * moduleId is bound as a query argument and reused for every result instead of being read from
     * the row.
     */
    public static List<SurveyModel> getByModuleId(String moduleId) {
        List<SurveyModel> surveys = new ArrayList<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + " = ?", new String[]{moduleId});

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String description = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION));
            boolean showResults = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SHOW_RESULTS)) == 1;
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            surveys.add(new SurveyModel(id, moduleId, name, description, showResults, sort));
        }

        cursor.close();

        return surveys;
    }

    /**
     * Returns the module's surveys ordered by sort, each marked complete when the left join finds
     * a solved_survey row for it.
     */
    public static List<SurveyModel> getAllDone(String moduleId) {

        List<SurveyModel> surveys = new ArrayList<>();

        // SELECT survey._id , solved_survey._id FROM survey LEFT OUTER JOIN solved_survey on survey._id = solved_survey.survey_id where survey.module_id = ?
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT " +
                // Survey Table
                TABLE_NAME + "._id AS survey__id, " +
                TABLE_NAME + ".sort AS survey_sort, " +
                TABLE_NAME + ".name AS survey_name, " +
                TABLE_NAME + ".description AS survey_description, " +
                TABLE_NAME + ".show_results AS survey_show_results, " +

                // Solved Survey Table
                "solved_survey._id AS solved_survey__id FROM " +
                TABLE_NAME + " LEFT OUTER JOIN solved_survey" +
                " ON " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " = solved_survey.survey_id WHERE " + TABLE_NAME_RECALL + COLUMN_NAME_MODULE_ID + " = ? ORDER BY " + COLUMN_NAME_SORT, new String[]{moduleId});

        // The left join yields one row per matching solved_survey row, so a survey solved twice
        // appears twice; a survey with no match still gets one row, with solved_survey__id null.
        while (cursor.moveToNext()) {
            // "solved_survey_" + "_id" gives solved_survey__id, the alias given to the solved
            // row's id in the select list.
            String solvedId = cursor.getString(cursor.getColumnIndex("solved_survey_" + COLUMN_NAME_ID));
            String surveyId = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NAME));
            String description = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_DESCRIPTION));
            boolean showResults = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_SHOW_RESULTS)) == 1;
            int sort = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_SORT));

            SurveyModel survey;
            // A null id means the join found no solved row; an empty string is treated the same
            // way.
            if (solvedId != null && (!solvedId.equals(""))) {
                survey = new SurveyModel(surveyId, moduleId, name, description, showResults, true, sort);
            } else {
                survey = new SurveyModel(surveyId, moduleId, name, description, showResults, false, sort);
            }
            surveys.add(survey);
        }

        cursor.close();

        return surveys;
    }

    /**
     * Returns null when no row has this id; the loop keeps the last row read, and the primary key
     * allows at most one.
     */
    public static SurveyModel get(String id) {
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{id});
        SurveyModel survey = null;
        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String description = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION));
            boolean showResults = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SHOW_RESULTS)) == 1;
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            survey = new SurveyModel(id, moduleId, name, description, showResults, sort);

        }
        cursor.close();

        return survey;
    }

    /**
     * Loads the survey and its questions in one left-joined query: one row per question, ordered
     * by survey_question.sort, with the survey columns repeated on each row. Returns null when no
     * survey has this id. The survey's sort is always 0 because the query does not select it.
     */
    public static SurveyModel getWithQuestions(String id) {
        List<SurveyQuestionModel> questions = new ArrayList<>();


        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT " +
                // Survey Table
                TABLE_NAME + ".module_id AS survey_module_id, " +
                TABLE_NAME + ".name AS survey_name, " +
                TABLE_NAME + ".description AS survey_description, " +
                TABLE_NAME + ".show_results AS survey_show_results, " +

                // Survey Question Table
                "survey_question._id AS survey_question__id, " +
                "survey_question.image_url AS survey_question_image_url, " +
                "survey_question.color AS survey_question_color, " +
                "survey_question.sort AS survey_question_sort, " +
                "survey_question.input_type AS survey_question_input_type, " +
                "survey_question.question AS survey_question_question FROM " +
                TABLE_NAME + " LEFT OUTER JOIN survey_question" +
                " ON " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " = survey_question.survey_id WHERE " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " = ? ORDER BY survey_question.sort", new String[]{id});
        // Holds the survey built from the first row; later rows only add questions.
        SurveyModel surveyTmp = null;
        while (cursor.moveToNext()) {
            // Questions info
            String qId = cursor.getString(cursor.getColumnIndex("survey_question__id"));
            String qInputType = cursor.getString(cursor.getColumnIndex("survey_question_input_type"));
            String qQuestion = cursor.getString(cursor.getColumnIndex("survey_question_question"));
            String qColor = cursor.getString(cursor.getColumnIndex("survey_question_color"));
            String qImageUrl = cursor.getString(cursor.getColumnIndex("survey_question_image_url"));
            int qSort = cursor.getInt(cursor.getColumnIndex("survey_question_sort"));

            String moduleId = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID));
            String name = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NAME));
            String description = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_DESCRIPTION));

            boolean showResults = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_SHOW_RESULTS)) == 1;

            SurveyQuestionModel question = new SurveyQuestionModel(qId, id, qInputType, qQuestion, qImageUrl, qColor, qSort);
            SurveyModel survey = new SurveyModel(id, moduleId, name, description, showResults,0);

            // A survey with no questions still yields one row from the left join, with null
            // question columns, so a question is kept only when its id is non-empty.
            if (surveyTmp == null) {
                if (question.getId() != null && !question.getId().equals("")) {
                    questions.add(question);
                }
                surveyTmp = survey;
            }
            else {
                // The list is attached only on the last row, and only when that row is not the
                // first. Trace: three questions give rows 1 to 3 and row 3 attaches all three; one
                // question gives a single row, the list is never attached, and getQuestions later
                // queries the question table instead.
                if (cursor.isLast()) {
                    if (question.getId() != null && !question.getId().equals("")) {
                        questions.add(question);
                    }
                    surveyTmp.setQuestions(questions);
                }
                else {
                    if (question.getId() != null && !question.getId().equals("")) {
                        questions.add(question);
                    }
                }
            }
        }
        cursor.close();

        return surveyTmp;
    }

    /**
     * Deletes the row with this id; true when a row was removed.
     */
    public static Boolean delete(String uuid) {
        String where = COLUMN_NAME_ID + " = ?";
        String[] whereArgs = {String.valueOf(uuid)};

        int count = Database.getInstance().getDatabase().delete(TABLE_NAME, where, whereArgs);
        return count > 0;
    }

    /**
     * Queries the solved_survey store on each call rather than reading isComplete.
     */
    public Boolean isSolved() {
        return SolvedSurveyModel.exists(id);
    }

    /**
     * Records a survey as solved only once: returns false if it is already solved, otherwise true
     * when SolvedSurveyModel.create returns a non-null result.
     */
    public static Boolean solveSurvey(String id) {
        if (!SolvedSurveyModel.exists(id)) {
            return SolvedSurveyModel.create(id) != null;
        } else {
            return false;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getId() {
        return id;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowResults() {
        return showResults;
    }

    public void setShowResults(boolean showResults) {
        this.showResults = showResults;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The database result is not kept in questions, so each call made while questions is null runs
     * a new query.
     */
    public List<SurveyQuestionModel> getQuestions() {
        if (questions != null) {
            return questions;
        }
        return SurveyQuestionModel.getForSurvey(id);
    }

    public void setQuestions(List<SurveyQuestionModel> questions) {
        this.questions = questions;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
