/*
 * The top-level object Gson builds from the questions response: the event's questions together
 * with the users who wrote them.
 */
package us.elrotro.conferenceapp2.module.events;

import java.io.Serializable;
import java.util.List;

/**
 * An event's questions and their authors, as the questions server returns them.
 */
public class QuestionsModel implements Serializable {

    /**
     * Either list is null when the response lacks its key.
     */
    private List<QuestionModel> questions;
    private List<UserModel> users;

    public List<QuestionModel> getQuestions() {
        return questions;
    }

    public List<UserModel> getUsers() {
        return users;
    }
}
