/*
 * Posts the question set through setQuestionModel to the questions endpoint as JSON and turns the
 * server's reply into a new QuestionModel. The listener given to execute is stored during the
 * background step. When the task ends, that listener receives the parsed model, or null.
 */
package us.elrotro.conferenceapp2.module.events;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SendQuestionAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, QuestionModel>
{
    public static final String TAG = SendQuestionAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private QuestionModel questionModel;

    public SendQuestionAsyncTask()
    {
        super(TAG);
    }
    public SendQuestionAsyncTask(boolean addToQueue)
    {
        super(TAG, addToQueue);
    }
    public SendQuestionAsyncTask(boolean addToQueue, boolean beforeRest)
    {
        super(TAG, addToQueue, beforeRest);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected QuestionModel doInBackground(AsyncTaskListener... params)
    {
        // LOWER_CASE_WITH_UNDERSCORES maps camelCase field names to snake_case keys, both when
        // writing the request and when reading the reply. A field eventId therefore travels as
        // event_id unless it carries its own @SerializedName.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

        if(params != null) callback = params[0];
        if(isCancelled()) return null;

        // The question is wrapped in a DataObject before it is serialised, so the request body is
        // that wrapper's JSON.
        ServerResponseModel responseModel = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_QUESTIONS, gson.toJson(new DataObject(questionModel)), true);

        QuestionModel question = null;

        // Only the body is read here. Any response whose body parses as a QuestionModel yields a
        // result, while a null response, a parse failure or cancellation yields null.
        if(responseModel != null)
        {
            try
            {
                question = gson.fromJson(responseModel.getBody(), QuestionModel.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return question;
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(QuestionModel userModel)
    {
        super.onPostExecute(userModel);

        // The callback gets null whenever the request or the parsing failed, so listeners must
        // handle a null result.
        if (callback != null) callback.onTaskFinished(userModel);
    }

    public QuestionModel getQuestionModel() {
        return questionModel;
    }

    public void setQuestionModel(QuestionModel questionModel) {
        this.questionModel = questionModel;
    }
}
