/*
 * Exercises LevelOverviewActivity for one level. Scores and completion flags are written into
 * Settings first, then open() starts the activity with only the level extra. The assertions read
 * belt texts, stripe visibility and star rows from its views, and litStars counts the lit stars in
 * a row. The first test also changes Settings while the activity is open and cycles it through
 * pause and resume to see the overview refresh. The second test clicks each category button and
 * checks the intent it starts.
 */
package com.jaltavio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelOverviewActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every test goes through here, so the activity is created and resumed with only the level
     * extra set; scores must be in Settings before calling it.
     */
    private ActivityController<LevelOverviewActivity> open(int level) {
        Intent intent = new Intent(context, LevelOverviewActivity.class).putExtra("level", level);
        return Robolectric.buildActivity(LevelOverviewActivity.class, intent).setup();
    }

    private static int litStars(LevelOverviewActivity activity, int id) {
        LinearLayout stars = activity.findViewById(id);
        int lit = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            // A star counts as lit only when its drawable was created from R.drawable.star; any
            // other image in the row counts as unlit.
            if (shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.star) lit++;
        }
        return lit;
    }

    @Test
    public void overviewShowsBeltScoresAndGraduationOnceNineStarsAreEarned() {
        // Three categories give 3 + 3 + 2 = 8 stars out of the 12 that four categories can hold,
        // one short of the nine at which this test expects graduation to open.
        Settings.setLevelScore(context, 9, Question.QuestionCategory.STANCES, 3);
        Settings.setLevelScore(context, 9, Question.QuestionCategory.LEG_TECHNIQUES, 3);
        Settings.setLevelScore(context, 9, Question.QuestionCategory.HAND_TECHNIQUES, 2);
        ActivityController<LevelOverviewActivity> controller = open(9);
        LevelOverviewActivity activity = controller.get();

        assertEquals("2nd kup - Red belt", ((TextView) activity.findViewById(R.id.currentlevel_belt_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.currentlevel_belt_stripe2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.currentlevel_belt_stripe3).getVisibility());
        assertEquals(12, ((LinearLayout) activity.findViewById(R.id.currentlevel_stars_total)).getChildCount());
        assertEquals(8, litStars(activity, R.id.currentlevel_stars_total));
        assertEquals(2, litStars(activity, R.id.currentlevel_stars_hands));
        assertEquals(0, litStars(activity, R.id.currentlevel_stars_theory));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.currentlevel_stars_to_graduate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_start_graduation).getVisibility());

        // A practice that earns the ninth star shows when the overview comes back
        Settings.setLevelScore(context, 9, Question.QuestionCategory.THEORY, 1);
        // Pausing and resuming is what makes the open overview pick up the new score; the test
        // relies on the views being refreshed from Settings on resume.
        controller.pause().resume();
        Button graduation = activity.findViewById(R.id.button_start_graduation);
        assertEquals(View.GONE, activity.findViewById(R.id.currentlevel_stars_to_graduate).getVisibility());
        assertEquals(View.VISIBLE, graduation.getVisibility());
        assertEquals("Start graduation", graduation.getText().toString());
        // The total row still has 12 stars after the refresh, so resuming replaces the stars
        // rather than appending another set.
        assertEquals(12, ((LinearLayout) activity.findViewById(R.id.currentlevel_stars_total)).getChildCount());

        // Marking the level complete switches the button text from Start to Retake graduation.
        Settings.setIsLevelComplete(context, 9, true);
        controller.pause().resume();
        assertEquals("Retake graduation", graduation.getText().toString());

        graduation.performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelPracticeActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(9, test.getIntExtra("level", 0));
        assertEquals(Question.QuestionCategory.GRADUATION, test.getSerializableExtra("category"));
    }

    @Test
    public void eachCategoryButtonOpensItsPractice() {
        LevelOverviewActivity activity = open(4).get();
        int[] buttons = {R.id.button_start_stances, R.id.button_start_legtechniques, R.id.button_start_handtechniques, R.id.button_start_theory};
        Question.QuestionCategory[] categories = {Question.QuestionCategory.STANCES, Question.QuestionCategory.LEG_TECHNIQUES,
                Question.QuestionCategory.HAND_TECHNIQUES, Question.QuestionCategory.THEORY};

        // Each click is checked before the next, since getNextStartedActivity hands out and
        // removes the oldest started intent.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent practice = shadowOf(activity).getNextStartedActivity();
            assertEquals(LevelPracticeActivity.class.getName(), practice.getComponent().getClassName());
            assertEquals(4, practice.getIntExtra("level", 0));
            assertEquals(categories[i], practice.getSerializableExtra("category"));
        }
    }
}
