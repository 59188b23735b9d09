/*
 * Maps one survey answer between server JSON, an in-memory object and a row of the local
 * survey_answer SQLite table. Every field except score carries Gson annotations that tie it to its
 * JSON key. The static methods read and write rows through the Database singleton. The create
 * overloads upsert and re-read the row; instance methods compare and update check a model against
 * an incoming one after passing its strings through JSONParser.parseItem, and write only what
 * differs. Query methods turn cursor rows back into models and close each cursor after reading.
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

public class SurveyAnswerModel {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("surveys_question_id")
    private String surveysQuestionId;
    @Expose
    @SerializedName("answer")
    private String answer;
    @Expose
    @SerializedName("survey_id")
    private String surveyId;
    /**
     * Unlike the other fields, score has no Gson annotations; it gets its value through the
     * constructor, the setter or the database.
     */
    private int score;
    @Expose
    @SerializedName("sort")
    private int sort;

    public static final String TABLE_NAME = "survey_answer";
    /**
     * RECALL yields the table name followed by a dot, for qualified column names; PREFIX yields it
     * followed by an underscore.
     */
    public static final String TABLE_NAME_RECALL = (SurveyAnswerModel.TABLE_NAME + ".");
    public static final String TABLE_NAME_PREFIX = (SurveyAnswerModel.TABLE_NAME + "_");

    public static final String COLUMN_NAME_SURVEYS_QUESTION_ID = "surveys_question_id";
    public static final String COLUMN_NAME_ANSWER = "answer";
    public static final String COLUMN_NAME_SURVEY_ID = "survey_id";
    public static final String COLUMN_NAME_SCORE = "score";
    public static final String COLUMN_NAME_SORT = "sort";
    /**
     * The database key column is "_id", while the JSON key for the same value is "id".
     */
    public static final String COLUMN_NAME_ID = "_id";

    /**
     * Text primary key on _id, with surveys_question_id referencing survey_question(_id); IF NOT
     * EXISTS lets this run again without error when the table is already there.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COLUMN_NAME_ID + " TEXT PRIMARY KEY,"
                    + COLUMN_NAME_SURVEYS_QUESTION_ID + " TEXT,"
                    + COLUMN_NAME_ANSWER + " TEXT,"
                    + COLUMN_NAME_SURVEY_ID + " TEXT,"
                    + COLUMN_NAME_SORT + " INTEGER,"
                    + COLUMN_NAME_SCORE + " INTEGER,"
                    + "FOREIGN KEY(" + COLUMN_NAME_SURVEYS_QUESTION_ID + ") REFERENCES survey_question(_id))";
    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Builds the object only; nothing touches the database.
     */
    public SurveyAnswerModel(String id, String surveyQuestionId, String answer, String surveyId, int score, int sort){

        this.id = id;
        this.surveysQuestionId = surveyQuestionId;
        this.answer = answer;
        this.surveyId = surveyId;
        this.score = score;
        this.sort = sort;

    }

    /**
     * CONFLICT_REPLACE swaps out any existing row with the same _id in full, so this works as an
     * upsert. The stored row is then read back through get, which returns null if no row with that
     * id exists.
     */
    public static SurveyAnswerModel create(String id, String surveysQuestionId, String answer, String surveyId, int score, int sort){

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_SURVEYS_QUESTION_ID, surveysQuestionId);
        values.put(COLUMN_NAME_ANSWER, answer);
        values.put(COLUMN_NAME_SURVEY_ID, surveyId);
        values.put(COLUMN_NAME_SCORE, score);
        values.put(COLUMN_NAME_SORT, sort);


        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);

    }

    /**
     * Same upsert, but each string field is first run through JSONParser.parseItem. The lookup
     * uses the parsed id so it matches the key that was actually stored.
     */
    public static SurveyAnswerModel create(SurveyAnswerModel model){

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(model.getId()));
        values.put(COLUMN_NAME_SURVEYS_QUESTION_ID, JSONParser.parseItem(model.getSurveysQuestionId()));
        values.put(COLUMN_NAME_ANSWER, JSONParser.parseItem(model.getAnswer()));
        values.put(COLUMN_NAME_SURVEY_ID, JSONParser.parseItem(model.getSurveyId()));
        values.put(COLUMN_NAME_SCORE, model.getScore());
        values.put(COLUMN_NAME_SORT, model.getSort());


        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return get(JSONParser.parseItem(model.getId()));

    }

    /**
     * True only when every field but id matches; strings are compared after parseItem. For
     * example, same question, text and survey but sort 2 against 3 returns false at the sort
     * check. The string fields of this object must be non-null, since equals is called on them.
     */
    public boolean compare(SurveyAnswerModel newModel){

        if(!this.surveysQuestionId.equals(JSONParser.parseItem(newModel.getSurveysQuestionId()))){
            return false;
        }

        if(!this.answer.equals(JSONParser.parseItem(newModel.getAnswer()))){
            return false;
        }

        if(!this.surveyId.equals(JSONParser.parseItem(newModel.getSurveyId()))){
            return false;
        }

        if(this.score != newModel.getScore()){
            return false;
        }

        if(this.sort != newModel.getSort()){
            return false;
        }

        return true;

    }

    /**
     * Puts into the ContentValues only the columns that differ from the incoming model, then
     * updates the row keyed by this.id. For example, if only score changes from 0 to 5, just score
     * is written. Returns true when at least one row matched. The object's own fields are not
     * changed.
     */
    public Boolean update(SurveyAnswerModel newModel){
        Boolean success = false;

        ContentValues values = new ContentValues();

        if(!this.surveysQuestionId.equals(JSONParser.parseItem(newModel.getSurveysQuestionId()))){
            values.put(COLUMN_NAME_SURVEYS_QUESTION_ID, JSONParser.parseItem(newModel.getSurveysQuestionId()));
        }

        if(!this.answer.equals(JSONParser.parseItem(newModel.getAnswer()))){
            values.put(COLUMN_NAME_ANSWER, JSONParser.parseItem(newModel.getAnswer()));
        }

        if(!this.surveyId.equals(JSONParser.parseItem(newModel.getSurveyId()))){
            values.put(COLUMN_NAME_SURVEY_ID, JSONParser.parseItem(newModel.getSurveyId()));
        }

        if(this.score != newModel.getScore()){
            values.put(COLUMN_NAME_SCORE, newModel.getScore());
        }

        if(this.sort != newModel.getSort()){
            values.put(COLUMN_NAME_SORT, newModel.getSort());
        }

        String where = COLUMN_NAME_ID + " = ?";
        String[] whereParams = {String.valueOf(this.id)};

        int affectedRows = Database.getInstance().getDatabase().update(TABLE_NAME, values, where, whereParams);

        if(affectedRows > 0){
            success = true;
        }

        return success;
    }

    /**
     * The argument is inserted into IN (...) as raw SQL text, so it must already be a valid,
     * comma-separated list of quoted ids; for example, 'a','b' removes rows a and b. Returns true
     * if any row was deleted.
     */
    public static Boolean clear(String where) {
        Boolean success = false;
        where = SurveyAnswerModel.COLUMN_NAME_ID + " IN (" + where + ")";
        int affectedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, where, null);

        if(affectedRows > 0){
            success = true;
        }

        return success;
    }

    /**
     * Writes every field except id over the row with this id; it never inserts, so it returns
     * false when no such row exists.
     */
    public Boolean save(){
        Boolean success = false;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_SURVEYS_QUESTION_ID, surveysQuestionId);
        values.put(COLUMN_NAME_ANSWER, answer);
        values.put(COLUMN_NAME_SURVEY_ID, surveyId);
        values.put(COLUMN_NAME_SCORE, score);
        values.put(COLUMN_NAME_SORT, sort);

        String where = COLUMN_NAME_ID + " = ?";
        String[] whereParams = {String.valueOf(id)};

        int affectedRows = Database.getInstance().getDatabase().update(TABLE_NAME, values, where, whereParams);

        if(affectedRows > 0){
            success = true;
        }

        return success;
    }

    /**
     * Reads the whole table in no set order; columns are found by name, so their order in the
     * table does not matter.
     */
    public static List<SurveyAnswerModel> getAll(){

        List<SurveyAnswerModel> list = new ArrayList<SurveyAnswerModel>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while(cursor.moveToNext()){

            String answer = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ANSWER));
            String surveyId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SURVEY_ID));
            int score = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SCORE));
            String surveysQuestionId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SURVEYS_QUESTION_ID));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            list.add(new SurveyAnswerModel(id, surveysQuestionId, answer, surveyId, score, sort));

        }
        cursor.close();

        return list;
    }

    /**
     * Keyed by _id; because that column is the primary key, no row can replace another in the map.
     */
    public static HashMap<String, SurveyAnswerModel> getAllAsMap(){

        HashMap<String, SurveyAnswerModel> map = new HashMap<String, SurveyAnswerModel>();

        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while(cursor.moveToNext()){

            String answer = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ANSWER));
            String surveyId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SURVEY_ID));
            int score = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SCORE));
            String surveysQuestionId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SURVEYS_QUESTION_ID));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            map.put(id, new SurveyAnswerModel(id, surveysQuestionId, answer, surveyId, score, sort));

        }
        cursor.close();

        return map;
    }

    /**
     * Returns null when no row matches; since _id is the primary key, the loop sees at most one
     * row.
     */
    public static SurveyAnswerModel get(String id){

        SurveyAnswerModel object = null;

        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where _id = ?", new String[]{id});

        while(cursor.moveToNext()){

            String answer = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ANSWER));
            String surveyId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SURVEY_ID));
            int score = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SCORE));
            String surveysQuestionId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SURVEYS_QUESTION_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));
            object = new SurveyAnswerModel(id, surveysQuestionId, answer, surveyId, score, sort);

        }
        cursor.close();

        return object;
    }

    /**
     * Sorted by sort, with answer text breaking ties: rows (1, "No"), (0, "Yes") and (1, "Maybe")
     * come back as Yes, Maybe, No.
     */
    public static List<SurveyAnswerModel> getAllForQuestion(String surveyQuestionId) {

        List<SurveyAnswerModel> list = new ArrayList<SurveyAnswerModel>();
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM "
                + TABLE_NAME
                + " where " + COLUMN_NAME_SURVEYS_QUESTION_ID + " = ? ORDER BY " + COLUMN_NAME_SORT + ", " + COLUMN_NAME_ANSWER, new String[]{surveyQuestionId});

        while(cursor.moveToNext()){

            String answer = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ANSWER));
            String surveyId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SURVEY_ID));
            int score = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SCORE));
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            int sort = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SORT));

            list.add(new SurveyAnswerModel(id, surveyQuestionId, answer, surveyId, score, sort));

        }
        cursor.close();

        return list;

    }

    /**
     * Removes the row with this id; returns false when none existed.
     */
    public static Boolean delete(String id) {

        Boolean success = false;
        String where = COLUMN_NAME_ID + " = ?";
        String[] whereParams = {String.valueOf(id)};
        int affectedRows = Database.getInstance().getDatabase().delete(TABLE_NAME, where, whereParams);

        if(affectedRows > 0){
            success = true;
        }

        return success;

    }

    public String getSurveysQuestionId() {
        return surveysQuestionId;
    }

    public void setSurveysQuestionId(String surveysQuestionId) {
        this.surveysQuestionId = surveysQuestionId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
