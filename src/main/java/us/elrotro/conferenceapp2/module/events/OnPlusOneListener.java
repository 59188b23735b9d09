/*
 * One-method callback carrying the id of the question that received a vote.
 */
package us.elrotro.conferenceapp2.module.events;

/**
 * Told when the user votes for a question.
 */
public interface OnPlusOneListener {
    void onPlusOne(Integer questionId);
}
