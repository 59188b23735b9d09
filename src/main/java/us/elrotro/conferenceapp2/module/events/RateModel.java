/*
 * Pairs a question id with a user id; only the question id is read back through a getter.
 */
package us.elrotro.conferenceapp2.module.events;

/**
 * A user's vote for a question, sent to and returned by the questions server.
 */
public class RateModel {

    private Integer questionId;
    private Integer userId;

    public RateModel(Integer questionId, Integer userId) {
        this.questionId = questionId;
        this.userId = userId;
    }

    public Integer getQuestionId() {
        return questionId;
    }
}
