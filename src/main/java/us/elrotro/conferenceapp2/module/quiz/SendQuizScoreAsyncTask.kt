/*
 * Posts a set of quiz answers as a JSON array to a survey responses endpoint on a background
 * thread, then reports the result to a listener. Callers set componentId, quizId and
 * questionAnswers before executing the task and pass the listener as its only parameter.
 * doInBackground stores that listener so onPostExecute can hand it the Boolean. Only a 201 status
 * counts as success; cancellation, a JSON error or any other response gives false.
 */
package us.elrotro.conferenceapp2.module.quiz

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import us.elrotro.conferenceapp2.Constant
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener
import us.elrotro.conferenceapp2.module.quiz.model.AnswersItem
import us.elrotro.conferenceapp2.network.ServerManager

class SendQuizScoreAsyncTask : AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    companion object {
        val TAG = SendQuizScoreAsyncTask::class.java.name
    }

    private lateinit var callback: AsyncTaskListener
    var answer: String = ""
    var quizId: String = ""
    var componentId: String = ""
    var questionAnswers: List<AnswersItem> = emptyList()

    constructor(): super(TAG)

    constructor(isRegistrable: Boolean): super(TAG, isRegistrable)

    constructor(isRegistrable: Boolean, canWait: Boolean): super(TAG, isRegistrable, canWait)

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: AsyncTaskListener): Boolean {
        // params must hold at least one listener, since an empty vararg throws here; the lateinit
        // field is what onPostExecute later reads.
        callback = params[0]
        if (!isCancelled) {
            // For example, componentId "7" and quizId "3" give CONFIGURATION_SURVEYS +
            // "/7/responses/3".
            val url = Constant.CONFIGURATION_SURVEYS + "/" + componentId + "/responses/" + quizId
            val data: String?
            try {
                data = ServerManager.prepareJSONDataString(prepareJSONArray())
            } catch (e: JSONException) {
                return false
            }

            val response = ServerManager.getInstance().postJSONToServer(url, data, false)

            // Cancellation is checked again after the request, so a task cancelled while posting
            // reports false even on a 201.
            if (!isCancelled) {
                if (response != null && response.statusCode == 201) {
                    return true

                }
            }
        }

        return false
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        callback.onTaskFinished(result)
    }

    /**
     * Builds one object per answer item, in list order, so an empty list yields an empty array.
     */
    private fun prepareJSONArray(): JSONArray {
        val dataArray = JSONArray()

        for (aa in questionAnswers)
        {
            val surveyJO = JSONObject()
            surveyJO.put("surveys_question_id", aa.questionId)
            surveyJO.put("survey_id", aa.quizId)
            surveyJO.put("surveys_answer_id", aa.id)
            surveyJO.put("text_response", aa.answer)
            dataArray.put(surveyJO)
        }

        return dataArray
    }
}
