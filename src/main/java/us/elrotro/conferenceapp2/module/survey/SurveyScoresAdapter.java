/*
 * Feeds a ListView with one row per survey question, showing its number, its text and a label plus
 * a progress bar for each answer. The accent color is read once in the constructor from the app's
 * ConfigModel, falling back to #119dda. getView reuses recycled rows through a ViewHolder and
 * clears their old answer views before adding new ones.
 */
package us.elrotro.conferenceapp2.module.survey;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meetingapplication.play.R;

import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomProgressView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.model.ConfigModel;

/**
 * Adapter for the survey scores list
 */
public class SurveyScoresAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SurveyQuestionModel> surveyQuestions;
    private Context context;
    /**
     * Passed to Color.parseColor in getView, so it must be a value that method accepts or it
     * throws IllegalArgumentException.
     */
    private String color;

    public SurveyScoresAdapter(Context context, List<SurveyQuestionModel> surveyQuestions) {
        mInflater = LayoutInflater.from(context);
        this.surveyQuestions = surveyQuestions;
        this.context = context;

        ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (config != null) {
            color = config.getSecondaryColor();
        } else {
            color = "#119dda";
        }
    }

    @Override
    public int getCount() {
        return surveyQuestions.size();
    }

    @Override
    public SurveyQuestionModel getItem(int position) {
        return surveyQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    /**
     * A view for each cell. View is reused when available.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        SurveyQuestionModel question = surveyQuestions.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.survey_score_list_row, parent, false);
            holder = new ViewHolder();
            holder.questionText = (TextView) convertView.findViewById(R.id.survey_score_question_text);
            holder.questionNumberTv = (TextView) convertView.findViewById(R.id.survey_score_question_number_label);
            holder.questionScoreLayout = (LinearLayout) convertView.findViewById(R.id.survey_scores_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.questionText.setText(question.getQuestion());
        // Position is zero-based, so the pre-increment makes the first row read 1.
        holder.questionNumberTv.setText(String.format(context.getString(R.string.survey_question_number_label), ++position));
        holder.questionNumberTv.setTextColor(Color.parseColor(color));

        // A recycled row still holds the previous question's answer views.
        if (holder.questionScoreLayout.getChildCount() > 0)
            holder.questionScoreLayout.removeAllViews();

        // May run a database query for this row when the question's answers were not loaded.
        List<SurveyAnswerModel> answers = question.getAnswers();
        // Total of all answer scores for this question, given to every bar along with that
        // answer's own score; scores 3 and 1 give a total of 4.
        int sum = 0;
        for (SurveyAnswerModel answer : answers) {
            sum += answer.getScore();
        }

        for (SurveyAnswerModel answer : answers) {
            CustomTextView textView = new CustomTextView(context);
            textView.setFont(2);
            // An empty answer text shows the survey_answer_custom_text string instead.
            textView.setText(!answer.getAnswer().isEmpty() ? answer.getAnswer() : context.getString(R.string.survey_answer_custom_text));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.main_half_side_margin));
            textView.setLayoutParams(textParams);
            holder.questionScoreLayout.addView(textView);
            CustomProgressView progress = new CustomProgressView(context, Color.parseColor(color), sum, answer.getScore());
            holder.questionScoreLayout.addView(progress);
        }

        return convertView;
    }

    /**
     * Only swaps the list; notifyDataSetChanged must be called for the ListView to redraw.
     */
    public void setSurveyQuestions(List<SurveyQuestionModel> surveysQuestions) {
        this.surveyQuestions = surveysQuestions;
    }

    private static class ViewHolder {
        TextView questionNumberTv;
        TextView questionText;
        LinearLayout questionScoreLayout;
    }
}
