/*
 * Shows one survey question as a page inside a parent survey fragment. It reads the page position,
 * question id, number and total from its arguments, loads the question with its answers and sorts
 * them by numeric id. It then builds either a radio group or checkboxes, checking any answers
 * whose ids appear in the parent's saved picks for this position. An answer with empty text
 * becomes a custom option paired with an EditText. The buttons hide the keyboard and check that a
 * checked custom option has text before asking the parent to change page or send the survey. The
 * parent can read the picks back through storeScore.
 */
package us.elrotro.conferenceapp2.module.survey;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomCheckBox;
import us.elrotro.conferenceapp2.customviews.CustomRadioButton;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;

/**
 * One page of the survey. onCreateView binds the views before onActivityCreated fills them, so
 * that order is required.
 */
public class SurveyQuestionFragment extends Fragment {

	public static final String TAG = "us.elrotro.conferenceapp2.module.survey.SurveyQuestionFragment";

	// question input types
	private static final String QUESTION_TYPE_RADIO = "radio";
	/**
	 * Only these two input type values build answer views. Any other value leaves the answers
	 * layout empty, and storeScore then returns an empty list.
	 */
	private static final String QUESTION_TYPE_CHECKBOX = "checkbox";

	// extras
	public static final String EXTRA_SURVEY_QUESTION_ID = "survey_question_id";
	/**
	 * Bundle keys written by newInstance and read back in onCreate, so both sides must use the
	 * same constant.
	 */
	public static final String EXTRA_SURVEY_QUESTION_NUMBER = "survey_question_number";
	public static final String EXTRA_SURVEY_QUESTION_SIZE = "survey_questions_size";
	public static final String EXTRA_SURVEY_QUESTION_POSITION = "survey_question_position";

	// utils
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayMetrics metrics;
	private SurveyQuestionModel surveyQuestion;
	private String surveyQuestionId;
	private int surveyQuestionNumber;
	private int surveyQuestionsSize;
	private TextView surveyQuestionNumberTv;
	private int surveyQuestionPosition;
	private TextView surveyQuestionText;
	private ImageView surveyQuestionImage;
	private LinearLayout surveyQuestionAnswersLayout;
	private RadioGroup radioGroup;
	private ScrollView contentLayout;
	private InputMethodManager imm;
	/**
	 * Set only when an answer with empty text is built. It stays null otherwise, which
	 * hideKeyboard checks before using it.
	 */
	private EditText customRadioEditText;
	private EditText customCheckEditText;
	private Button nextBtn;
	private Button previousBtn;
	/**
	 * Keyed by the answer id parsed as an int. Only one of radioButtons and checkBoxes is created
	 * per question; the other stays null, and storeScore and checkFillCustomAnswer use that to
	 * skip it.
	 */
	private SparseArray<CustomRadioButton> radioButtons;
	private SparseArray<CustomCheckBox> checkBoxes;
	private List<SurveyAnswerModel> surveyAnswers;
	private SurveyFragment parentFragment;
	/**
	 * Hex colour string passed to Color.parseColor on every use, so the configured secondary
	 * colour must be in a format parseColor accepts or those calls throw.
	 */
	private String color;

	public SurveyQuestionFragment() {

		// Images are cached in memory and on disk and decoded as RGB_565 at two bytes per pixel.
		// With these flags the 250 ms fade runs only for images loaded from the network, not from
		// the disk or memory cache.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(250, true, false, false))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * Packs the values into arguments so a fragment rebuilt through the empty constructor can
	 * still read them. For example, the third of five questions shown at page index 2 would be
	 * newInstance(2, id, 3, 5).
	 */
	public static SurveyQuestionFragment newInstance(int surveyQuestionPosition,
			String surveyQuestionId, int surveyQuestionNumber,
			int surveyQuestionsTotalSize) {
		final SurveyQuestionFragment f = new SurveyQuestionFragment();

		final Bundle args = new Bundle();
		args.putInt(EXTRA_SURVEY_QUESTION_POSITION, surveyQuestionPosition);
		args.putString(EXTRA_SURVEY_QUESTION_ID, surveyQuestionId);
		args.putInt(EXTRA_SURVEY_QUESTION_NUMBER, surveyQuestionNumber);
		args.putInt(EXTRA_SURVEY_QUESTION_SIZE, surveyQuestionsTotalSize);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retrieve the question data from the arguments
		final Bundle arguments = getArguments();
		// With no arguments the id stays null and the ints stay 0, so no question can be loaded
		// for this page.
		if (arguments != null) {
			surveyQuestionId = arguments.getString(EXTRA_SURVEY_QUESTION_ID);
			surveyQuestionNumber = arguments.getInt(EXTRA_SURVEY_QUESTION_NUMBER);
			surveyQuestionsSize = arguments.getInt(EXTRA_SURVEY_QUESTION_SIZE);
			surveyQuestionPosition = arguments.getInt(EXTRA_SURVEY_QUESTION_POSITION);
		}
		// The parent survey fragment must already be registered under its tag, because
		// onActivityCreated and the button listeners dereference it without a null check.
		parentFragment = (SurveyFragment) CustomFragmentManager.getInstance().getFragmentByTag(SurveyFragment.TAG);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		metrics = new DisplayMetrics();
		// getActivity is available here because onCreate runs after the fragment is attached.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		if (config != null) {
			color = config.getSecondaryColor();
		} else {
			color = "#119dda";
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get the question model from the storage
		surveyQuestion = SurveyQuestionModel.getWithAnswers(surveyQuestionId);

		// The sort is by numeric id, so an id of "10" comes after "9" rather than before it as a
		// plain text comparison would place it.
		sortAnswers(surveyQuestion.getAnswers());

		// set the question number and text
		surveyQuestionNumberTv.setText(String.format(getString(R.string.survey_question_number_label), surveyQuestionNumber));
		surveyQuestionNumberTv.setTextColor(Color.parseColor(color));
		surveyQuestionText.setText(surveyQuestion.getQuestion());

		// An empty URL hides the image view. getImageUrl must not return null, since equals is
		// called on it.
		if (!surveyQuestion.getImageUrl().equals("")) {
			// set the question image or don't display the ImageView if the question has no image
			surveyQuestionImage.setVisibility(View.VISIBLE);

			// set the question color as the ImageView background
			surveyQuestionImage.setBackgroundColor(Color.parseColor(surveyQuestion.getColor()));

			// animate the image
			imageLoader.displayImage(surveyQuestion.getImageUrl(),
					surveyQuestionImage, options,
					new AnimateImageDisplayListener(false));
		} else {
			surveyQuestionImage.setVisibility(View.GONE);
		}

		// Each setup method indexes this list by surveyQuestionPosition, so the parent must hold
		// an entry, possibly empty, for every page.
		List<ArrayList<SurveyScoreObject>> userAnswers = parentFragment.getUserAnswers();

		surveyAnswers = surveyQuestion.getAnswers();

		if (surveyQuestion.getInputType().equals(QUESTION_TYPE_RADIO)) {
			setUpSingleChoiceAnswers(userAnswers);
		} else if (surveyQuestion.getInputType().equals(QUESTION_TYPE_CHECKBOX)) {
			setUpMultiChoiceAnswers(userAnswers);
		}

		setUpButtons();
		changeButtonsState();
	}

	/**
	 * Builds two rounded shapes per button: a white fill with a coloured stroke for the idle
	 * state, and a coloured fill with a white stroke when pressed. The text colours mirror this so
	 * the label stays readable on both.
	 */
	private void setUpButtons() {
		// setup next button states pressed/selected/focused
		@SuppressWarnings("deprecation")
		GradientDrawable nextButtonShape = new GradientDrawable();
		nextButtonShape.setShape(GradientDrawable.RECTANGLE);
		nextButtonShape.setColor(Color.WHITE);
		nextButtonShape.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.parseColor(color));
		nextButtonShape.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

		@SuppressWarnings("deprecation")
		GradientDrawable nextButtonShapeClick = new GradientDrawable();
		nextButtonShapeClick.setShape(GradientDrawable.RECTANGLE);
		nextButtonShapeClick.setColor(Color.parseColor(color));
		nextButtonShapeClick.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
		nextButtonShapeClick.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

		@SuppressWarnings("deprecation")
		GradientDrawable previousButtonShape = new GradientDrawable();
		previousButtonShape.setShape(GradientDrawable.RECTANGLE);
		previousButtonShape.setColor(Color.WHITE);
		previousButtonShape.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.parseColor(color));
		previousButtonShape.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

		@SuppressWarnings("deprecation")
		GradientDrawable previousButtonShapeClick = new GradientDrawable();
		previousButtonShapeClick.setShape(GradientDrawable.RECTANGLE);
		previousButtonShapeClick.setColor(Color.parseColor(color));
		previousButtonShapeClick.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
		previousButtonShapeClick.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

		// A ColorStateList takes the first state set that matches. The empty set must come last as
		// the default, or it would match every state and the white pressed text would never show.
		nextBtn.setTextColor(new ColorStateList(
				new int[][] {
						new int[] { android.R.attr.state_pressed },
						new int[] { android.R.attr.state_focused },
						new int[] { android.R.attr.state_selected },
						new int[] {} },
						new int[] {
								Color.WHITE, Color.WHITE, Color.WHITE, Color.parseColor(color)
						}));

		previousBtn.setTextColor(new ColorStateList(
				new int[][] {
						new int[] { android.R.attr.state_pressed },
						new int[] { android.R.attr.state_focused },
						new int[] { android.R.attr.state_selected },
						new int[] {} },
						new int[] {
								Color.WHITE, Color.WHITE, Color.WHITE, Color.parseColor(color)
						}));

		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			nextBtn.setBackground(new PressedEffectViewStateListDrawable(
					nextButtonShape, nextButtonShapeClick));
			previousBtn.setBackground(new PressedEffectViewStateListDrawable(
					previousButtonShape, previousButtonShapeClick));
		} else {
			nextBtn.setBackgroundDrawable(new PressedEffectViewStateListDrawable(
					nextButtonShape, nextButtonShapeClick));
			previousBtn.setBackgroundDrawable(new PressedEffectViewStateListDrawable(
					previousButtonShape, previousButtonShapeClick));
		}

		// A checked custom option with an empty text field blocks the move and shows an error
		// instead.
		previousBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				if (checkFillCustomAnswer()) {
					parentFragment.prevoiusPage();
				}
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the last question, for example number 5 of 5, the button sends the survey
				// instead of moving to the next page.
				if (surveyQuestionNumber == surveyQuestionsSize) {
					hideKeyboard();
					if (checkFillCustomAnswer()) {
						parentFragment.sendSurvey();
					}
				} else {
					hideKeyboard();
					if (checkFillCustomAnswer()) {
						parentFragment.nextPage();
					}
				}
			}
		});
	}

	/**
	 * Builds one RadioGroup holding every option of a single-choice question, checking each option
	 * whose id matches a saved pick for this page.
	 */
	private void setUpSingleChoiceAnswers(List<ArrayList<SurveyScoreObject>> userAnswers) {
		radioButtons = new SparseArray<CustomRadioButton>();
		radioGroup = new RadioGroup(getActivity());

		for (SurveyAnswerModel answerModel : surveyAnswers) {
			boolean isSelected = false;

			// Ids are compared as strings, so a saved pick must use the same text form as the
			// answer model's id.
			for (SurveyScoreObject scr : userAnswers.get(surveyQuestionPosition)) {
				if (scr.getSurveysAnswerId().equals(answerModel.getId())) {
					isSelected = true;
					break;
				}
			}

			if (!answerModel.getAnswer().equals("")) {
				final CustomRadioButton radio = new CustomRadioButton(getActivity());
				radio.setText(answerModel.getAnswer());
				
				// Before API 17 a CompoundButton's left padding is measured from the view edge
				// rather than after its button drawable, so a dimension covering the drawable is
				// used there.
				if (Build.VERSION.SDK_INT >= 17) {
					radio.setPadding((int) getResources().getDimension(R.dimen.main_side_margin), (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
				} else {
					radio.setPadding((int) getResources().getDimension(R.dimen.custom_checkbutton_size_and_margin), (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
				}
				
				Resources resources = getResources();
				// The radio image and the unselected image are both masked and tinted with the
				// configured colour.
				radio.setButtonDrawable(new CheckedEffectStateListDrawable(
						GraphicsUtils.maskingImageDrawable(resources, R.drawable.checkbox_radio_big, R.drawable.checkbox_mask_big, Color.parseColor(color)),
						GraphicsUtils.maskingImageDrawable(resources, R.drawable.checkbox_unselected_big, R.drawable.checkbox_mask_big, Color.parseColor(color))));
				
				if (isSelected) {
					radio.setChecked(true);
				}
				radioGroup.addView(radio);
				// A non-numeric answer id makes parseInt throw. storeScore turns the key back into
				// text with String.valueOf, so an id such as "007" would come back as "7".
				radioButtons.put(Integer.parseInt(answerModel.getId()), radio);
			} else {
				// An answer with empty text is the custom option. Its layout is inflated without a
				// parent, so any layout_ attributes on the layout's root are ignored.
				View layoutAlliasRadioEditText = getActivity()
						.getLayoutInflater()
						.inflate(R.layout.survey_question_radio_text_edittext,
								null);
				
				final CustomRadioButton radio = (CustomRadioButton) layoutAlliasRadioEditText
						.findViewById(R.id.survey_question_edittext_radio);

				if (Build.VERSION.SDK_INT >= 17) {
					radio.setPadding((int) getResources().getDimension(R.dimen.main_side_margin), (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
				} else {
					radio.setPadding((int) getResources().getDimension(R.dimen.custom_checkbutton_size_and_margin), (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
				}
				
				Resources resources = getResources();
				radio.setButtonDrawable(new CheckedEffectStateListDrawable(
						GraphicsUtils.maskingImageDrawable(resources, R.drawable.checkbox_radio_big, R.drawable.checkbox_mask_big, Color.parseColor(color)),
						GraphicsUtils.maskingImageDrawable(resources, R.drawable.checkbox_unselected_big, R.drawable.checkbox_mask_big, Color.parseColor(color))));
				
				
				if (isSelected) {
					radio.setChecked(true);
				} else {
					radio.setChecked(false);
				}

				// The custom radio sits inside an inflated layout rather than directly in the
				// RadioGroup, so the group does not uncheck it or its siblings on its own.
				// Checking it clears the group's direct buttons and then checks it again, moving
				// focus and the keyboard to its text field.
				radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							radioGroup.clearCheck();
							radio.setChecked(true);

							customRadioEditText.requestFocus();
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
					}
				});

				radioButtons.put(Integer.parseInt(answerModel.getId()), radio);

				customRadioEditText = (EditText) layoutAlliasRadioEditText
						.findViewById(R.id.survey_question_edittext);

				// Touching the text field selects the custom option. Returning false lets the
				// touch still reach the EditText for focus and cursor placement.
				customRadioEditText.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (!radio.isChecked()) {
							radioGroup.clearCheck();
							radio.setChecked(true);
						}
						return false;
					}
				});

				// Clears the empty-field error set by checkFillCustomAnswer as soon as the user
				// types.
				customRadioEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						customRadioEditText.setError(null);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					
					}
				});

				radioGroup.addView(layoutAlliasRadioEditText);
				
				// Picking any direct radio in the group unchecks the custom one and moves focus to
				// the scroll view, so the text field loses focus and the keyboard is hidden. This
				// listener is registered only when a custom option exists.
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId != radio.getId()) {
							radio.setChecked(false);
							contentLayout.requestFocus();
							imm.hideSoftInputFromWindow(customRadioEditText.getWindowToken(), 0);
						} else {
							radioGroup.clearCheck();
							radio.setChecked(true);

							customRadioEditText.requestFocus();
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
					}

		
				});
			}
		}

		// The group is added after every option has been placed in it, in sorted id order.
		surveyQuestionAnswersLayout.addView(radioGroup);
	}

	/**
	 * Checkboxes go straight into the answers layout in sorted id order, with no mutual exclusion,
	 * so any number of them can be checked.
	 */
	private void setUpMultiChoiceAnswers(List<ArrayList<SurveyScoreObject>> userAnswers) {
		
		checkBoxes = new SparseArray<CustomCheckBox>();

		for (SurveyAnswerModel answerModel : surveyAnswers) {
			boolean isSelected = false;

			for (SurveyScoreObject scr : userAnswers.get(surveyQuestionPosition)) {
				if (scr.getSurveysAnswerId().equals(answerModel.getId())) {
					isSelected = true;
					break;
				}
			}

			// alias option does not have an answer set
			if (!answerModel.getAnswer().equals("")) {
				final  CustomCheckBox checkBox = new  CustomCheckBox(
						getActivity());
				
				checkBox.setText(answerModel.getAnswer());
				
				if (Build.VERSION.SDK_INT >= 17) {
					checkBox.setPadding((int) getResources().getDimension(R.dimen.main_side_margin), (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
				} else {
					checkBox.setPadding((int) getResources().getDimension(R.dimen.custom_checkbutton_size_and_margin), (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
				}
				
				Resources resources = getResources();
				checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(
						GraphicsUtils.maskingImageDrawable(resources, R.drawable.checkbox_checkbox_big, R.drawable.checkbox_mask_big, Color.parseColor(color)),
						GraphicsUtils.maskingImageDrawable(resources, R.drawable.checkbox_unselected_big, R.drawable.checkbox_mask_big, Color.parseColor(color))));
				
				if (isSelected) {
					checkBox.setChecked(true);
				}

				checkBoxes.put(Integer.parseInt(answerModel.getId()), checkBox);
				surveyQuestionAnswersLayout.addView(checkBox);
			} else {
				View layoutAlliasCheckEditText = getActivity()
						.getLayoutInflater()
						.inflate(
								R.layout.survey_question_check_edittext, null);

				final CustomCheckBox customCheck = (CustomCheckBox) layoutAlliasCheckEditText
						.findViewById(R.id.survey_question_edittext_check);
				
				
				if (Build.VERSION.SDK_INT >= 17) {
					customCheck.setPadding((int) getResources().getDimension(R.dimen.main_side_margin), (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
				} else {
					customCheck.setPadding((int) getResources().getDimension(R.dimen.custom_checkbutton_size_and_margin), (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
				}
				
				Resources resources = getResources();
				customCheck.setButtonDrawable(new CheckedEffectStateListDrawable(
						GraphicsUtils.maskingImageDrawable(resources, R.drawable.checkbox_checkbox_big, R.drawable.checkbox_mask_big, Color.parseColor(color)),
						GraphicsUtils.maskingImageDrawable(resources, R.drawable.checkbox_unselected_big, R.drawable.checkbox_mask_big, Color.parseColor(color))));
				
				if (isSelected) {
					customCheck.setChecked(true);
				} else {
					customCheck.setChecked(false);
				}

				// Checking the custom box moves focus to its text field and forces the keyboard
				// open; unchecking it moves focus away and hides the keyboard.
				customCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							customCheckEditText.requestFocus();
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						} else {
							contentLayout.requestFocus();
							imm.hideSoftInputFromWindow(customCheckEditText.getWindowToken(), 0);
						}
					}
				});

				checkBoxes.put(Integer.parseInt(answerModel.getId()), customCheck);

				customCheckEditText = (EditText) layoutAlliasCheckEditText.findViewById(R.id.survey_question_edittext);

				// Touching the text field checks the custom box if it was not already checked.
				// Returning false keeps normal EditText touch handling.
				customCheckEditText.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (!customCheck.isChecked()) {
							customCheck.setChecked(true);
							customCheckEditText.requestFocus();
						}
						return false;
					}
				});

				customCheckEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						customCheckEditText.setError(null);
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
					}

					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});

				surveyQuestionAnswersLayout
						.addView(layoutAlliasCheckEditText);
			}
		}
	}

	/**
	 * Either text field may be null, depending on the question type and whether a custom option
	 * exists, so each is checked before its window token is used.
	 */
	private void hideKeyboard() {
		if (customCheckEditText != null) {
			imm.hideSoftInputFromWindow(customCheckEditText.getWindowToken(), 0);
		}
		if (customRadioEditText != null) {
			imm.hideSoftInputFromWindow(customRadioEditText.getWindowToken(), 0);
		}
	}

	/**
	 * Question number 1 hides the previous button, and the last number shows the send label. For a
	 * one-question survey both apply.
	 */
	private void changeButtonsState() {
		// change the back button visibility and the next button label
		if (surveyQuestionNumber == 1) {
			previousBtn.setVisibility(View.GONE);
		} else {
			previousBtn.setVisibility(View.VISIBLE);
		}
		if (surveyQuestionNumber == surveyQuestionsSize) {
			nextBtn.setText(R.string.survey_question_send_button);
		} else {
			nextBtn.setText(R.string.survey_question_next_button);
		}
	}

	/**
	 * Binds the views that onActivityCreated later fills.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.survey_question_layout,
				container, false);
		surveyQuestionNumberTv = (TextView) rootView
				.findViewById(R.id.survey_question_number_label);
		surveyQuestionText = (TextView) rootView
				.findViewById(R.id.survey_question_text);
		surveyQuestionAnswersLayout = (LinearLayout) rootView
				.findViewById(R.id.survey_questions_layout);
		nextBtn = (Button) rootView.findViewById(R.id.next_question_button);
		previousBtn = (Button) rootView
				.findViewById(R.id.previous_question_button);

		surveyQuestionImage = (ImageView) rootView.findViewById(R.id.survey_question_image);

		contentLayout = (ScrollView) rootView.findViewById(R.id.content_layout);

		return rootView;
	}

	/**
	 * Collects every checked option as a score with the question id, survey id and answer id. A
	 * labelled option carries its label, while the custom option carries the text typed in its
	 * field. For example, if boxes 4 and 7 are checked and 7 is custom with "Other", the result
	 * holds scores for "4" with its label and "7" with "Other".
	 */
	public ArrayList<SurveyScoreObject> storeScore() {
		ArrayList<SurveyScoreObject> scores = new ArrayList<SurveyScoreObject>();

		// go through all radio buttons and get their ids
		if (radioButtons != null) {
			// SparseArray iterates in ascending key order, so the scores come out in ascending
			// answer-id order.
			for (int i = 0; i < radioButtons.size(); i++) {
				// get radio button id
				int key = radioButtons.keyAt(i);

				// get the object by the key.
				CustomRadioButton radio = radioButtons.get(key);
				// if radio button is checked then retrieve its id
				if (radio.isChecked()) {
					// The custom radio has no label text, so its answer text is taken from the
					// EditText instead.
					scores.add(new SurveyScoreObject(surveyQuestionId,
							surveyQuestion.getSurveyId(), String.valueOf(key), 
							((!radio.getText().equals("")) ? radio.getText().toString() : customRadioEditText.getText().toString())));
				}
			}
		}

		// go through all checkboxes and get their ids
		if (checkBoxes != null) {
			for (int i = 0; i < checkBoxes.size(); i++) {
				// get checkbox id
				int key = checkBoxes.keyAt(i);

				// get the object by the key.
				CustomCheckBox checkBox = checkBoxes.get(key);
				// if checkbox is checked then retrieve its id
				if (checkBox.isChecked()) {
					scores.add(new SurveyScoreObject(surveyQuestionId,
							surveyQuestion.getSurveyId(), String.valueOf(key), 
							((!checkBox.getText().equals("")) ? checkBox.getText().toString() : customCheckEditText.getText().toString())));
				}
			}
		}
		return scores;
	}

	/**
	 * Returns false at the first checked option whose label and text field are both empty, setting
	 * an error on the field. It returns true otherwise, including when nothing is checked.
	 */
	private boolean checkFillCustomAnswer() {
		// check radios
		if (radioButtons != null) {
			for (int i = 0; i < radioButtons.size(); i++) {
				int key = radioButtons.keyAt(i);
				// get the object by the key.
				CustomRadioButton radio = radioButtons.get(key);

				if (radio.isChecked()) {
					// Only the custom option has an empty label, so only it can fail this check.
					if (radio.getText().equals("")
							&& customRadioEditText.getText().toString()
							.equals("")) {
						customRadioEditText
						.setError(getString(R.string.common_empty_field_error));
						return false;
					}

				}
			}
		}

		// check checkboxes
		if (checkBoxes != null) {
			for (int i = 0; i < checkBoxes.size(); i++) {
				int key = checkBoxes.keyAt(i);
				// get the object by the key.
				CustomCheckBox checkBox = checkBoxes.get(key);
				// a checked custom option needs a filled text field
				if (checkBox.isChecked()) {
					// Same rule as for radios: a checked custom checkbox needs non-empty text.
					if (checkBox.getText().equals("")
							&& customCheckEditText.getText().toString()
							.equals("")) {
						customCheckEditText
						.setError(getString(R.string.common_empty_field_error));
						return false;
					}
				}
			}
		}

		return true;
	}
	
	/**
	 * Sorts the list in place by ascending numeric id, so a non-numeric id throws. Integer.compare
	 * avoids the overflow that subtracting two ids could cause.
	 */
	private void sortAnswers(List<SurveyAnswerModel> answers) {
        Collections.sort(answers, new Comparator<SurveyAnswerModel>() {
			@Override
			public int compare(SurveyAnswerModel lhs, SurveyAnswerModel rhs) {
				return Integer.compare(Integer.parseInt(lhs.getId()), Integer.parseInt(rhs.getId()));
			}
		});
	}
}
