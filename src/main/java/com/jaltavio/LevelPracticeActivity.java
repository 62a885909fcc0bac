/*
 * Runs one practice round of quiz questions for a level and category, then shows a result screen
 * with stars or a graduation pass or fail. onCreate either fetches a fresh set of questions or
 * restores them with their statuses, current index and finished flag from the saved Bundle. Each
 * question moves from loadQuestion, through an answer selection that enables the done button, to
 * checkAnswer, which records the result, and then to setButtonAnswered, which turns the same
 * button into continue or finish. After the last question, handleScoreAndExit scores the round,
 * stores progress through Settings and replaces the layout with an animated result view.
 */
package com.jaltavio;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltavio.Question.QuestionCategory;

import java.util.ArrayList;

public class LevelPracticeActivity extends Activity {

	/**
	 * Read from the launching Intent on every create, defaulting to 1, so it is not part of the
	 * saved state.
	 */
	private int level;
	private QuestionCategory category;
	private ArrayList<Question> questions;
	private int[] questionsStatus; // 0=not done 1=correct 2=wrong
	/**
	 * Index into questions of the question on screen; the done button's continue handler reads it
	 * at click time to pick the next question.
	 */
	private int currentQuestionIndex;
	/**
	 * Set once a result view is shown, so a recreated activity goes straight back to the result
	 * instead of a question.
	 */
	private Boolean isFinished = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_practice);
		level = getIntent().getIntExtra("level", 1);
		category = (QuestionCategory) getIntent().getSerializableExtra("category");
		
		if(savedInstanceState == null) {

			// get questions
			int numberOfQuestions = 12;
	        // Graduation rounds use 24 questions and every other category uses 12.
	        if(category == QuestionCategory.GRADUATION) numberOfQuestions = 24;
	        questions = QuestionData.getQuestionsForLevelCategory(LevelPracticeActivity.this, level, category, numberOfQuestions);
	        
	        // set status for all questions to 0
	        questionsStatus = new int[questions.size()];
	        for (int i = 0; i < questionsStatus.length; i++) {
				questionsStatus[i] = 0;
			}
	        
	        // start with the first question
			currentQuestionIndex = 0;
	        
	        // The status bar is built before the first question so it shows one gray cell per
	        // question from the start.
	        updateQuestionsStatus();
	        
	        loadQuestion(currentQuestionIndex);
		
		} else { // not a new instance
			
			// get state variables
			questions = (ArrayList<Question>) savedInstanceState.getSerializable("questions");
			questionsStatus = savedInstanceState.getIntArray("questionsStatus");
			currentQuestionIndex = savedInstanceState.getInt("currentQuestionIndex");
			isFinished = savedInstanceState.getBoolean("isFinished");
	        // The bar is rebuilt from the restored statuses, so colors for answered questions come
	        // back after recreation.
	        updateQuestionsStatus();
			
	        // load state
			if(isFinished) {
			
		        // handle score
				handleScoreAndExit();
			
			} else {
				
				loadQuestion(currentQuestionIndex);
				
		        // reselect answer
				reselectAnswer();
		        
		        // show completed answer status
		        if(questionsStatus[currentQuestionIndex] != 0) {
		        	setButtonAnswered();
			        showHelp(questions.get(currentQuestionIndex));
		        }
			
			}
			
		}

	}
	
	/**
	 * Clears and refills the bar on every call, adding one equal-weight cell per question, 30
	 * pixels high with a 1 pixel side margin. Status 1 gets the correct color, 2 the wrong color,
	 * and anything else gray.
	 */
	private void updateQuestionsStatus() {
		
		LinearLayout bar = (LinearLayout) findViewById(R.id.practice_questions_status);
        bar.removeAllViews();
        for (int i = 0; i < questionsStatus.length; i++) {
			TextView t= new TextView(LevelPracticeActivity.this);
			LayoutParams tp = new LayoutParams(0, 30);
			tp.weight = 1;
			tp.setMargins(1, 0, 1, 0);
			if(questionsStatus[i] == 1) {
				t.setBackgroundColor(General.getCorrectColor());
			} else if (questionsStatus[i] == 2) {
				t.setBackgroundColor(General.getWrongColor());
			} else {
				t.setBackgroundColor(Color.GRAY);
			}
			bar.addView(t, tp);
		}
        
        
	}
	
	/**
	 * Shows the question at index and resets the done button to its disabled, unanswered state.
	 * dismissHelp runs first so feedback from the previous question does not stay on screen.
	 */
	private void loadQuestion(int index) {
		
		currentQuestionIndex = index;
		
		dismissHelp();
		
		// display question
		LinearLayout ll = (LinearLayout) findViewById(R.id.practice_question);
		ll.removeAllViews();
		// Final so the click and selection listeners below act on this question, not on whatever
		// is loaded later.
		final Question currentQuestion = questions.get(currentQuestionIndex);
		LayoutParams qp = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.addView(currentQuestion.getQuestionView(LevelPracticeActivity.this), qp);
		
		// set up done button
		final Button done = (Button) findViewById(R.id.practice_question_done);
		// The button stays disabled until the question reports a selection through the listener
		// added below.
		setButtonEnabled(done, false);
		done.setText(R.string.practice_done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAnswer(currentQuestion);
			}
		});
		
		// add answer selection listener
		currentQuestion.setAnswerSelectedListener(new AnswerSelectedListener() {
			@Override
			public void onAnswerSelected() {
				setButtonEnabled(done, true);
			}
		});
		
	}
	
	/**
	 * Does nothing unless an answer is selected. The selection is locked before it is judged so it
	 * cannot change afterward. Records 1 or 2 at the current index, plays the matching sound,
	 * shows feedback, redraws the bar and switches the button to its next step.
	 */
	private void checkAnswer(Question question) {

		if(question == null || question.getHasSelection() == false) return;
		question.lockSelection();
		if(question.getIsCorrectSelected()) {
			questionsStatus[currentQuestionIndex] = 1;
			Sounds.playSound("answer_correct");
			showHelp(question);
		} else {
			questionsStatus[currentQuestionIndex] = 2;
			Sounds.playSound("answer_wrong");
			showHelp(question);
		}
		
		updateQuestionsStatus();

		setButtonAnswered();
		
	}
	
	/**
	 * Keeps the enabled state and the background in step: green when clickable, gray when not.
	 */
	private void setButtonEnabled(Button button, Boolean enabled) {
		button.setEnabled(enabled);
		if(enabled) {
			button.setBackgroundResource(R.drawable.button_green);
		} else {
			button.setBackgroundResource(R.drawable.button_gray);
		}
	}
	
	/**
	 * Replaces the done button's text and click handler after an answer is checked. On the last
	 * question (index equal to size minus 1) the button reads finish and goes to scoring;
	 * otherwise it reads continue and loads the next question.
	 */
	private void setButtonAnswered() {
		
		// change button
		final Button done = (Button) findViewById(R.id.practice_question_done);
		done.setEnabled(false);
		if (currentQuestionIndex < questions.size() - 1) {
			done.setText(R.string.practice_continue);
		} else {
			done.setText(R.string.practice_finish);
		}
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentQuestionIndex < questions.size() - 1) {
					loadQuestion(currentQuestionIndex + 1);
				} else {
					handleScoreAndExit();
				}
			}
		});
		done.setEnabled(true);
		
		// scroll to bottom of page
		final ScrollView scrollview = ((ScrollView) findViewById(R.id.practice_scrollview));
		// Posted so the scroll runs after the current UI work, once the newly shown help can be
		// laid out and reached at the bottom.
		scrollview.post(new Runnable() {
		    @Override
		    public void run() {
		        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		    }
		});
		
	}
	
	/**
	 * Marks the stored selection again after recreation. It expects the holder to have exactly one
	 * child, the question view added by loadQuestion, whose direct children include the answer
	 * Buttons. If no Button id matches the stored id, nothing is highlighted and the done button
	 * stays disabled.
	 */
	private void reselectAnswer() {
		
		LinearLayout questionLayoutHolder = (LinearLayout) findViewById(R.id.practice_question);
		if(questionLayoutHolder == null || questionLayoutHolder.getChildCount() != 1) return;
		LinearLayout questionLayout = (LinearLayout) questionLayoutHolder.getChildAt(0);
		
		// find the selected button in the question and select it
		int selectedButtonId = questions.get(currentQuestionIndex).getSelectedButtonId();
		for (int i = 0; i < questionLayout.getChildCount(); i++) {
			if(questionLayout.getChildAt(i) instanceof Button && questionLayout.getChildAt(i).getId() == selectedButtonId) {
				((Button)questionLayout.getChildAt(i)).setBackgroundResource(R.drawable.button_yellow);
				setButtonEnabled((Button) findViewById(R.id.practice_question_done), true);
				
				break;
			}
		}
	}
	
	/**
	 * Counts the questions with status 1. For graduation, the integer percentage must reach 75:
	 * with 24 questions, 18 correct gives 75 and passes, and 17 gives 70 and fails. A pass marks
	 * the level complete, and a fail does not clear an earlier pass.
	 */
	private void handleScoreAndExit() {

		// calculate score
		int score = 0;
		for (int i = 0; i < questionsStatus.length; i++) {
			if(questionsStatus[i] == 1) score++;
		}
		
		// set score and move to the result view
		if (category == QuestionCategory.GRADUATION) {
			Boolean isPassed = false;
			if((score * 100 / questions.size()) >= 75f) {
				Settings.setIsLevelComplete(LevelPracticeActivity.this, level, true);
				isPassed = true;
			}
			showGraduationResultView(isPassed);
		}
		else {
			
			// get the number of stars
			int stars = 0;
			// Example with 12 questions: 12 correct gives 3 stars, 9 gives 900/12 = 75 and 2
			// stars, 8 gives 66 and 1 star, and 0 gives 0 stars.
			if (score == questions.size()) {
				stars = 3;
			} else if ((score * 100 / questions.size()) >= 75f) {
				stars = 2;
			} else if (score > 0) {
				stars = 1;
			}
			
			// set the stars
			if (stars > Settings.getLevelScore(LevelPracticeActivity.this, level, category)) {
				Settings.setLevelScore(LevelPracticeActivity.this, level, category, stars);
			}
			
			// show score view
			showPracticeResultView(stars, score, questionsStatus.length);
		}
	}
	
	/**
	 * A correct answer shows only the correct text. A wrong answer adds the question's help text
	 * on a new line. The help view and the views above and below it are made visible together.
	 */
	private void showHelp(Question question) {
		
		if(question.getIsCorrectSelected()) {
			((TextView) findViewById(R.id.practice_help)).setBackgroundColor(General.getCorrectColor());
			((TextView) findViewById(R.id.practice_help)).setTextColor(General.getCorrectTextColor());
			((TextView) findViewById(R.id.practice_help)).setText(R.string.practice_correct);
		} else {
			((TextView) findViewById(R.id.practice_help)).setBackgroundColor(General.getWrongColor());
			((TextView) findViewById(R.id.practice_help)).setTextColor(General.getWrongTextColor());
			((TextView) findViewById(R.id.practice_help)).setText(R.string.practice_incorrect);
			((TextView) findViewById(R.id.practice_help)).append("\n"+question.getHelp());
		}
		((TextView) findViewById(R.id.practice_help)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.practice_help_top)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.practice_help_bottom)).setVisibility(View.VISIBLE);
		
	}
	

	/**
	 * Clears the text as well as hiding the views, so old help never flashes when they are shown
	 * again.
	 */
	private void dismissHelp() {
		((TextView) findViewById(R.id.practice_help)).setText("");
		((TextView) findViewById(R.id.practice_help)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.practice_help_top)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.practice_help_bottom)).setVisibility(View.GONE);
	}
	
	private void showPracticeResultView(int stars, int correct, int total) {
		
		isFinished = true;
		
		// change to score view
		setContentView(R.layout.view_practice_result);

		ImageView background = (ImageView) findViewById(R.id.practice_result_background);
		animateRotateBackground(background, 12000);
		
		// animate stars
		if (stars > 0) {
			animateStarUp(1, stars);
		}
		
		// show text based on number of stars
		String resultHeader;
		String resultText;
		switch (stars) {
			case 3:
				resultHeader = getResources().getString(R.string.practice_result_3stars);
				break;
			case 2:
				resultHeader = getResources().getString(R.string.practice_result_2stars);
				break;
			case 1:
				resultHeader = getResources().getString(R.string.practice_result_1star);
				break;
			default:
				// Zero stars shares the one-star header text. Zero stars means every answer was
				// wrong, whenever the list is not empty.
				resultHeader = getResources().getString(R.string.practice_result_1star);
				break;
		}
		((TextView) findViewById(R.id.practice_result_header)).setText(resultHeader);
		// Builds the sentence from three string resources, with each number set between single
		// spaces.
		resultText = getResources().getString(R.string.practice_you_answered)
					.concat(" " + String.valueOf(correct) + " ")
					.concat(getResources().getString(R.string.practice_of))
					.concat(" " + String.valueOf(total) + " ")
					.concat(getResources().getString(R.string.practice_questions_correctly));
		((TextView) findViewById(R.id.practice_result_text)).setText(resultText);

		((Button) findViewById(R.id.practice_result_finish)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}


	/**
	 * A pass shows the belt image for level + 1 scaling in over a rotating background. A fail uses
	 * the failed images with a slower 18-second rotation and shows the failed image at once, with
	 * no scaling.
	 */
	private void showGraduationResultView(Boolean passed) {
		
		isFinished = true;
		
		// change to score view
		setContentView(R.layout.view_graduation_result);

		ImageView background = (ImageView) findViewById(R.id.graduation_result_background);
		ImageView newbelt = (ImageView) findViewById(R.id.graduation_result_newbelt);

		if (passed) {
			((TextView) findViewById(R.id.graduation_result_header)).setText(getResources().getString(R.string.graduation_result_header_passed));
			((TextView) findViewById(R.id.graduation_result_text1)).setText(getResources().getString(R.string.graduation_result_description_passed1));
			((TextView) findViewById(R.id.graduation_result_text2)).setText(getResources().getString(R.string.graduation_result_description_passed2));

			background.setImageResource(R.drawable.background_level_up);
			animateRotateBackground(background, 12000);
			
			newbelt.setImageResource(General.getBeltImage(level+1));
			animateBeltUp();
		
			
		} else {
			((TextView) findViewById(R.id.graduation_result_header)).setText(getResources().getString(R.string.graduation_result_header_failed));
			((TextView) findViewById(R.id.graduation_result_text1)).setText(getResources().getString(R.string.graduation_result_description_failed));
			((TextView) findViewById(R.id.graduation_result_text2)).setText("");

			background.setImageResource(R.drawable.background_failed);
			animateRotateBackground(background, 18000);

			newbelt.setImageResource(R.drawable.failed);
			newbelt.setVisibility(View.VISIBLE);
		}

		((Button) findViewById(R.id.graduation_result_finish)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	
	/**
	 * Pops one star in: after a 200 ms delay it grows from 0 to 1.4 times its size over 100 ms,
	 * then its end callback starts animateStarDown for the same star. Any star number outside 1 to
	 * 3 does nothing.
	 */
	private void animateStarUp(final int star, final int total) {
		
		ImageView starOn;
		switch (star) {
			case 1:
				starOn = (ImageView) findViewById(R.id.practice_result_star1_on);
				break;
			case 2:
				starOn = (ImageView) findViewById(R.id.practice_result_star2_on);
				break;
			case 3:
				starOn = (ImageView) findViewById(R.id.practice_result_star3_on);
				break;
			default:
				return;
		}

		ScaleAnimation scaleUp = new ScaleAnimation(0, 1.4f, 0, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		scaleUp.setDuration(100);
		scaleUp.setStartOffset(200);
		scaleUp.setFillAfter(false);
		scaleUp.setAnimationListener(new AnimationListener() {
			@Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
            	animateStarDown(star, total);
            }
        });
		starOn.startAnimation(scaleUp);
		// Made visible straight after the animation starts, so the star is first seen at scale 0
		// rather than at full size.
		starOn.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Shrinks the star from 1.4 back to full size and keeps that size. When it ends it starts the
	 * next star while star < total, so 2 stars run up and down on star 1, then on star 2.
	 */
	private void animateStarDown(final int star, final int total) {
		
		ImageView starOn;
		switch (star) {
			case 1:
				starOn = (ImageView) findViewById(R.id.practice_result_star1_on);
				break;
			case 2:
				starOn = (ImageView) findViewById(R.id.practice_result_star2_on);
				break;
			case 3:
				starOn = (ImageView) findViewById(R.id.practice_result_star3_on);
				break;
			default:
				return;
		}

		ScaleAnimation scaleDown = new ScaleAnimation(1.4f, 1, 1.4f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		scaleDown.setDuration(100);
		scaleDown.setFillAfter(true);
		scaleDown.setAnimationListener(new AnimationListener() {
			@Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
            	if(star < total) animateStarUp(star + 1, total);
            }
        });
		starOn.startAnimation(scaleDown);

	}
	
	
	/**
	 * Same pop as the stars, but larger (1.8) and with a 500 ms delay before a 150 ms grow; the
	 * end callback chains animateBeltDown.
	 */
	private void animateBeltUp() {
		
		ImageView newbelt = (ImageView) findViewById(R.id.graduation_result_newbelt);

		ScaleAnimation scaleUp = new ScaleAnimation(0, 1.8f, 0, 1.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		scaleUp.setDuration(150);
		scaleUp.setStartOffset(500);
		scaleUp.setFillAfter(false);
		scaleUp.setAnimationListener(new AnimationListener() {
			@Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
            	animateBeltDown();
            }
        });
		newbelt.startAnimation(scaleUp);
		newbelt.setVisibility(View.VISIBLE);
		
	}
	
	private void animateBeltDown() {
		
		ImageView newbelt = (ImageView) findViewById(R.id.graduation_result_newbelt);

		// Scales down from 1.8, where the scale-up ends, so the belt shrinks without a jump.
		ScaleAnimation scaleDown = new ScaleAnimation(1.8f, 1, 1.8f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		scaleDown.setDuration(100);
		scaleDown.setFillAfter(true);
		newbelt.startAnimation(scaleDown);

	}
	
	/**
	 * Spins the image around its center without end. The linear interpolator keeps the speed
	 * steady, and duration is the milliseconds per full turn.
	 */
	private void animateRotateBackground(ImageView background, int duration) {

		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(duration);
		background.startAnimation(rotate);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onCreate's restore branch.
		outState.putSerializable("questions", questions);
		outState.putIntArray("questionsStatus", questionsStatus);
		outState.putInt("currentQuestionIndex", currentQuestionIndex);
		outState.putBoolean("isFinished", isFinished);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
