/*
 * Holds one question. Gson builds it from the questions response, or the constructor builds it on
 * the device before it is sent. Ids and counts are boxed, so fields that Gson does not find stay
 * null.
 */
package us.elrotro.conferenceapp2.module.events;

import java.io.Serializable;

/**
 * A question asked about an event. A question made on this device has no id and a negative
 * timestamp until the server's copy replaces it.
 */
public class QuestionModel implements Serializable {

    private Integer id;
    private Integer appId;
    private String componentId;
    private String objectType;
    private String objectId;
    private String lang;
    private Integer userId;
    private String question;
    private long timestamp;
    private Integer votes;

    /**
     * Being transient keeps this view-side flag out of both Java serialization and Gson, so it is
     * false on every parsed or deserialized question.
     */
    private transient boolean plusOneProgress;

    public QuestionModel(Integer appId, String componentId, String objectType, String objectId, String lang, Integer userId, String question) {
        this.appId = appId;
        this.componentId = componentId;
        this.objectType = objectType;
        this.objectId = objectId;
        this.lang = lang;
        this.userId = userId;
        this.question = question;
        this.timestamp = -1;
        // A new question starts with zero votes, and its id is left null.
        this.votes = 0;
    }

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getQuestion() {
        return question;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Integer getVotes() {
        return votes;
    }

    /**
     * Lets the vote count change in place after a vote, without replacing the question.
     */
    public void setVotes(Integer votes) {
        this.votes = votes;
    }

    public boolean isPlusOneProgress() {
        return plusOneProgress;
    }

    public void setPlusOneProgress(boolean plusOneProgress) {
        this.plusOneProgress = plusOneProgress;
    }
}
