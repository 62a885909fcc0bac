/*
 * Shows one level's belt, its star scores and the entry points into practice and graduation.
 * onCreate reads the level from the launching Intent. On each onResume, refresh rebuilds the whole
 * screen from Settings scores and General belt lookups. The category buttons and the graduation
 * button each start LevelPracticeActivity with the level and a QuestionCategory, and graduation is
 * offered only once the level score reaches 9.
 */
package com.jaltavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LevelOverviewActivity extends Activity {

    /**
     * Set once in onCreate and read by every refresh and click listener; belt numbers follow
     * General, where 1 is the first belt.
     */
    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_overview);

        // Get the level to show, defaulting to the first one
        Intent intent = getIntent();
        level = intent.getIntExtra("level", 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate redraws the stars and graduation button each
        // time this screen returns to the foreground, such as after a practice activity finishes.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sets up the screen with current information and listeners
     */
    private void refresh() {
        // Set up current belt
        findViewById(R.id.currentlevel_belt).setBackgroundColor(General.getBeltColor(level));
        setStripes(level);

        TextView beltName = ((TextView) findViewById(R.id.currentlevel_belt_name));
        beltName.setText(General.getBeltName(this, level));
        beltName.setTextColor(General.getBeltTextColor(level));

        setScores(level);

        // This is the same total that setScores draws as the row of twelve stars.
        int totalLevelScore = Settings.getLevelScore(this, level);

        Button button = ((Button) findViewById(R.id.button_start_graduation));

        // Nine of the twelve stars unlock graduation. A score of 8 shows the stars-to-graduate
        // hint and hides the button, while 9 or more hides the hint and shows the button.
        if (totalLevelScore >= 9) {
            // The label differs only by whether this level is already marked complete; the click
            // action is the same.
            if (Settings.getIsLevelComplete(this, level))
                button.setText(R.string.overview_retake_graduation);
            else
                button.setText(R.string.overview_start_graduation);

            findViewById(R.id.currentlevel_stars_to_graduate).setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);

            // Listeners are set again on every refresh; setOnClickListener replaces the previous
            // one, so repeated resumes do not stack handlers.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startGraduation(level);
                }
            });
        }
        else {
            findViewById(R.id.currentlevel_stars_to_graduate).setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        }

        // Set up onclick listeners
        findViewById(R.id.button_start_stances).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPractice(level, Question.QuestionCategory.STANCES);
            }
        });

        findViewById(R.id.button_start_legtechniques).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPractice(level, Question.QuestionCategory.LEG_TECHNIQUES);
            }
        });

        findViewById(R.id.button_start_handtechniques).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPractice(level, Question.QuestionCategory.HAND_TECHNIQUES);
            }
        });

        findViewById(R.id.button_start_theory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPractice(level, Question.QuestionCategory.THEORY);
            }
        });

    }

    /**
     * Sets up the belt stripes for the current belt
     *
     * @param level the level to set up the stripes for
     */
    private void setStripes(int level) {
        // Stripe 1
        TextView stripe1 = (TextView) findViewById(R.id.currentlevel_belt_stripe1);
        // All three stripes get the same color, and getStripeVisibility decides how many show; for
        // level 9, stripes 1 and 2 are visible in black and stripe 3 is gone.
        stripe1.setBackgroundColor(General.getStripeColor(level));
        stripe1.setVisibility(General.getStripeVisibility(level, 1));
        // Stripe 2
        TextView stripe2 = (TextView) findViewById(R.id.currentlevel_belt_stripe2);
        stripe2.setBackgroundColor(General.getStripeColor(level));
        stripe2.setVisibility(General.getStripeVisibility(level, 2));
        // Stripe 3
        TextView stripe3 = (TextView) findViewById(R.id.currentlevel_belt_stripe3);
        stripe3.setBackgroundColor(General.getStripeColor(level));
        stripe3.setVisibility(General.getStripeVisibility(level, 3));
    }

    /**
     * Sets up the stars for the current level
     *
     * @param level the level to set up the stars for
     */
    private void setScores(int level) {
        int totalLevelScore = Settings.getLevelScore(this, level);

        // Add the score of this level
        LinearLayout totalStars = (LinearLayout) findViewById(R.id.currentlevel_stars_total);
        // Clearing first is required because refresh runs on every resume; without it, each resume
        // would append another twelve stars.
        totalStars.removeAllViews();

        // Star i is lit when the score exceeds i. A score of 7 lights stars 0 to 6 and leaves five
        // disabled, and scores above 12 still show twelve.
        for (int i = 0; i < 12; i++) {
            ImageView star = new ImageView(this);
            if (totalLevelScore > i)
                star.setImageResource(R.drawable.star);
            else
                star.setImageResource(R.drawable.star_disabled);
            LinearLayout.LayoutParams param =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            totalStars.addView(star, param);
        }

        // For each category, add it's score of this level
        int stancesScore = Settings.getLevelScore(this, level, Question.QuestionCategory.STANCES);
        addStars((LinearLayout) findViewById(R.id.currentlevel_stars_stances), stancesScore);

        int legsScore = Settings.getLevelScore(this, level, Question.QuestionCategory.LEG_TECHNIQUES);
        addStars((LinearLayout) findViewById(R.id.currentlevel_stars_legs), legsScore);

        int handsScore = Settings.getLevelScore(this, level, Question.QuestionCategory.HAND_TECHNIQUES);
        addStars((LinearLayout) findViewById(R.id.currentlevel_stars_hands), handsScore);

        int theoryScore = Settings.getLevelScore(this, level, Question.QuestionCategory.THEORY);
        addStars((LinearLayout) findViewById(R.id.currentlevel_stars_theory), theoryScore);
    }

    /**
     * Adds the amount of stars for the given score in the given layout
     *
     * @param layout the layout to add the stars to
     * @param score  the amount of stars to add
     */
    private void addStars(LinearLayout layout, int score) {
        // Cleared for the same reason as the total row, since addStars runs on every refresh.
        layout.removeAllViews();

        // Always three stars. A score of 2 lights two and disables one, and zero or negative
        // scores light none.
        for (int i = 0; i < 3; i++) {
            ImageView star = new ImageView(this);
            if (score > i)
                star.setImageResource(R.drawable.star);
            else
                star.setImageResource(R.drawable.star_disabled);
            LinearLayout.LayoutParams param =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(star, param);
        }
    }

    /**
     * Starts the practice activity and passes on the current level/category
     *
     * @param level    the level
     * @param category the category
     */
    private void startPractice(int level, Question.QuestionCategory category) {
        Intent intent = new Intent(LevelOverviewActivity.this, LevelPracticeActivity.class);
        intent.putExtra("level", level);
        // The enum goes in as a Serializable extra under the key category, next to level as an
        // int.
        intent.putExtra("category", category);
        startActivity(intent);
    }

    /**
     * Starts the graduation test
     */
    private void startGraduation(int level) {
        // Graduation reuses the practice activity and is told apart only by the GRADUATION
        // category.
        Intent intent = new Intent(LevelOverviewActivity.this, LevelPracticeActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("category", Question.QuestionCategory.GRADUATION);
        startActivity(intent);
    }

}
