/*
 * Shows the start screen of a belt-graded quiz: a list of up to 11 level buttons, each unlocked
 * only once the level before it is complete, each with belt colour, stripes and a 12-star score
 * row. Every resume rebuilds the whole screen through refresh and drawLevelsScreen, which also
 * records the first locked level in the static currentLevel. onCreateOptionsMenu later reads
 * currentLevel to decide whether to offer rating. Menu actions switch language or open a rating
 * dialog, then redraw. LoadDataTask reports sound-loading progress while pinning screen
 * orientation, then marks sounds loaded and redraws.
 */
package com.jaltavio;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {
	/**
	 * Language flag item; stays null until onCreateOptionsMenu finds it, so code that runs earlier
	 * has to check it first.
	 */
	private MenuItem menuCurrentLanguage = null;
	/**
	 * Static, so the value outlives this activity instance and is shared by all of them; it holds
	 * the first level whose predecessor is not complete.
	 */
	private static int currentLevel = 1;
	private static int bannerPosition = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored language is applied before any layout is set.
		General.setLanguage(this, Settings.getLanguage(this));

		// Initialize sounds
		if (General.SOUNDS_ENABLED) {
			Sounds.init(this);
			new LoadDataTask(this).execute();
		}
		setContentView(R.layout.activity_main);
	    // Set unconditionally here, so the refresh in onResume always draws the level list.
	    Sounds.soundsLoaded = true;
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
	protected void onResume() {
		// Runs on every return to this screen, so levels completed elsewhere show up as soon as
		// the user comes back.
		super.onResume();

		// Perform refresh if Sounds are loaded (or if sounds not enabled)
		refresh();
	}

	/**
	 * Draws only when sounds are disabled or already loaded; otherwise the screen stays as it is
	 * until LoadDataTask.onPostExecute calls refresh again.
	 */
	private void refresh() {
		if (!General.SOUNDS_ENABLED || Sounds.soundsLoaded) {
			drawLevelsScreen();
	    }
	}

	private void drawLevelsScreen() {
		// Setting the content view again replaces the whole view tree, so each redraw starts from
		// a fresh layout and the lookups below find the new views.
		setContentView(R.layout.activity_main);

		// Set version code
		TextView textVersion = (TextView) findViewById(R.id.main_version);
		textVersion.setText(General.getVersion(this));

	    // Update list of levels available
	    LinearLayout layoutLevels = (LinearLayout) findViewById(R.id.levels_list);
	    layoutLevels.removeAllViews();
	    // Example: with levels 1 and 2 complete, levels 1 to 3 are added, then l = 4 fails the
	    // check, currentLevel becomes 4 and the loop stops. If levels 1 to 10 are all complete,
	    // all 11 are added and the loop never breaks, so currentLevel stays at 12, set here.
	    currentLevel = 12;
	    for (int l = 1; l <= 11; l++) {
		    // Make sure previous level is completed (or that we are at level 1)
		    if (l == 1 || Settings.getIsLevelComplete(this, l - 1)) {
	            addLevel(l);
		    } else {
				// If previous level not completed - this is the current level
	            currentLevel = l;
				break;
		    }
	    }

		// Update image in top (based on current level, note index in array is -1)
		ImageView imageBelt = (ImageView) findViewById(R.id.main_header);
		// Example: currentLevel 4 reads the belt image at index 3.
		imageBelt.setImageResource(General.getBeltImage(currentLevel - 1));


		// Update flag of current language
		if (menuCurrentLanguage != null) {
			// Any stored language other than "da" shows the English flag.
			if (Settings.getLanguage(this).equalsIgnoreCase("da")) {
				menuCurrentLanguage.setIcon(R.drawable.flag_dk);
			} else {
				menuCurrentLanguage.setIcon(R.drawable.flag_en);
			}
		}

		// The listener is set again on each redraw because setContentView replaced the button it
		// was attached to.
		findViewById(R.id.button_reset_progress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetProgress();
			}
		});
	}

	private void addLevel(final int level) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the view is attached to levels_list only at the end of this
		// method.
		View viewLevel = inflater.inflate(R.layout.view_level_button_, null);

		// Color the belt
		View layoutBelt = viewLevel.findViewById(R.id.level_button_belt);
		layoutBelt.setBackgroundColor(General.getBeltColor(level));

		// Color the stripes
		TextView labelStripe1 = (TextView) viewLevel.findViewById(R.id.level_button_stripe1);
		labelStripe1.setBackgroundColor(General.getStripeColor(level));
		// All three stripes share one colour per level, while visibility is chosen per level and
		// per stripe number 1 to 3.
		labelStripe1.setVisibility(General.getStripeVisibility(level, 1));
		TextView labelStripe2 = (TextView) viewLevel.findViewById(R.id.level_button_stripe2);
		labelStripe2.setBackgroundColor(General.getStripeColor(level));
		labelStripe2.setVisibility(General.getStripeVisibility(level, 2));
		TextView labelStripe3 = (TextView) viewLevel.findViewById(R.id.level_button_stripe3);
		labelStripe3.setBackgroundColor(General.getStripeColor(level));
		labelStripe3.setVisibility(General.getStripeVisibility(level, 3));

		// Set text and color
		TextView labelBelt = (TextView) viewLevel.findViewById(R.id.level_button_header);
		labelBelt.setText(General.getBeltName(this, level));
		labelBelt.setTextColor(General.getBeltTextColor(level));

		// Draw stars for the current level
		addStars(viewLevel, 12, Settings.getLevelScore(this, level));

		// The level is captured as a final parameter, so each button opens its own level.
		viewLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLevel(level);
			}
		});
		LinearLayout layoutLevels = (LinearLayout) findViewById(R.id.levels_list);
		layoutLevels.addView(viewLevel);
	}

	/**
	 * Lays out total stars right to left inside stars_container: the first star is pinned to the
	 * right edge and each later one sits left of the one before. Stars whose index is below score
	 * are filled, so filled stars gather at the right end; with total 12 and score 5, ids 1 to 5
	 * are filled and the seven to their left are disabled.
	 */
	private void addStars(View view, int total, int score) {
		RelativeLayout layoutStars = (RelativeLayout) view.findViewById(R.id.stars_container);

		ImageView viewPreviousStar = null;
		for (int star = 0; star < total; star++) {
			ImageView viewStar = new ImageView(this);
			// Ids 1 to total give LEFT_OF a target; they only need to be unique within this star
			// container.
			viewStar.setId(star + 1);
			if (star < score) {
				viewStar.setImageResource(R.drawable.star);
			} else {
				viewStar.setImageResource(R.drawable.star_disabled);
			}

			// Position the star itself
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (viewPreviousStar != null) {
				params.addRule(RelativeLayout.LEFT_OF, viewPreviousStar.getId());
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

			// Add view to layout
			layoutStars.addView(viewStar, params);
			viewPreviousStar = viewStar;
		}
	}

	private void startLevel(int level) {
		Intent intent = new Intent(this, LevelOverviewActivity.class);
        // The chosen level reaches LevelOverviewActivity as the int extra "level".
        intent.putExtra("level", level);
		startActivity(intent);
	}

	/**
	 * Clears completion and the four category scores for levels 1 to 11, then redraws, which
	 * leaves only level 1 listed.
	 */
	private void resetProgress() {
		for (int level = 1; level <= 11; level++) {
			Settings.setIsLevelComplete(this, level, false);
			Settings.setLevelScore(this, level, Question.QuestionCategory.STANCES, 0);
			Settings.setLevelScore(this, level, Question.QuestionCategory.LEG_TECHNIQUES, 0);
			Settings.setLevelScore(this, level, Question.QuestionCategory.HAND_TECHNIQUES, 0);
			Settings.setLevelScore(this, level, Question.QuestionCategory.THEORY, 0);
		}
		refresh();
    }

	private void showRating() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setTitle(getResources().getString(R.string.rating_header));
		dialog.setContentView(R.layout.activity_rating);
		// Back cancels the dialog, but touching outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		dialog.findViewById(R.id.rating_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rateApp();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.rating_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void rateApp() {
		// The rated flag is stored before leaving for the store page; invalidateOptionsMenu then
		// rebuilds the menu, and onCreateOptionsMenu hides the rating item from then on, unless
		// no app opened the store page.
		Settings.setHasRatedApp(this, true);
		// The market: URI addresses the store listing for this app's own package name.
		Intent rateIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
		try {
			startActivity(rateIntent);
		} catch (ActivityNotFoundException e) {
			// No app on this device opens the store link, so the app is not rated yet.
			Settings.setHasRatedApp(this, false);
		}
		invalidateOptionsMenu();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

		MenuItem itemDonate = menu.findItem(R.id.menu_main_donate);
		// The donate item is always hidden.
		itemDonate.setVisible(false);

	    // Hide rating option until user has played a little - and hide if user has rated the app
	    if (!Settings.getHasRatedApp(this) && currentLevel > 2) {
		    // Example: currentLevel 3, meaning level 1 is complete, shows the item;
		    // currentLevel 1 or 2 hides it.
		    menu.findItem(R.id.menu_main_rating).setVisible(true);
	    } else {
		    menu.findItem(R.id.menu_main_rating).setVisible(false);
	    }

		// Find current language flag in top bar
	    menuCurrentLanguage = menu.findItem(R.id.menu_main_language);
	    // Keeping the item in the field lets drawLevelsScreen update the flag on later redraws.
	    if (menuCurrentLanguage != null) {
		    if (Settings.getLanguage(this).equalsIgnoreCase("da")) {
			    menuCurrentLanguage.setIcon(R.drawable.flag_dk);
		    } else {
			    menuCurrentLanguage.setIcon(R.drawable.flag_en);
		    }
	    }

	    return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each language item stores the choice, applies it, reloads the question data in that
		// language and redraws the screen with its new flag. Every item, handled or not, still
		// goes on to the superclass, whose result is returned.
		switch(item.getItemId()) {
			// Actionbar
			case R.id.menu_main_rating:
				showRating();
				break;
			case R.id.menu_main_lang_dk:
				Settings.setLanguage(this, "da");
				General.setLanguage(this, "da");
				QuestionData.reloadLanguage(this);
				refresh();
				break;
			case R.id.menu_main_lang_en:
				Settings.setLanguage(this, "en");
				General.setLanguage(this, "en");
				QuestionData.reloadLanguage(this);
				refresh();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
    }

	private void setDonated() {
	}

	/**
	 * Counts questions with sound on a background thread and publishes a loading percentage;
	 * orientation is held fixed from start to finish, and on completion sounds are marked loaded
	 * and the level list is drawn.
	 */
	private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

		private Context context;
		/**
		 * Requested orientation saved by lockRotation and restored by unlockRotation.
		 */
		private int orientation;

		public LoadDataTask(Context c) {
			context = c;
		}

		@Override
		protected void onPreExecute() {
			// Locks before the work starts, so the screen keeps one orientation while progress
			// updates arrive.
			lockRotation();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Count the number of questions with sounds
			int totalSounds = 0;
			for (Question q : QuestionData.getAllQuestions(context)) {
				if (q.hasSound()) {
					totalSounds++;
				}
			}

			// Report progress for each question with sound
			int loadedSounds = 1;
			// A value is published only for a question with sound, which means totalSounds is at
			// least 1 by then, so the division never sees zero. Example: with 4 such questions the
			// values are 25, 50, 75 and 100.
			for (Question q : QuestionData.getAllQuestions(context)) {
				if (q.hasSound() && General.SOUNDS_ENABLED) {
					publishProgress((loadedSounds * 100) / totalSounds);
					loadedSounds++;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Empty updates and 0 percent are ignored. In the format call the Integer array itself
			// becomes the varargs array, so %d receives progress[0] and %% prints a literal
			// percent sign.
			if (progress != null && progress.length > 0 && progress[0] > 0) {
				// Update the loading status for user
				String strLoading = getResources().getString(R.string.main_loading_sounds) + String.format(" ... (%d%%)", progress);
				TextView loading = (TextView) findViewById(R.id.main_loading);
				if (loading != null) {
					loading.setText(strLoading);
				}

				// Fill up the progress bar
				TextView progressDone = (TextView) findViewById(R.id.main_progress);
				if (progressDone != null) {
					// Width 0 with a weight lets the two bars split the row by percentage: 30
					// gives the done bar weight 30 and the remaining bar 70; both are 24 pixels
					// tall.
					progressDone.setLayoutParams(new LinearLayout.LayoutParams(
							0, 24, progress[0]));
				}
				TextView progressRemain = (TextView) findViewById(R.id.main_progress_remain);
				if (progressRemain != null) {
					progressRemain.setLayoutParams(new LinearLayout.LayoutParams(
							0, 24, 100 - progress[0]));
				}
			}
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Void a) {
			unlockRotation();
			// Set before refresh so its sounds-loaded check passes and the levels get drawn.
			Sounds.soundsLoaded = true;
			refresh();

			super.onPostExecute(a);
		}

		/**
		 * Pins whichever orientation is current; a configuration that is neither landscape nor
		 * portrait falls back to ignoring the sensor.
		 */
		private void lockRotation() {
			orientation = getRequestedOrientation();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		}

		private void unlockRotation() {
			setRequestedOrientation(orientation);
		}
	}
}
