/*
 * Backs a list of event questions: each question becomes a row showing its text, author, age, vote
 * count and a vote button. It also keeps the list of question ids the signed-in user has voted
 * for. That list is read from shared preferences at construction, checked on every bind and click,
 * and written back after each confirmed vote. A click marks the question as in progress and hands
 * its id to the plus-one listener; the owner later calls update(RateModel) with the server's
 * answer, which records the vote and raises the count. The other update swaps a locally added
 * pending question for the server's copy.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectDoubleStateListDrawable;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectStateListDrawable;

public class QuestionsAdapter extends BaseAdapter {

    /**
     * Gson needs the full generic type to rebuild ArrayList<Integer>; the TypeToken subclass keeps
     * it past erasure, so stored JSON comes back as Integers rather than Doubles.
     */
    Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
    Gson gson = new Gson();
    /**
     * Ids of questions the current user has voted for; contains() on it decides both the button
     * look and whether a click starts a vote. It is a list, so a repeated update for the same id
     * stores that id twice.
     */
    ArrayList<Integer> votesMap = new ArrayList<>();
    private static final String QUESTION_VOTES = "questionsVotes";
    private final SharedPrefManager _prefManager = SharedPrefManager.getInstance();
    /**
     * Field initializers run before the constructor body, so getSharedVoteName already has a user
     * when the constructor reads the stored votes.
     */
    private final us.elrotro.conferenceapp2.module.networking.UserModel user = MainUserModel.getInstance().getUser();
    private LayoutInflater mInflater;
    private Context context;
    private final QuestionsModel questionsModel;
    private final DisplayImageOptions options;
    /**
     * Authors keyed by id, built once from the model's user list; getView falls back to other
     * sources when an author is missing here.
     */
    private final HashMap<Integer, UserModel> users;
    private final ImageLoader imageLoader;
    private OnPlusOneListener mOnPlusOneListener;

    /**
     * Votes are stored per user: user id 42 reads and writes key questionsVotes_42, so different
     * accounts on one device keep separate vote lists.
     */
    private String getSharedVoteName(){
        return QUESTION_VOTES + "_" + user.getId();
    }

    public QuestionsAdapter(Context context, QuestionsModel questionsModel, DisplayImageOptions options){
        // With no stored entry the string is null and Gson returns null, so the list falls back to
        // empty below; a malformed entry makes fromJson throw instead.
        String voteJson = _prefManager.getString(getSharedVoteName(), null);
        votesMap = gson.fromJson(voteJson, type);
        if(votesMap == null) {
            votesMap = new ArrayList<>();
        }
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.questionsModel = questionsModel;
        this.options = options;
        users = new HashMap<>();
        imageLoader = ImageLoader.getInstance();
        // A null user list leaves the map empty; for duplicate ids the later user replaces the
        // earlier one.
        if(questionsModel.getUsers() != null) for (UserModel user : questionsModel.getUsers()) {
            users.put(user.getId(), user);
        }
    }

    public void setOnPlusOneListener(final OnPlusOneListener l) {
        mOnPlusOneListener = l;
    }

    @Override
    public int getCount() {
        // A null question list counts as zero rows.
        if (questionsModel.getQuestions() == null) {
            return 0;
        } else {
            return questionsModel.getQuestions().size();
        }
    }

    @Override
    public QuestionModel getItem(int position) {
        return questionsModel.getQuestions().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when update() removes and re-appends
        // questions.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final QuestionModel question = getItem(position);
        // Author lookup order: the model's user map first, then the signed-in user when the ids
        // match as strings (42 against "42"), otherwise an anonymous placeholder.
        final UserModel model;
        if (users.containsKey(question.getUserId())) {
            model = users.get(question.getUserId());
        } else {
            if (user.getId().equals(String.valueOf(question.getUserId()))) {
                model = new UserModel(user);
            } else {
                model = new AnonymousUserModel(context);
            }
        }
        ViewHolder holder;
        // Holder pattern: child views are looked up once per inflated row and reused whenever the
        // list recycles that row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_question, parent, false);
            holder = new ViewHolder();
            holder.name = (CustomTextView) convertView.findViewById(R.id.event_question__name);
            holder.button = (Button) convertView.findViewById(R.id.event_question__button);
            holder.time = (CustomTextView) convertView.findViewById(R.id.event_question__time);
            holder.userPhoto = (CustomCircularImageView) convertView.findViewById(R.id.event_question__u_photo);
            holder.userName = (TextView) convertView.findViewById(R.id.event_question__user_name);
            holder.userTitle = (TextView) convertView.findViewById(R.id.event_question__user_title);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.event_question__progress_bar);
            holder.userInfoContainer = (LinearLayout) convertView.findViewById(R.id.event_question__user_info_container);
            holder.counter = (CustomTextView) convertView.findViewById(R.id.event_question_rating_text_view);
            holder.name.setFont(2);
            holder.time.setFont(2);
            holder.counter.setFont(9);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        // A recycled row may still show the spinner from another question, so both states are
        // reset before the vote branch below decides.
        holder.button.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);

        // A zero count hides the number; the Integer count is unboxed for the comparison.
        if(question.getVotes()>0){
            holder.counter.setVisibility(View.VISIBLE);
            holder.counter.setText(question.getVotes().toString());
        }else{
            holder.counter.setVisibility(View.INVISIBLE);
        }

        // The author block is hidden on the user's own questions; the user id string is parsed as
        // an integer here, so it must be numeric.
        holder.userInfoContainer.setVisibility(question.getUserId().equals(Integer.valueOf(user.getId())) ? View.INVISIBLE : View.VISIBLE);

        // Three button states: already voted shows the single vote_0_2 drawable, a vote in flight
        // swaps the button for the spinner, and otherwise a two-state drawable of vote_0_1 and
        // vote_0_2 is used. setBackground exists only from API 16, hence setBackgroundDrawable on
        // older versions.
        if (votesMap.contains(question.getId())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.button.setBackground(new PressedEffectStateListDrawable(
                        GraphicsUtils.maskingButtonNormalState(context.getResources(), R.drawable.vote_0_2,
                                context.getResources().getColor(R.color.steel_grey))));
            } else {
                holder.button.setBackgroundDrawable(new PressedEffectStateListDrawable(
                        GraphicsUtils.maskingButtonNormalState(context.getResources(), R.drawable.vote_0_2,
                                context.getResources().getColor(R.color.steel_grey))));
            }
        } else {
            if (question.isPlusOneProgress()) {
                holder.button.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.button.setBackground(new PressedEffectDoubleStateListDrawable(
                            GraphicsUtils.maskingButtonNormalState(context.getResources(), R.drawable.vote_0_1,
                                    context.getResources().getColor(R.color.steel_grey)),
                            GraphicsUtils.maskingButtonNormalState(context.getResources(), R.drawable.vote_0_2,
                                    context.getResources().getColor(R.color.steel_grey))));

                } else {
                    holder.button.setBackgroundDrawable(new PressedEffectDoubleStateListDrawable(
                            GraphicsUtils.maskingButtonNormalState(context.getResources(), R.drawable.vote_0_1,
                                    context.getResources().getColor(R.color.steel_grey)),
                            GraphicsUtils.maskingButtonNormalState(context.getResources(), R.drawable.vote_0_2,
                                    context.getResources().getColor(R.color.steel_grey))));
                }
            }
        }
        // Voted questions ignore clicks. Otherwise the flag is set before notifying, so the rebind
        // hides the button and shows the spinner, which also keeps a second click from reaching
        // the listener.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!votesMap.contains(question.getId())) {
                    question.setPlusOneProgress(true);
                    mOnPlusOneListener.onPlusOne(question.getId());
                    notifyDataSetChanged();
                }
            }
        });
        // parseColor throws on a colour string it cannot read, so the model colour must be a valid
        // colour string.
        holder.userPhoto.setBorderColor(Color.parseColor(model.getColor()));

        // The tinted default avatar shows at once; the image loader then fetches the photo and
        // draws it over that bitmap.
        holder.userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(),
                R.drawable.networking_awatar_domyslny_m,
                Color.parseColor(model.getColor())));
        imageLoader.displayImage(model.getPhotoUrl(), holder.userPhoto, options,
                new AnimateImageDisplayListener(false));

        holder.name.setText(question.getQuestion());
        holder.userName.setText(model.getName());
        // A positive timestamp shows age plus vote count; any other value is treated as not yet
        // sent and shows the sending text.
        if (question.getTimestamp() > 0) {
            holder.time.setText(DateUtils.getTimeAgo(context, question.getTimestamp())+", "+ StringUtils.getVotes(question.getVotes()));
        } else {
            holder.time.setText(context.getString(R.string.events_sending_question));
        }
        // Organization and position are passed to StringUtils.join as a two-item list built with
        // an anonymous ArrayList subclass.
        holder.userTitle.setText(StringUtils.join(new ArrayList<String>(){{add(model.getOrganization());add(model.getPosition());}}));
        return convertView;
    }

    /**
     * Unlike getCount, this needs a non-null question list. The fragment uses it to show a new
     * question before the server answers.
     */
    public void add(QuestionModel questionModel) {
        questionsModel.getQuestions().add(questionModel);
        notifyDataSetChanged();
    }

    /**
     * Every entry with a negative timestamp and the same text is removed through the iterator,
     * which avoids ConcurrentModificationException, then the server copy is appended. For example,
     * two pending "Why?" rows both disappear when the first reply for "Why?" arrives, leaving one
     * row.
     */
    public void update(QuestionModel questionModel) {
        for (Iterator<QuestionModel> i = questionsModel.getQuestions().iterator(); i.hasNext(); ) {
            QuestionModel model = i.next();
            if (model.getTimestamp() < 0 && model.getQuestion().equals(questionModel.getQuestion())) {
                i.remove();
            }
        }
        questionsModel.getQuestions().add(questionModel);
        notifyDataSetChanged();
    }

    /**
     * Applies a confirmed vote: the id is remembered and each matching question's count rises by
     * one locally (3 becomes 4) rather than being read from the server. The list is then saved and
     * the rows redraw in the voted state.
     */
    public void update(RateModel rateModel){
        votesMap.add(rateModel.getQuestionId());
        List<QuestionModel> items = questionsModel.getQuestions();
        for(QuestionModel item : items){
            if(item.getId().equals(rateModel.getQuestionId())){
                item.setVotes(item.getVotes()+1);
            }
        }
        saveVotes();
        notifyDataSetChanged();
    }

    public void saveVotes(){
        // Writes the whole list as a JSON array, such as [12,40], replacing the previous value
        // under the per-user key.
        _prefManager.set(getSharedVoteName(), gson.toJson(votesMap));
    }


    /**
     * Holds a row's child views in the row's tag so getView can skip the lookups.
     */
    public static class ViewHolder {
        CustomTextView name;
        CustomTextView counter;
        Button button;
        ProgressBar progressBar;
        CustomTextView time;
        TextView userName;
        TextView userTitle;
        CustomCircularImageView userPhoto;
        LinearLayout userInfoContainer;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
