/*
 * Opens the quiz screens for one module id, but only after an authorisation step. launch checks
 * the id, copies selected action parameters into a new map and gives it to an AuthorisationModule,
 * which may also get a push action id. It then registers a listener through prepareModule before
 * calling launch on that module. When the listener fires, it builds one argument Bundle and shows
 * either the quiz selection screen alone or that screen plus a specific quiz, and then updates the
 * menu highlight.
 */
package us.elrotro.conferenceapp2.module.quiz.module

import android.os.Bundle
import android.support.v4.app.Fragment

import us.elrotro.conferenceapp2.managers.CustomFragmentManager
import us.elrotro.conferenceapp2.module.BaseModule
import us.elrotro.conferenceapp2.module.login.AuthorisationModule
import us.elrotro.conferenceapp2.module.menu.MenuManager
import us.elrotro.conferenceapp2.module.quiz.QuizFragment
import us.elrotro.conferenceapp2.module.quiz.QuizSelectFragment
import us.elrotro.conferenceapp2.module.quiz.QuizSummaryFragment
import us.elrotro.conferenceapp2.module.quiz.helper.QuizDataBaseHelper

class QuizModule(id: String?, actionParams: Map<String, String>) : BaseModule("quizes", id, actionParams) {

    /**
     * Only "default" is listed, so any actionType value resolves to mode 0.
     */
    val ALLOWED_ACTION_MODES = mapOf("default" to 0)
    val ALLOWED_FEATURES: List<String> = emptyList()

    var actionMode: Int = 0

    override fun prepareModule() {
        // An empty id is rejected the same way as a null one.
        if (id == "" || id == null) {
            throw NullPointerException("id cannot be null")
        }
    }

    protected override fun prepareModule(actionMode: String?) {
    }

    @Throws(BaseModule.ModuleNotPreparedException::class)
    override fun launch(): Boolean {
        //If an action type is given, get the specified mode
        if (actionParams["actionType"] != null) this.actionMode = if (ALLOWED_ACTION_MODES[actionParams["actionType"]] == null) 0 else ALLOWED_ACTION_MODES[actionParams["actionType"]]!!

        // launch repeats the id check but throws the exception type declared in @Throws above.
        if (id == "" || id == null) {
            throw ModuleNotPreparedException("id cannot be null")
        }
        val prepActionParams = HashMap<String, String>()
        // Only the exact string "true" sets the menu flag.
        if (actionParams["menuType"] != null && actionParams["menuType"] == "true")
            prepActionParams["is_menu_type"] = "true"

        // A user_id of "0" is treated as absent and is not forwarded.
        if (actionParams["user_id"] != null && actionParams["user_id"] != Integer.toString(0))
            prepActionParams["user_id"] = actionParams["user_id"]!!

        if (actionParams["menu_row_position"] != null)
            prepActionParams["menu_row_position"] = actionParams["menu_row_position"]!!

        prepActionParams["default"] = "1"

        // The authorisation module gets this module's tag and id and the filtered parameters, not
        // the raw actionParams.
        val authorisationModule = AuthorisationModule(tag, id, prepActionParams)

        if (actionParams.containsKey("action_id") && actionParams.containsKey("survey_id")) {
            val actionId: String
            // An action_id starting with "s/" is used as it is. Otherwise its second "/" segment
            // is combined with survey_id, so "q/12" with survey "7" gives "s/4336/12/7". An id
            // without "/" has no index 1 and throws.
            if (actionParams["action_id"]!!.startsWith("s/"))
                actionId = actionParams["action_id"]!!
            else
                actionId = "s/4336/" + actionParams["action_id"]!!.split("/")[1] + "/" + actionParams["survey_id"]

            authorisationModule.setPushAction(actionId)
        }

        // Authorise first, then open the quiz screens
        authorisationModule.prepareModule(object : BaseModule.ModuleListener {
            // The same Bundle is shared by every fragment created below.
            override fun onModuleActionFinished() {

                val arguments = Bundle()
                arguments.putIntegerArrayList("features", features)

                if (prepActionParams.containsKey("user_id")) {
                    arguments.putString("user_id", prepActionParams["user_id"])
                }
                arguments.putString("moduleId", id)

                if (actionParams.containsKey("survey_id")) {
                    arguments.putString("survey_id", actionParams["survey_id"])

                    val quizSelectFragment = QuizSelectFragment()
                    val surveyId: Int
                    // A non-numeric survey_id makes parseInt throw NumberFormatException.
                    surveyId = Integer.parseInt(actionParams["survey_id"]!!)

                    val quiz = QuizDataBaseHelper.getQuiz(surveyId)
                    // With survey_id removed, a later launch of this instance takes the
                    // selection-only branch.
                    actionParams.remove("survey_id")
                    arguments.putParcelable("QUIZ", quiz)

                    // A finished quiz opens its summary; otherwise the quiz itself opens.
                    val quizFragment: Fragment = if (quiz.isFinished) QuizSummaryFragment() else QuizFragment()

                    quizSelectFragment.setArguments(arguments)
                    quizFragment.setArguments(arguments)

                    // The selection screen goes on the back stack first, then the quiz screen
                    // replaces it without a back stack entry.
                    CustomFragmentManager.getInstance().replaceAndAddToBackStack(quizSelectFragment, tag, id)
                    CustomFragmentManager.getInstance().replaceWithoutAddingToBackStackInBackground(quizFragment, quiz.name, id)

                    for (row in MenuManager.getInstance().getMenuRows()) {
                        if (row.getModuleId() == id) {
                            // A row id is turned into a list position by subtracting one, so row
                            // id 3 selects position 2.
                            MenuManager.getInstance().setSelectedMenuRowPosition(row.getId() - 1)
                            MenuManager.getInstance().getListAdapter().notifyDataSetChanged()
                        }
                    }
                } else {
                    val quizSelectFragment = QuizSelectFragment()
                    quizSelectFragment.setArguments(arguments)
                    CustomFragmentManager.getInstance().replaceAndAddToBackStack(quizSelectFragment, tag, id)
                }
                // launched is set only inside the listener, after authorisation has finished.
                launched = true
            }
        })

        // This call comes after the listener is registered. launch returns true no matter how
        // authorisation turns out.
        authorisationModule.launch()
        return true
    }

    override fun setFeature(featureId: Int): Boolean {
        TODO("not implemented")
    }
}
