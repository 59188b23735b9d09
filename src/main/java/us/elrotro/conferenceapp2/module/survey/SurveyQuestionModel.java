/*
 * Maps survey questions between JSON (through Gson field annotations), Java objects and the local
 * SQLite table survey_question, reached through the shared Database singleton. Parsed objects are
 * stored with create(SurveyQuestionModel), checked against the stored copy with compare and, when
 * they differ, written back with update. Those three methods pass values through
 * JSONParser.parseItem and replace an empty color with the same default, so a re-parsed question
 * compares equal to the stored one. Readers build models from cursors. The join readers also
 * attach survey_answer rows, while the plain readers leave answers null so getAnswers loads them
 * on demand.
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

public class SurveyQuestionModel {
    public static final String TABLE_NAME = "survey_question";
    /**
     * Alias prefix for joined columns: prefix plus column name, e.g. survey_question__id for _id,
     * so the question's columns don't clash with survey_answer columns of the same name such as
     * _id.
     */
    public static final String TABLE_NAME_PREFIX = "survey_question_";
    /**
     * Table qualifier ending in a dot; prepended to a column name it gives
     * survey_question.question in joined SQL.
     */
    public static final String TABLE_NAME_RECALL = "survey_question.";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_SURVEY_ID = "survey_id";
    public static final String COLUMN_NAME_INPUT_TYPE = "input_type";
    public static final String COLUMN_NAME_COLOR = "color";
    public static final String COLUMN_NAME_QUESTION = "question";
    public static final String COLUMN_NAME_SORT = "sort";
    public static final String COLUMN_NAME_IMAGE_URL = "image_url";

    /**
     * _id is TEXT, so ids match as strings; as primary key each id occurs at most once, which get
     * and getAllAsMap rely on.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_SURVEY_ID + " TEXT," +
                    COLUMN_NAME_INPUT_TYPE + " TEXT," +
                    COLUMN_NAME_COLOR + " TEXT," +
                    COLUMN_NAME_QUESTION + " TEXT," +
                    COLUMN_NAME_SORT + " INTEGER," +
                    COLUMN_NAME_IMAGE_URL + " TEXT," +
                    "FOREIGN KEY(" + COLUMN_NAME_SURVEY_ID + ") REFERENCES survey(_id)" +
                    ")";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("survey_id")
    @Expose
    private String surveyId;

    @SerializedName("input_type")
    @Expose
    private String inputType;

    @SerializedName("color")
    @Expose
    private String color;

    @SerializedName("question")
    @Expose
    private String question;

    /**
     * Display order within a survey; getForSurvey and getAllWithAnswers order questions by it.
     */
    @SerializedName("sort")
    @Expose
    private int sort;

    /**
     * The JSON key photo_url maps to the image_url column.
     */
    @SerializedName("photo_url")
    @Expose
    private String imageUrl;

    /**
     * Not annotated for JSON; null unless set by the second constructor or setAnswers, and null
     * makes getAnswers query the database.
     */
    private List<SurveyAnswerModel> answers;

    /**
     * Leaves answers null, so getAnswers falls back to a database lookup.
     */
    public SurveyQuestionModel(String id, String surveyId, String inputType, String question, String imageUrl, String color, int sort){
        this.id = id;
        this.surveyId = surveyId;
        this.inputType = inputType;
        this.question = question;
        this.imageUrl = imageUrl;
        this.sort = sort;
        this.color = color;
    }

    /**
     * Keeps the given list reference as is, unlike setAnswers, which copies.
     */
    public SurveyQuestionModel(String id, String surveyId, String inputType, String question, String imageUrl, List<SurveyAnswerModel> answers, String color, int sort){
        this.id = id;
        this.surveyId = surveyId;
        this.inputType = inputType;
        this.question = question;
        this.imageUrl = imageUrl;
        this.answers = answers;
        this.sort = sort;
        this.color = color;
    }

    /**
     * Stores raw values without parseItem or color defaulting; CONFLICT_REPLACE overwrites an
     * existing row with the same id.
     */
    public static SurveyQuestionModel create(String id, String surveyId, String inputType, String question, String imageUrl, String color, int sort){
        ContentValues values = new ContentValues();
        values.put(SurveyQuestionModel.COLUMN_NAME_ID, id);
        values.put(SurveyQuestionModel.COLUMN_NAME_SURVEY_ID, surveyId);
        values.put(SurveyQuestionModel.COLUMN_NAME_INPUT_TYPE, inputType);
        values.put(SurveyQuestionModel.COLUMN_NAME_QUESTION, question);
        values.put(SurveyQuestionModel.COLUMN_NAME_IMAGE_URL, imageUrl);
        values.put(SurveyQuestionModel.COLUMN_NAME_SORT, sort);
        values.put(SurveyQuestionModel.COLUMN_NAME_COLOR, color);

        Database.getInstance().getDatabase().insertWithOnConflict(SurveyQuestionModel.TABLE_NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);

        // Reads the row back through get, so the result has answers null and is null when no row
        // was stored.
        return SurveyQuestionModel.get(id);
    }

    public static SurveyQuestionModel create(SurveyQuestionModel surveyQuestion) {
        ContentValues values = new ContentValues();
        // Each string passes through JSONParser.parseItem before storage; compare and update make
        // the same call, so stored values line up with what they are later compared against.
        values.put(SurveyQuestionModel.COLUMN_NAME_ID, JSONParser.parseItem(surveyQuestion.getId()));
        values.put(SurveyQuestionModel.COLUMN_NAME_SURVEY_ID, JSONParser.parseItem(surveyQuestion.getSurveyId()));
        values.put(SurveyQuestionModel.COLUMN_NAME_INPUT_TYPE, JSONParser.parseItem(surveyQuestion.getInputType()));
        values.put(SurveyQuestionModel.COLUMN_NAME_QUESTION, JSONParser.parseItem(surveyQuestion.getQuestion()));
        values.put(SurveyQuestionModel.COLUMN_NAME_IMAGE_URL, JSONParser.parseItem(surveyQuestion.getImageUrl()));
        // An empty parsed color is stored as the default #119dda; compare and update apply the
        // same substitution.
        values.put(SurveyQuestionModel.COLUMN_NAME_COLOR, JSONParser.parseItem(surveyQuestion.getColor()).equals("") ? "#119dda" : JSONParser.parseItem(surveyQuestion.getColor()));
        values.put(SurveyQuestionModel.COLUMN_NAME_SORT, surveyQuestion.getSort());

        Database.getInstance().getDatabase().insertWithOnConflict(SurveyQuestionModel.TABLE_NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);

        // Read back by the parsed id, the key the row was stored under.
        return SurveyQuestionModel.get(JSONParser.parseItem(surveyQuestion.getId()));
    }

    /**
     * ids is pasted into the SQL verbatim, so it must already be a comma-separated list of SQL
     * literals, e.g. 'q1','q2' gives _id IN ('q1','q2'). Returns true only when at least one row
     * was deleted.
     */
    public static Boolean clear(String ids) {
        String where = SurveyQuestionModel.COLUMN_NAME_ID + " IN (" + ids + ")";

        return Database.getInstance().getDatabase().delete(SurveyQuestionModel.TABLE_NAME,
                where,
                null) > 0;
    }

    /**
     * Checks this stored model against a freshly parsed one with the same normalization as create;
     * id is not compared, and the fields of this must be non-null since equals is called on them.
     * Example: a stored color #119dda and an incoming empty color count as equal.
     */
    public boolean compare(SurveyQuestionModel surveyQuestion) {
        if(!this.surveyId.equals(JSONParser.parseItem(surveyQuestion.getSurveyId())))
            return false;
        if(!this.inputType.equals(JSONParser.parseItem(surveyQuestion.getInputType())))
            return false;
        if(!this.question.equals(JSONParser.parseItem(surveyQuestion.getQuestion())))
            return false;
        if(!this.imageUrl.equals(JSONParser.parseItem(surveyQuestion.getImageUrl())))
            return false;
        if(!this.color.equals(JSONParser.parseItem(surveyQuestion.getColor()).equals("") ? "#119dda" : JSONParser.parseItem(surveyQuestion.getColor())))
            return false;
        if(this.sort != surveyQuestion.getSort())
            return false;
        return true;
    }

    /**
     * Writes only the columns whose normalized incoming value differs, on the row with this.id;
     * the fields of this object stay unchanged. Android's update rejects an empty ContentValues
     * with IllegalArgumentException, so at least one column must differ, which compare returning
     * false guarantees since it runs the same checks.
     */
    public Boolean update(SurveyQuestionModel surveyQuestion) {
        ContentValues values = new ContentValues();
        if(!this.surveyId.equals(JSONParser.parseItem(surveyQuestion.getSurveyId())))
            values.put(SurveyQuestionModel.COLUMN_NAME_SURVEY_ID, JSONParser.parseItem(surveyQuestion.getSurveyId()));
        if(!this.inputType.equals(JSONParser.parseItem(surveyQuestion.getInputType())))
            values.put(SurveyQuestionModel.COLUMN_NAME_INPUT_TYPE, JSONParser.parseItem(surveyQuestion.getInputType()));
        if(!this.question.equals(JSONParser.parseItem(surveyQuestion.getQuestion())))
            values.put(SurveyQuestionModel.COLUMN_NAME_QUESTION, JSONParser.parseItem(surveyQuestion.getQuestion()));
        if(!this.imageUrl.equals(JSONParser.parseItem(surveyQuestion.getImageUrl())))
            values.put(SurveyQuestionModel.COLUMN_NAME_IMAGE_URL, JSONParser.parseItem(surveyQuestion.getImageUrl()));
        // Computed once so the compared and the stored color are the same value.
        String newColor = JSONParser.parseItem(surveyQuestion.getColor()).equals("") ? "#119dda" : JSONParser.parseItem(surveyQuestion.getColor());
        if(!this.color.equals(newColor))
            values.put(SurveyQuestionModel.COLUMN_NAME_COLOR, newColor);
        if(this.sort != surveyQuestion.getSort())
            values.put(SurveyQuestionModel.COLUMN_NAME_SORT, surveyQuestion.getSort());

        String where = SurveyQuestionModel.COLUMN_NAME_ID + " = ?";
        // String.valueOf turns a null id into the text "null", which then matches only a row with
        // that literal id.
        String[] whereArgs = {String.valueOf(this.id)};

        return Database.getInstance().getDatabase().update(SurveyQuestionModel.TABLE_NAME,
                values,
                where,
                whereArgs) > 0;
    }

    /**
     * Writes every field except id and answers onto the existing row with this.id; it never
     * inserts, so it returns false when no such row exists.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();
        values.put(SurveyQuestionModel.COLUMN_NAME_SURVEY_ID, this.surveyId);
        values.put(SurveyQuestionModel.COLUMN_NAME_INPUT_TYPE, this.inputType);
        values.put(SurveyQuestionModel.COLUMN_NAME_QUESTION, this.question);
        values.put(SurveyQuestionModel.COLUMN_NAME_IMAGE_URL, this.imageUrl);
        values.put(SurveyQuestionModel.COLUMN_NAME_SORT, this.sort);
        values.put(SurveyQuestionModel.COLUMN_NAME_COLOR, this.color);

        String where = SurveyQuestionModel.COLUMN_NAME_ID + " = ?";
        String[] whereArgs = {String.valueOf(this.id)};

        return Database.getInstance().getDatabase().update(SurveyQuestionModel.TABLE_NAME,
                values,
                where,
                whereArgs) > 0;
    }

    /**
     * No ORDER BY, so row order is whatever SQLite returns; each model's answers stay null.
     */
    public static List<SurveyQuestionModel> getAll() {
        List<SurveyQuestionModel> surveyQuestions = new ArrayList<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
                "SELECT * FROM " + SurveyQuestionModel.TABLE_NAME, null);
        while (cursor.moveToNext()) {
            String question = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_QUESTION));
            String type = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_INPUT_TYPE));
            String surveyId = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_SURVEY_ID));
            String id = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_ID));
            String imageUrl = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_IMAGE_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_SORT));
            String color = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_COLOR));

            surveyQuestions.add(new SurveyQuestionModel(id, surveyId, type, question, imageUrl, color, sort));
        }

        cursor.close();

        return surveyQuestions;
    }

    /**
     * Keyed by _id; as _id is the primary key, no entry is overwritten.
     */
    public static HashMap<String, SurveyQuestionModel> getAllAsMap() {
        HashMap<String, SurveyQuestionModel> surveyQuestions = new HashMap<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
                "SELECT * FROM " + SurveyQuestionModel.TABLE_NAME, null);
        while (cursor.moveToNext()) {
            String question = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_QUESTION));
            String type = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_INPUT_TYPE));
            String surveyId = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_SURVEY_ID));
            String id = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_ID));
            String imageUrl = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_IMAGE_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_SORT));
            String color = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_COLOR));

            surveyQuestions.put(id, new SurveyQuestionModel(id, surveyId, type, question, imageUrl, color, sort));
        }

        cursor.close();

        return surveyQuestions;
    }

    /**
     * Returns null when no row has this id; the primary key allows at most one row, so the loop
     * runs zero or one time.
     */
    public static SurveyQuestionModel get(String idd) {
        SurveyQuestionModel surveyQuestion = null;

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
                "SELECT * FROM " + SurveyQuestionModel.TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{idd});
        while (cursor.moveToNext()) {
            String question = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_QUESTION));
            String type = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_INPUT_TYPE));
            String surveyId = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_SURVEY_ID));
            String imageUrl = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_IMAGE_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_SORT));
            String color = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_COLOR));

            surveyQuestion = new SurveyQuestionModel(idd, surveyId, type, question, imageUrl, color, sort);
        }

        cursor.close();

        return surveyQuestion;
    }

    /**
     * Builds each question of one survey with its answers from a single joined query. The inner
     * JOIN drops questions that have no answers, and every question gets sort 0 because the
     * question sort column is not selected. An empty result gives an empty list.
     */
    public static List<SurveyQuestionModel> getAllWithAnswers(String surveyId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(TABLE_NAME_RECALL).append(COLUMN_NAME_IMAGE_URL).append(" AS ").append(TABLE_NAME_PREFIX).append(COLUMN_NAME_IMAGE_URL).append(", ");
        sql.append(TABLE_NAME_RECALL).append(COLUMN_NAME_INPUT_TYPE).append(" AS ").append(TABLE_NAME_PREFIX).append(COLUMN_NAME_INPUT_TYPE).append(", ");
        sql.append(TABLE_NAME_RECALL).append(COLUMN_NAME_QUESTION).append(" AS ").append(TABLE_NAME_PREFIX).append(COLUMN_NAME_QUESTION).append(", ");
        sql.append(TABLE_NAME_RECALL).append(COLUMN_NAME_COLOR).append(" AS ").append(TABLE_NAME_PREFIX).append(COLUMN_NAME_COLOR).append(", ");
        sql.append(TABLE_NAME_RECALL).append(COLUMN_NAME_ID).append(" AS ").append(TABLE_NAME_PREFIX).append(COLUMN_NAME_ID).append(", ");
        sql.append("survey_answer._id AS survey_answer__id, ");
        sql.append("survey_answer.answer AS survey_answer_answer, ");
        sql.append("survey_answer.sort AS survey_answer_sort, ");
        sql.append("survey_answer.score AS survey_answer_score ");
        sql.append("FROM ");
        sql.append(TABLE_NAME).append(" ");
        // Answers point to their question through survey_answer.surveys_question_id.
        sql.append("JOIN survey_answer ON ").append(TABLE_NAME_RECALL).append(COLUMN_NAME_ID).append(" = survey_answer.surveys_question_id ");
        sql.append("WHERE ").append(TABLE_NAME_RECALL).append(COLUMN_NAME_SURVEY_ID).append(" = ? ");
        // Rows come grouped by question, as the loop below reads them. Answer ids break ties
        // between answers with the same sort value, which keeps the order stable.
        sql.append("ORDER BY ").append(TABLE_NAME_RECALL).append(COLUMN_NAME_SORT).append(", survey_answer.surveys_question_id, survey_answer.sort, survey_answer._id");

        // surveyQuestion is the question being filled, and surveyAnswers collects its answers
        // until the question id changes.
        List<SurveyQuestionModel> surveyQuestions = new ArrayList<>();
        SurveyQuestionModel surveyQuestion = null;
        List<SurveyAnswerModel> surveyAnswers = new ArrayList<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
                sql.toString(),
                new String[] {
                        surveyId
                });

        SurveyAnswerModel surveyAnswer = null;
        SurveyQuestionModel tmpQuestion = null;

        // Each row is one answer joined with its question.
        while (cursor.moveToNext()) {
            String surveyAnswerId = cursor.getString(cursor.getColumnIndex("survey_answer__id"));
            String answer = cursor.getString(cursor.getColumnIndex("survey_answer_answer"));
            int score = cursor.getInt(cursor.getColumnIndex("survey_answer_score"));
            int sort = cursor.getInt(cursor.getColumnIndex("survey_answer_sort"));

            String questionId = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ID));
            String question = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_QUESTION));
            String type = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_INPUT_TYPE));
            String imageUrl = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_IMAGE_URL));
            String color = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_COLOR));

            surveyAnswer = new SurveyAnswerModel(surveyAnswerId, questionId, answer, surveyId, score, sort);
            // A question object is built for every row but kept only when its id starts a new
            // group.
            tmpQuestion = new SurveyQuestionModel(questionId, surveyId, type, question, imageUrl, color, 0);

            // Trace for rows (q1,a1),(q1,a2),(q2,a3): row 1 starts q1 with [a1]; row 2 has the
            // same id, so a2 is added; row 3 has a new id, so q1 gets [a1,a2] and is added, the
            // list becomes [a3] and q2 is current; row 3 is also last, so q2 gets [a3] and is
            // added.
            if (surveyQuestion == null) {
                surveyQuestion = tmpQuestion;
                surveyAnswers.add(surveyAnswer);
            } else {
                if (surveyQuestion.getId().equals(tmpQuestion.getId())) {
                    surveyAnswers.add(surveyAnswer);
                } else {
                    // setAnswers copies the list, which is why clearing and reusing surveyAnswers
                    // below leaves the finished question's answers intact.
                    surveyQuestion.setAnswers(surveyAnswers);
                    surveyQuestions.add(surveyQuestion);
                    // Reset data
                    surveyAnswers.clear();
                    surveyAnswers.add(surveyAnswer);
                    surveyQuestion = tmpQuestion;
                }
            }

            // The last group has no later id change to flush it, so it is added here.
            if (cursor.isLast()) {
                surveyQuestion.setAnswers(surveyAnswers);
                surveyQuestions.add(surveyQuestion);
            }
        }

        cursor.close();

        return surveyQuestions;
    }

    /**
     * Loads one question by id with its answers, ordered by answer sort then answer id; returns
     * null when no question has that id. The LEFT OUTER JOIN still yields one row for a question
     * without answers, with NULL answer columns.
     */
    public static SurveyQuestionModel getWithAnswers(String questionId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(TABLE_NAME_RECALL).append(COLUMN_NAME_IMAGE_URL).append(" AS ").append(TABLE_NAME_PREFIX).append(COLUMN_NAME_IMAGE_URL).append(", ");
        sql.append(TABLE_NAME_RECALL).append(COLUMN_NAME_INPUT_TYPE).append(" AS ").append(TABLE_NAME_PREFIX).append(COLUMN_NAME_INPUT_TYPE).append(", ");
        sql.append(TABLE_NAME_RECALL).append(COLUMN_NAME_QUESTION).append(" AS ").append(TABLE_NAME_PREFIX).append(COLUMN_NAME_QUESTION).append(", ");
        sql.append(TABLE_NAME_RECALL).append(COLUMN_NAME_COLOR).append(" AS ").append(TABLE_NAME_PREFIX).append(COLUMN_NAME_COLOR).append(", ");
        sql.append(TABLE_NAME_RECALL).append(COLUMN_NAME_SURVEY_ID).append(" AS ").append(TABLE_NAME_PREFIX).append(COLUMN_NAME_SURVEY_ID).append(", ");
        sql.append("survey_answer._id AS survey_answer__id, ");
        sql.append("survey_answer.answer AS survey_answer_answer, ");
        sql.append("survey_answer.sort AS survey_answer_sort, ");
        sql.append("survey_answer.score AS survey_answer_score ");
        sql.append("FROM ");
        sql.append(TABLE_NAME).append(" ");
        sql.append("LEFT OUTER JOIN survey_answer ON ").append(TABLE_NAME_RECALL).append(COLUMN_NAME_ID).append(" = survey_answer.surveys_question_id ");
        sql.append("WHERE ").append(TABLE_NAME_RECALL).append(COLUMN_NAME_ID).append(" = ? ");
        sql.append("ORDER BY survey_answer.sort, survey_answer._id");

        SurveyQuestionModel surveyQuestion = null;
        List<SurveyAnswerModel> surveyAnswers = new ArrayList<>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(
                sql.toString(),
                new String[] {
                        questionId
                });

        SurveyAnswerModel surveyAnswer = null;
        SurveyQuestionModel tmpQuestion = null;

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("survey_answer__id"));
            String answer = cursor.getString(cursor.getColumnIndex("survey_answer_answer"));
            int score = cursor.getInt(cursor.getColumnIndex("survey_answer_score"));
            int sort = cursor.getInt(cursor.getColumnIndex("survey_answer_sort"));

            String question = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_QUESTION));
            String type = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_INPUT_TYPE));
            String surveyId = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_SURVEY_ID));
            String imageUrl = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_IMAGE_URL));
            String color = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_COLOR));

            surveyAnswer = new SurveyAnswerModel(id, questionId, answer, surveyId, score, sort);
            // The question id comes from the argument, not the cursor, so the getId checks below
            // test questionId.
            tmpQuestion = new SurveyQuestionModel(questionId, surveyId, type, question, imageUrl, color, 0);

            // Answers are handed over only in the isLast branch, so with a single row setAnswers
            // never runs, answers stays null and getAnswers later queries the database instead.
            if (surveyQuestion == null) {
                surveyQuestion = tmpQuestion;
                if (surveyQuestion.getId() != null && !surveyQuestion.getId().equals("")) {
                    surveyAnswers.add(surveyAnswer);
                }
            } else {
                // With two or more rows, the final row adds its answer and gives the collected
                // list to the question.
                if (cursor.isLast()) {
                    if (surveyQuestion.getId() != null && !surveyQuestion.getId().equals("")) {
                        surveyAnswers.add(surveyAnswer);
                    }
                    surveyQuestion.setAnswers(surveyAnswers);
                } else {
                    if (surveyQuestion.getId() != null && !surveyQuestion.getId().equals("")) {
                        surveyAnswers.add(surveyAnswer);
                    }
                }
            }
        }

        cursor.close();

        return surveyQuestion;
    }

    /**
     * Questions of one survey ordered by sort; each model takes its survey id from the argument,
     * not the cursor.
     */
    public static List<SurveyQuestionModel> getForSurvey(String survey_id){
        List<SurveyQuestionModel> surveyQuestions = new ArrayList<>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + SurveyQuestionModel.TABLE_NAME + " where " + COLUMN_NAME_SURVEY_ID + " = ? ORDER BY " + COLUMN_NAME_SORT, new String[]{survey_id});
        while (cursor.moveToNext()) {
            String question = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_QUESTION));
            String type = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_INPUT_TYPE));
            String id = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_ID));
            String imageUrl = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_IMAGE_URL));
            int sort = cursor.getInt(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_SORT));
            String color = cursor.getString(cursor.getColumnIndex(SurveyQuestionModel.COLUMN_NAME_COLOR));

            surveyQuestions.add(new SurveyQuestionModel(id, survey_id, type, question, imageUrl, color, sort));
        }

        cursor.close();

        return surveyQuestions;
    }

    /**
     * Removes one question by id and returns true when a row was deleted; survey_answer rows are
     * not touched here.
     */
    public static Boolean delete(String idd) {
        String where = SurveyQuestionModel.COLUMN_NAME_ID + " = ?";
        String[] whereArgs = {String.valueOf(idd)};

        return Database.getInstance().getDatabase().delete(TABLE_NAME, where, whereArgs) > 0;

    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the held list when set; otherwise runs a fresh SurveyAnswerModel.getAllForQuestion
     * lookup on every call, without keeping the result.
     */
    public List<SurveyAnswerModel> getAnswers() {
        if (this.answers != null)
            return this.answers;
        return SurveyAnswerModel.getAllForQuestion(this.id);
    }

    /**
     * Copies the list, so later changes to the caller's list don't reach this model; a null
     * argument throws NullPointerException.
     */
    public void setAnswers(List<SurveyAnswerModel> answers) {
        this.answers = new ArrayList<>(answers);
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
