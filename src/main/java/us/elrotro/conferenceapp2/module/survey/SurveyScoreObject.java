/*
 * Holds four strings fixed at construction; with no setters, a changed answer needs a new object
 * in place of the old. The constructor accepts null or any text for each value and checks none of
 * them.
 */
package us.elrotro.conferenceapp2.module.survey;

/**
 * One answer the user gave to a survey question, kept per question page until the survey is sent.
 */
public class SurveyScoreObject {

	private String surveysQuestionId;
	private String surveyId;
	private String surveysAnswerId;
	private String textResponse;

	public SurveyScoreObject(String surveysQuestionId, String surveyId, String surveysAnswerId, String textResponse) {
		this.surveysQuestionId = surveysQuestionId;
		this.surveyId = surveyId;
		this.surveysAnswerId = surveysAnswerId;
		this.textResponse = textResponse;
	}

	public String getSurveysQuestionId() {
		return surveysQuestionId;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public String getSurveysAnswerId() {
		return surveysAnswerId;
	}

	public String getTextResponse() {
		return textResponse;
	}
}
