/*
 * Covers MainActivity's start screen: the level list built from Settings, reset, language
 * switching, the rating dialog, opening a level and the sound-loading progress. The @Before
 * executor queues AsyncTask background work in backgroundWork instead of running it. As a result,
 * only the loading test runs that work, and the other tests see the screen before loading
 * finishes. start() builds a fresh activity on each call, which the tests use to see what is
 * rebuilt from Settings. menu() fills a Menu by calling onCreateOptionsMenu directly, so item
 * visibility and icons can be read.
 */
package com.jaltavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<Runnable> backgroundWork = new ArrayList<>();

    @Before
    public void holdBackgroundWork() {
        // LoadDataTask's background part runs only when a test runs it
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable work) {
                backgroundWork.add(work);
            }
        });
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static LinearLayout levels(MainActivity activity) {
        return activity.findViewById(R.id.levels_list);
    }

    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The options menu as the activity builds it; the start driver reads it too. */
    static Menu menu(Activity activity) {
        // A PopupMenu with a null anchor is used only to get an empty Menu object to fill.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void startScreenListsLevelsUpToTheFirstIncompleteOne() {
        // Level 1 is complete and level 2 is not, so the list stops at level 2 with two rows.
        Settings.setIsLevelComplete(context, 1, true);
        Settings.setLevelScore(context, 2, Question.QuestionCategory.STANCES, 3);
        Settings.setLevelScore(context, 2, Question.QuestionCategory.THEORY, 2);
        MainActivity activity = start();

        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.main_version)).getText().toString());
        // The header shows belt_kup10 with level 1 complete and belt_kup1 once levels 1 to 10 are.
        assertEquals(R.drawable.belt_kup10, drawable((ImageView) activity.findViewById(R.id.main_header)));
        assertEquals(2, levels(activity).getChildCount());

        View level2 = levels(activity).getChildAt(1);
        assertEquals("9th kup - Yellow belt", ((TextView) level2.findViewById(R.id.level_button_header)).getText().toString());
        // Row colours come from General.getBeltColor and are read back through the ColorDrawable
        // background.
        assertEquals(General.getBeltColor(2), ((ColorDrawable) level2.findViewById(R.id.level_button_belt).getBackground()).getColor());
        // Stripe 1 shows on the completed level 1 row but not on the level 2 row.
        assertEquals(View.GONE, level2.findViewById(R.id.level_button_stripe1).getVisibility());
        assertEquals(View.VISIBLE, levels(activity).getChildAt(0).findViewById(R.id.level_button_stripe1).getVisibility());

        RelativeLayout stars = level2.findViewById(R.id.stars_container);
        assertEquals(12, stars.getChildCount());
        int lit = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            if (drawable((ImageView) stars.getChildAt(i)) == R.drawable.star) lit++;
        }
        // Level 2's scores of 3 and 2 light 5 of its 12 stars.
        assertEquals(5, lit);

        for (int level = 2; level <= 10; level++) Settings.setIsLevelComplete(context, level, true);
        activity = start();
        // With levels 1 to 10 complete the first incomplete level is 11, so all eleven rows
        // appear.
        assertEquals(11, levels(activity).getChildCount());
        assertEquals(R.drawable.belt_kup1, drawable((ImageView) activity.findViewById(R.id.main_header)));
    }

    @Test
    public void resetProgressClearsCompletionAndScores() {
        for (int level = 1; level <= 3; level++) {
            Settings.setIsLevelComplete(context, level, true);
            Settings.setLevelScore(context, level, Question.QuestionCategory.HAND_TECHNIQUES, 3);
        }
        MainActivity activity = start();
        // Three completed levels list levels 1 to 4.
        assertEquals(4, levels(activity).getChildCount());

        activity.findViewById(R.id.button_reset_progress).performClick();

        // The reset rebuilds the list at once, back to the single row for level 1.
        assertEquals(1, levels(activity).getChildCount());
        assertFalse(Settings.getIsLevelComplete(context, 1));
        assertEquals(0, Settings.getLevelScore(context, 3));
    }

    @Test
    public void languageItemsSwitchTextsFlagAndQuestionsAndSurviveARestart() {
        MainActivity activity = start();

        // The menu click alone must change the saved language, the visible texts, the menu flag
        // and the loaded questions, which the following asserts check one by one.
        shadowOf(activity).clickMenuItem(R.id.menu_main_lang_dk);

        assertEquals("da", Settings.getLanguage(context));
        assertEquals("Nulstil fremskridt", ((TextView) activity.findViewById(R.id.button_reset_progress)).getText().toString());
        assertEquals(R.drawable.flag_dk, shadowOf(menu(activity).findItem(R.id.menu_main_language).getIcon()).getCreatedFromResId());
        // English and Danish help texts are told apart by their joining word, means or betyder.
        assertTrue(QuestionData.getAllQuestions(context).get(0).getHelp().contains("betyder"));

        MainActivity restarted = start();
        // A fresh activity still reads Danish, so the choice persists in Settings.
        assertEquals("10. kup - Hvidt bælte", ((TextView) levels(restarted).getChildAt(0).findViewById(R.id.level_button_header)).getText().toString());

        shadowOf(restarted).clickMenuItem(R.id.menu_main_lang_en);
        assertEquals("Reset progress", ((TextView) restarted.findViewById(R.id.button_reset_progress)).getText().toString());
        assertTrue(QuestionData.getAllQuestions(context).get(0).getHelp().contains("means"));
    }

    @Test
    public void ratingShowsAfterLevelOneAndYesOpensTheStoreOnce() {
        // Rating is hidden while level 1 is incomplete.
        assertFalse(menu(start()).findItem(R.id.menu_main_rating).isVisible());

        Settings.setIsLevelComplete(context, 1, true);
        MainActivity activity = start();
        assertTrue(menu(activity).findItem(R.id.menu_main_rating).isVisible());
        assertFalse(menu(activity).findItem(R.id.menu_main_donate).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_main_rating);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rating_no).performClick();
        // No closes the dialog and records nothing.
        assertFalse(dialog.isShowing());
        assertFalse(Settings.getHasRatedApp(context));

        // With no app for the store link the activity stays and the item is still offered
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menu_main_rating);
        ShadowDialog.getLatestDialog().findViewById(R.id.rating_yes).performClick();
        assertFalse(Settings.getHasRatedApp(context));
        assertTrue(menu(activity).findItem(R.id.menu_main_rating).isVisible());

        // With the check off, the store intent is recorded instead of failing, so the rating is
        // saved and the item disappears.
        shadowOf(activity.getApplication()).checkActivities(false);
        shadowOf(activity).clickMenuItem(R.id.menu_main_rating);
        ShadowDialog.getLatestDialog().findViewById(R.id.rating_yes).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jaltavio", store.getDataString());
        assertTrue(Settings.getHasRatedApp(context));
        assertFalse(menu(activity).findItem(R.id.menu_main_rating).isVisible());
    }

    @Test
    public void savedLanguageIsAppliedAgainAfterAConfigurationChange() {
        ApplicationOverride application = (ApplicationOverride) RuntimeEnvironment.getApplication();
        Settings.setLanguage(application, "da");
        // Settings holds Danish while English is applied, so a Danish string afterwards shows that
        // the configuration change re-applied the saved language.
        General.setLanguage(application, "en");

        Configuration rotated = new Configuration(application.getResources().getConfiguration());
        // Only the orientation changes, as on a rotation; the copied configuration keeps the
        // locale that is applied at this point, English.
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        application.onConfigurationChanged(rotated);

        assertEquals("Øvelsen er gennemført!", application.getString(R.string.practice_result_3stars));
    }

    @Test
    public void levelButtonOpensItsOverview() {
        Settings.setIsLevelComplete(context, 1, true);
        MainActivity activity = start();

        levels(activity).getChildAt(1).performClick();

        Intent overview = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelOverviewActivity.class.getName(), overview.getComponent().getClassName());
        // The default of 1 differs from the expected 2, so a missing extra fails the assert.
        assertEquals(2, overview.getIntExtra("level", 1));
    }

    @Test
    public void soundLoadingShowsProgressWhileHoldingTheOrientation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Portrait is requested while the sounds load.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Setup queued exactly one background task, the sound loading.
        assertEquals(1, backgroundWork.size());

        // The background part runs on the test thread; its progress reaches the screen only as
        // main-looper tasks, which are run one at a time below.
        backgroundWork.get(0).run();
        TextView loading = activity.findViewById(R.id.main_loading);
        TextView done = activity.findViewById(R.id.main_progress);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(loading.getText().toString().startsWith("Loading sounds ... ("));
        float firstShare = ((LinearLayout.LayoutParams) done.getLayoutParams()).weight;
        // The first update lies strictly between 0 and 100, so progress arrives in several steps.
        assertTrue(firstShare > 0 && firstShare < 100);
        while (!loading.getText().toString().endsWith("(100%)")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At 100% the progress view's layout weight is 100, the full share.
        assertEquals(100f, ((LinearLayout.LayoutParams) done.getLayoutParams()).weight, 0f);
        // The orientation is still held after the last progress update; it is released only by the
        // tasks that idle() runs next.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertTrue(Sounds.soundsLoaded);
        // Once loading ends the level list is built, with one row because no level is complete.
        assertEquals(1, levels(activity).getChildCount());
    }
}
