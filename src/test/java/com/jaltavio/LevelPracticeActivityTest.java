/*
 * Drives LevelPracticeActivity through whole practices and graduations. The @Before method
 * replaces General.Random with one whose nextInt always returns 0. The tests rely on this to put
 * the correct answer on the button with view id 1 and a wrong one on id 2, so pick chooses right
 * or wrong by id. Helpers read status cell colours, texts and background resources, and answerAll
 * plays a full practice. rotate round-trips saved state through a Parcel, and soundPool reaches
 * the Sounds pool by reflection to check which sounds played.
 */
package com.jaltavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltavio.Question.QuestionCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LevelPracticeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Random appRandom = General.Random;

    @Before
    public void putTheCorrectAnswerOnTheFirstButton() {
        General.Random = new Random() {
            @Override
            public int nextInt(int bound) {
                // Zero for every bound; the tests depend on this to find the correct answer on the
                // first button.
                return 0;
            }
        };
        QuestionData.reloadLanguage(context);
        // Sounds are set up before any screen is built, so soundPool() finds a pool to inspect.
        Sounds.init(context);
    }

    @After
    public void restoreRandom() {
        General.Random = appRandom;
    }

    private static Intent intent(int level, QuestionCategory category) {
        return new Intent(RuntimeEnvironment.getApplication(), LevelPracticeActivity.class)
                .putExtra("level", level).putExtra("category", category);
    }

    private static ActivityController<LevelPracticeActivity> practice(int level, QuestionCategory category) {
        return Robolectric.buildActivity(LevelPracticeActivity.class, intent(level, category)).setup();
    }

    private static Button done(LevelPracticeActivity activity) {
        return activity.findViewById(R.id.practice_question_done);
    }

    private static void pick(LevelPracticeActivity activity, boolean right) {
        ((LinearLayout) activity.findViewById(R.id.practice_question)).findViewById(right ? 1 : 2).performClick();
    }

    /** Answers every question, the first rightCount of them right, and presses finish. */
    private static void answerAll(LevelPracticeActivity activity, int rightCount) {
        // There is one status cell per question, so the cell count gives the number of rounds to
        // play.
        int count = ((LinearLayout) activity.findViewById(R.id.practice_questions_status)).getChildCount();
        for (int i = 0; i < count; i++) {
            pick(activity, i < rightCount);
            // The first click checks the picked answer and the second moves on; on the last
            // question that second click is Finish and opens the result.
            done(activity).performClick();
            done(activity).performClick();
        }
    }

    private static int statusColor(LevelPracticeActivity activity, int index) {
        View cell = ((LinearLayout) activity.findViewById(R.id.practice_questions_status)).getChildAt(index);
        // Cells are coloured with a plain ColorDrawable, so the cast and getColor give the exact
        // value set for a correct or wrong answer.
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    private static String text(LevelPracticeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // Returns the resource id the background was loaded from, so a selected button can be
        // compared with R.drawable.button_yellow.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The pool that Sounds plays through; the start driver reads it too. */
    static ShadowSoundPool soundPool() throws Exception {
        // The field is private and static, hence setAccessible and get(null).
        Field pool = Sounds.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(null));
    }

    @Test
    public void practiceMarksAnswersAndScoresStars() throws Exception {
        LevelPracticeActivity activity = practice(1, QuestionCategory.STANCES).get();
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.practice_questions_status)).getChildCount());
        // The done button stays disabled until an answer is picked.
        assertFalse(done(activity).isEnabled());

        pick(activity, true);
        assertTrue(done(activity).isEnabled());
        // Picking only marks the answer in yellow; scoring waits for the done click.
        assertEquals(R.drawable.button_yellow, background(activity.findViewById(1)));
        done(activity).performClick();
        assertEquals(General.getCorrectColor(), statusColor(activity, 0));
        assertTrue(soundPool().wasResourcePlayed(R.raw.answer_correct));
        assertEquals("Correct!", text(activity, R.id.practice_help));
        assertEquals("Continue", done(activity).getText().toString());

        done(activity).performClick();
        pick(activity, false);
        done(activity).performClick();
        assertEquals(General.getWrongColor(), statusColor(activity, 1));
        assertTrue(soundPool().wasResourcePlayed(R.raw.answer_wrong));
        // The help for a wrong answer names the asked term and its meaning, which vary by
        // question, so only its shape is matched.
        assertTrue(text(activity, R.id.practice_help).matches("Incorrect\n.+ means .+\\."));

        done(activity).performClick();
        pick(activity, true);
        done(activity).performClick();
        done(activity).performClick();
        pick(activity, true);
        done(activity).performClick();
        assertEquals("Finish", done(activity).getText().toString());
        done(activity).performClick();

        // Three right answers out of four give the Nearly perfect header and a stored score of 2
        // stars.
        assertEquals("Nearly perfect!", text(activity, R.id.practice_result_header));
        assertEquals("You answered 3 of 4 questions correctly", text(activity, R.id.practice_result_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.practice_result_star1_on).getVisibility());
        assertEquals(2, Settings.getLevelScore(context, 1, QuestionCategory.STANCES));
        activity.findViewById(R.id.practice_result_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void starsFollowTheShareOfRightAnswersAndOnlyTheBestIsKept() {
        LevelPracticeActivity activity = practice(1, QuestionCategory.HAND_TECHNIQUES).get();
        // One right answer out of four stores a score of 1 under Keep practising.
        answerAll(activity, 1);
        assertEquals("Keep practising", text(activity, R.id.practice_result_header));
        assertEquals(1, Settings.getLevelScore(context, 1, QuestionCategory.HAND_TECHNIQUES));

        activity = practice(1, QuestionCategory.HAND_TECHNIQUES).get();
        // Four right answers out of four raise the stored score to 3.
        answerAll(activity, 4);
        assertEquals("Practice complete!", text(activity, R.id.practice_result_header));
        assertEquals(3, Settings.getLevelScore(context, 1, QuestionCategory.HAND_TECHNIQUES));

        activity = practice(1, QuestionCategory.HAND_TECHNIQUES).get();
        // Two right answers out of four would score less, but the stored score stays 3, so only
        // the best result is kept.
        answerAll(activity, 2);
        assertEquals(3, Settings.getLevelScore(context, 1, QuestionCategory.HAND_TECHNIQUES));
        assertEquals(3, Settings.getLevelScore(context, 1));
    }

    @Test
    public void eachQuestionTypeShowsItsInstructionAnswersAndSound() throws Exception {
        // Stances and theory questions of level 1 are gathered, up to 12 of each, so that all four
        // question types appear in one list.
        ArrayList<Question> questions = QuestionData.getQuestionsForLevelCategory(context, 1, QuestionCategory.STANCES, 12);
        questions.addAll(QuestionData.getQuestionsForLevelCategory(context, 1, QuestionCategory.THEORY, 12));
        Set<String> instructions = new HashSet<>();
        for (Question question : questions) {
            LinearLayout view = question.getQuestionView(context);
            // The first child of each question view holds its instruction.
            String instruction = ((TextView) view.getChildAt(0)).getText().toString();
            instructions.add(instruction);
            int answers = 0;
            for (int i = 0; i < view.getChildCount(); i++) {
                if (view.getChildAt(i) instanceof Button) answers++;
            }
            // Every Button child is counted, and each question view must have exactly five.
            assertEquals(5, answers);
            if (instruction.equals("Listen and translate")) {
                // For listening questions child 1 is clicked, which is what plays the sounds
                // checked below.
                view.getChildAt(1).performClick();
            }
        }
        assertTrue(instructions.contains("Translate to Korean"));
        assertTrue(instructions.contains("Translate from Korean"));
        assertTrue(instructions.contains("Insert the missing word"));
        assertTrue(instructions.contains("Listen and translate"));
        for (int sound : new int[] {R.raw.charyeot, R.raw.kyeongnye, R.raw.junbi, R.raw.sijak}) {
            assertTrue(soundPool().wasResourcePlayed(sound));
        }
    }

    @Test
    public void graduationPassesAtThreeQuartersRightAndFailsBelow() {
        LevelPracticeActivity activity = practice(1, QuestionCategory.GRADUATION).get();
        int count = ((LinearLayout) activity.findViewById(R.id.practice_questions_status)).getChildCount();
        // The status row must match the graduation set fetched with a count of 99, so a graduation
        // asks all of its questions.
        assertEquals(QuestionData.getQuestionsForLevelCategory(context, 1, QuestionCategory.GRADUATION, 99).size(), count);
        // This is the integer form of three quarters rounded up: 10 questions give (30 + 3) / 4 =
        // 8 and 8 questions give 27 / 4 = 6.
        int passMark = (count * 3 + 3) / 4;

        // One right answer short of the mark fails, shows the failed image and leaves the level
        // incomplete.
        answerAll(activity, passMark - 1);
        assertEquals("Not passed", text(activity, R.id.graduation_result_header));
        assertEquals(R.drawable.failed, shadowOf(((ImageView) activity.findViewById(R.id.graduation_result_newbelt)).getDrawable()).getCreatedFromResId());
        assertFalse(Settings.getIsLevelComplete(context, 1));

        activity = practice(1, QuestionCategory.GRADUATION).get();
        answerAll(activity, passMark);
        assertEquals("Congratulations!", text(activity, R.id.graduation_result_header));
        ImageView belt = activity.findViewById(R.id.graduation_result_newbelt);
        assertEquals(View.VISIBLE, belt.getVisibility());
        // Passing level 1 shows belt_kup10 and marks the level complete.
        assertEquals(R.drawable.belt_kup10, shadowOf(belt.getDrawable()).getCreatedFromResId());
        assertTrue(Settings.getIsLevelComplete(context, 1));
        activity.findViewById(R.id.graduation_result_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Saves the activity's state through a parcel, as the system does, and starts it again from that. */
    private static LevelPracticeActivity rotate(ActivityController<LevelPracticeActivity> controller, Intent intent) {
        Bundle state = new Bundle();
        // State is saved before the old activity is torn down, as on a rotation.
        controller.saveInstanceState(state).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        // Writing and reading the Bundle through a Parcel forces every saved value through real
        // marshalling instead of handing the same objects to the new activity.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader the restored Bundle could not unmarshal the app's own
        // Parcelable classes.
        restored.setClassLoader(LevelPracticeActivity.class.getClassLoader());
        parcel.recycle();
        // setup(restored) runs create with the saved Bundle, so the new activity must rebuild its
        // practice from it.
        return Robolectric.buildActivity(LevelPracticeActivity.class, intent).setup(restored).get();
    }

    @Test
    public void practiceInProgressAndFinishedSurviveARotation() {
        Intent intent = intent(1, QuestionCategory.LEG_TECHNIQUES);
        ActivityController<LevelPracticeActivity> controller = Robolectric.buildActivity(LevelPracticeActivity.class, intent).setup();
        LevelPracticeActivity activity = controller.get();
        pick(activity, true);
        done(activity).performClick();
        done(activity).performClick();
        pick(activity, false);
        // View id 2 is the wrong answer just picked; its text is kept to check that the same
        // answers come back after the rotation.
        String question = text(activity, 2);

        LevelPracticeActivity rotated = rotate(controller, intent);
        assertEquals(General.getCorrectColor(), statusColor(rotated, 0));
        assertEquals(question, text(rotated, 2));
        // The unconfirmed pick survives too: it is still yellow and the done button is enabled.
        assertEquals(R.drawable.button_yellow, background(rotated.findViewById(2)));
        assertTrue(done(rotated).isEnabled());

        pick(rotated, true);
        done(rotated).performClick();
        // Answering after the rotation fills the second cell, so the round position was restored
        // as well.
        assertEquals(General.getCorrectColor(), statusColor(rotated, 1));

        ActivityController<LevelPracticeActivity> finished = Robolectric.buildActivity(LevelPracticeActivity.class, intent).setup();
        answerAll(finished.get(), 4);
        // A finished practice reopens on its result header rather than on a question.
        assertEquals("Practice complete!", text(rotate(finished, intent), R.id.practice_result_header));
    }

    @Test
    public void danishChosenOnTheStartScreenMakesThePracticeDanish() {
        // Running AsyncTask work inline lets MainActivity's background loading finish during
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The language is switched on the start screen, and the practice opened next has to pick
        // up Danish without any reload call from the test.
        shadowOf(main).clickMenuItem(R.id.menu_main_lang_dk);

        LevelPracticeActivity activity = practice(1, QuestionCategory.THEORY).get();
        pick(activity, false);
        done(activity).performClick();
        assertTrue(text(activity, R.id.practice_help).matches("Forkert\n.+ betyder .+\\."));
    }
}
