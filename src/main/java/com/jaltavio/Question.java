/*
 * Models one quiz question: its level, type, category, prompt, help text, optional sound and a
 * pool of answers of which one is correct. randomizeAnswer must run before getQuestionView,
 * because the view iterates answers, a subset drawn from the pool with the correct answer at a
 * random position. Answer buttons get ids 1 to n, matching answers index plus one; tapping one
 * calls selectAnswer, which stores the choice, highlights it and notifies the listener until
 * lockSelection freezes it. Parcelable support writes the question and its current selection, but
 * not the listener or the lock.
 */
package com.jaltavio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Question implements Parcelable {
	private int level;
	private String question;
	private String help;
	private String soundName;
	/**
	 * Full answer pool; randomizeAnswer works on a copy, so this list is never shrunk.
	 */
	private ArrayList<Answer> allAnswers;
	/**
	 * The answers actually shown, in button order; null until randomizeAnswer runs or a parcel
	 * restores it.
	 */
	private ArrayList<Answer> answers;
	private QuestionType type;
	private Answer selectedAnswer;
	private AnswerSelectedListener answerSelectedListener;
	/**
	 * Boxed and left null by the constructor; resetQuestion or lockSelection has to set it before
	 * selectAnswer reads it, because that read unboxes it.
	 */
	private Boolean selectionLocked;
	/**
	 * Id of the tapped button, starting at 1; 0 after resetQuestion means nothing is chosen.
	 */
	private int selectedButtonId;
	private QuestionCategory category;

	public enum QuestionType {
		TRANSLATE_TO_KOREAN,
		TRANSLATE_FROM_KOREAN,
		MISSING_WORD_KOREAN,
		TRANSLATE_FROM_SPEAK
	}

	public enum QuestionCategory {
		STANCES,
		LEG_TECHNIQUES,
		HAND_TECHNIQUES,
		THEORY,
		GRADUATION
	}

	/**
	 * The shown answers, the lock and the selection stay unset until randomizeAnswer and
	 * resetQuestion are called.
	 */
	Question(int level, QuestionType type, QuestionCategory category, String question, String help,
                    String soundName, ArrayList<Answer> answers) {
	    this.level = level;
		this.type = type;
        this.category = category;
		this.question = question;
		this.help = help;
		this.soundName = soundName;
		this.allAnswers = answers;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; the listener is not restored
	 * and the selection starts unlocked.
	 */
	private Question(Parcel in) {
		level = in.readInt();
		type = (QuestionType)in.readSerializable();
		category = (QuestionCategory)in.readSerializable();
		question = in.readString();
		help = in.readString();
		soundName = in.readString();
		allAnswers = in.createTypedArrayList(Answer.CREATOR);
		answers = in.createTypedArrayList(Answer.CREATOR);
		selectedAnswer = in.readParcelable(Answer.class.getClassLoader());
		selectedButtonId = in.readInt();
		selectionLocked = false;
	}

	/**
	 * Clears the selection, detaches the listener and unlocks, so the same question can be asked
	 * again; the shown answers are kept.
	 */
	void resetQuestion() {
		selectedAnswer = null;
		selectedButtonId = 0;
		answerSelectedListener = null;
		selectionLocked = false;
	}

    int getLevel() {
        return level;
    }

	QuestionCategory getCategory() {
		return category;
	}

	String getHelp() {
		return help;
	}

    /**
     * Needs a selection first: selectedAnswer is null until a button is tapped, so check
     * getHasSelection before calling.
     */
    Boolean getIsCorrectSelected() {
        return selectedAnswer.getIsCorrect();
    }

	Boolean getHasSelection() {
		return selectedAnswer != null;
	}

	int getSelectedButtonId() { return selectedButtonId; }

	Boolean hasSound() {
		return soundName != null && soundName.length() > 0;
	}

	/**
	 * False when the question has no sound; otherwise asks Sounds by name.
	 */
	Boolean isSoundLoaded() {
		if (hasSound()) {
			return Sounds.isSoundLoaded(soundName);
		} else {
			return false;
		}
	}

	/**
	 * Does nothing without a sound name or when sounds are disabled.
	 */
	void loadSound() {
		// Load new sound
		if (soundName != null && soundName.length() > 0 && General.SOUNDS_ENABLED) {
			Sounds.loadSound(soundName);
		}
	}

	void setAnswerSelectedListener(AnswerSelectedListener listener) {
		answerSelectedListener = listener;
	}

	private void onAnswerSelected() {
		if (answerSelectedListener != null) {
			answerSelectedListener.onAnswerSelected();
		}
	}

	void lockSelection() {
		selectionLocked = true;
	}

	/**
	 * Works on a shallow copy of the pool, so removals inside randomizeAnswers leave allAnswers
	 * intact while the Answer objects themselves are shared.
	 */
	void randomizeAnswer(int numAnswers) {
		answers = randomizeAnswers((ArrayList<Answer>)allAnswers.clone(), numAnswers);
	}

	private static ArrayList<Answer> randomizeAnswers(ArrayList<Answer> answers, int numAnswers) {
		// Create randomized array of answers with correct answer included
		int indexCorrect = General.Random.nextInt(numAnswers);
		Answer correct = null;
		// Takes the correct answer out of the working list so it can't also be drawn as a wrong
		// option.
		for (int index = 0; index < answers.size(); index++) {
			if (answers.get(index).getIsCorrect()) {
				correct = answers.get(index);
				answers.remove(index);
			}
		}

		// Build new array with only the required answers (NOTE: Problem if answers.array < numAnswers!!!!)
		ArrayList<Answer> ansNew = new ArrayList<>();
		// Other slots draw wrong answers without repeats while more than one is left; the last one
		// is then reused for every remaining slot. Example: 3 wrong answers, numAnswers 4,
		// indexCorrect 2: slots 0 and 1 draw randomly, leaving one, slot 2 gets the correct answer
		// and slot 3 takes the remaining wrong answer.
		for (int i = 0; i < numAnswers; i++) {
            if (i == indexCorrect) {
                ansNew.add(correct);
            } else if (answers.size() > 1) {
                int randomIndex = General.Random.nextInt(answers.size());
                ansNew.add(answers.get(randomIndex));
                answers.remove(randomIndex);
            } else {
                ansNew.add(answers.get(0));
            }
		}
		return ansNew;
	}

	/**
	 * The three written types share one layout; TRANSLATE_FROM_SPEAK gets the sound-only layout;
	 * any other type yields an empty layout.
	 */
	LinearLayout getQuestionView(Context c) {
		if (type == QuestionType.TRANSLATE_TO_KOREAN) {
			return createViewTranslateToKorean(c);
		} else if (type == QuestionType.TRANSLATE_FROM_KOREAN) {
			return createViewTranslateToKorean(c);
		} else if (type == QuestionType.MISSING_WORD_KOREAN) {
			return createViewTranslateToKorean(c);
		} else if (type == QuestionType.TRANSLATE_FROM_SPEAK) {
			return createViewTranslateFromSpeak(c);
		} else {
			return new LinearLayout(c);
		}
	}

	/**
	 * Builds the instruction, an optional small sound button beside the question text, then one
	 * button per answer. container is final so each button's listener can hand it to selectAnswer.
	 */
	private LinearLayout createViewTranslateToKorean(final Context c) {
		final LinearLayout container = new LinearLayout(c);
		container.setOrientation(LinearLayout.VERTICAL);

		// Add instruction (what the user needs to do)
		final TextView textInstruction = new TextView(c);
		textInstruction.setTextSize(20);
		textInstruction.setTypeface(null, Typeface.BOLD);
		textInstruction.setText(getInstruction(c, type));
		container.addView(textInstruction, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Add sound and question on same line
		LinearLayout layoutQuestion = new LinearLayout(c);
		container.addView(layoutQuestion, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Sound
		if (General.SOUNDS_ENABLED && soundName != null && soundName.length() > 0) {
			ImageButton buttonSound = new ImageButton(c);
			buttonSound.setBackgroundResource(R.drawable.button_white);
			buttonSound.setImageResource(R.drawable.play_sound);
			buttonSound.setPadding(10, 10, 10, 10);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 80);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.setMargins(0, 0, 10, 0);
			layoutQuestion.addView(buttonSound, params);
			buttonSound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Sounds.playSound(soundName);
					} catch (Exception ex) {
						// Do nothing
					}
				}
			});
		}

		// Main question text
		TextView textQuestion = new TextView(c);
		textQuestion.setBackgroundColor(Color.WHITE);
		textQuestion.setTextSize(18);
		// Stored text may hold a literal backslash followed by n; each such pair becomes a real
		// line break.
		textQuestion.setText(question.replace("\\n", "\n"));
		textQuestion.setPadding(8, 4, 4, 4);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		layoutQuestion.addView(textQuestion, params);

		// Add answers
		int idx = 1;
		for (Answer answer : answers) {
			// Button
			final Button button = new Button(c);
			// Ids run 1, 2, 3 in answers order; selectAnswer relies on id - 1 being the answer's
			// index.
			button.setId(idx++);
			button.setText(answer.getAnswer());
			General.applyStyleAnswerButton(button);
			LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// idx was already incremented by setId, so idx == 2 marks the first button, which gets
			// a top margin of 20; later ones get 10.
			if (idx == 2) {
				paramsButton.setMargins(0, 20, 0, 0);
			} else {
				paramsButton.setMargins(0, 10, 0, 0);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectAnswer(container, v);
				}
			});
			container.addView(button, paramsButton);
		}
		return container;
	}

	/**
	 * Same answer buttons as the written layout, but no question text: the prompt is a larger
	 * sound button, 120 tall instead of 80, which is always added.
	 */
	private LinearLayout createViewTranslateFromSpeak(Context c) {
		final LinearLayout container = new LinearLayout(c);
		container.setOrientation(LinearLayout.VERTICAL);

		// Add instruction (what the user needs to do)
		final TextView textInstruction = new TextView(c);
		textInstruction.setTextSize(20);
		textInstruction.setTypeface(null, Typeface.BOLD);
		textInstruction.setText(getInstruction(c, type));
		container.addView(textInstruction, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Sound
        ImageButton buttonSound = new ImageButton(c);
        buttonSound.setBackgroundResource(R.drawable.button_white);
        buttonSound.setImageResource(R.drawable.play_sound_big);
        buttonSound.setPadding(10, 10, 10, 10);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 120);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(0, 0, 10, 0);
        container.addView(buttonSound, params);
        buttonSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Sounds.playSound(soundName);
                } catch (Exception ex) {
                    // Do nothing
                }
            }
        });

		// Add answers
		int idx = 1;
		for (Answer answer : answers) {
			// Button
			final Button button = new Button(c);
			button.setId(idx++);
			button.setText(answer.getAnswer());
			General.applyStyleAnswerButton(button);
			LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			if (idx == 2) {
				paramsButton.setMargins(0, 20, 0, 0);
			} else {
				paramsButton.setMargins(0, 10, 0, 0);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectAnswer(container, v);
				}
			});
			container.addView(button, paramsButton);
		}
		return container;
	}

	/**
	 * Ignored once locked. Otherwise every answer button is reset to white by looking it up
	 * through ids 1 to answers.size(), the tapped one turns yellow and its answer is stored.
	 * Example: tapping the button with id 3 selects answers.get(2).
	 */
	private void selectAnswer(LinearLayout container, View button) {
		if (selectionLocked) {
			return;
		}

		// Store id of the selected button
		selectedButtonId = button.getId();

		// Set all the buttons to WHITE
		for (int index = 1; index <= answers.size(); index++) {
			Button b = (Button) container.findViewById(index);
			b.setBackgroundResource(R.drawable.button_white); // Set to default
		}

		// Set the new selected button to yellow
		if (button != null) {
			button.setBackgroundResource(R.drawable.button_yellow);

			// Store which answer was selected for correctness check
			selectedAnswer = answers.get(button.getId() - 1);
		}

		// Notify listener that selection is changed
		onAnswerSelected();
	}

	/**
	 * Maps the question type to its instruction string resource, with a fallback string for any
	 * other type.
	 */
	private static String getInstruction(Context c, QuestionType type) {
	    if (type == QuestionType.TRANSLATE_TO_KOREAN) {
		    return c.getResources().getString(R.string.question_translate_to_korean);
	    } else if (type == QuestionType.TRANSLATE_FROM_KOREAN) {
		    return c.getResources().getString(R.string.question_translate_from_korean);
	    } else if (type == QuestionType.MISSING_WORD_KOREAN) {
        	return c.getResources().getString(R.string.question_insert_missing_word);
	    } else if (type == QuestionType.TRANSLATE_FROM_SPEAK) {
		    return c.getResources().getString(R.string.question_translate_speak);
	    } else {
		    return c.getResources().getString(R.string.question_unknown_type);
	    }
	}

	// Parcelable boilerplate code
	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Field order here must match the Parcel constructor exactly; the listener and the lock
		// are not written.
		out.writeInt(this.level);
		out.writeSerializable(this.type);
		out.writeSerializable(this.category);
		out.writeString(this.question);
		out.writeString(this.help);
		out.writeString(this.soundName);
		out.writeTypedList(this.allAnswers);
		out.writeTypedList(this.answers);
		out.writeParcelable(this.selectedAnswer, 0);
		out.writeInt(this.selectedButtonId);
	}

	/**
	 * Required by Parcelable; rebuilds a Question through the private Parcel constructor.
	 */
	public static final Creator<Question> CREATOR = new Creator<Question>() {
		public Question createFromParcel(Parcel in) {
			return new Question(in);
		}

		public Question[] newArray(int size) {
			return new Question[size];
		}
	};
}
