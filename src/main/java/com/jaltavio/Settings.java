/*
 * Keeps the app's persistent user state in the default SharedPreferences: completion flags and
 * per-category scores for each level, the chosen language, rated and donated flags, and which
 * announcements were shown. Keys that depend on a level or index are built with String.format, so
 * a getter and its setter must build the same text to meet. Every setter writes through apply(),
 * which updates the in-memory values at once and saves to disk in the background. Missing keys
 * read as false, 0 or an empty language, so a fresh install starts with nothing complete and zero
 * scores.
 */
package com.jaltavio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {

    // Is level complete
    public static Boolean getIsLevelComplete(Context context, int level) {
        // For level 2 the key is "level2Complete"; the setter below must format it identically to
        // read back the same flag.
        String preferenceName = String.format("level%sComplete", String.valueOf(level));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(preferenceName, false);
    }
    public static void setIsLevelComplete(Context context, int level, Boolean isComplete) {
        String preferenceName = String.format("level%sComplete", String.valueOf(level));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(preferenceName, isComplete);
        editor.apply();
    }

    // Level Score
    public static int getLevelScore(Context context, int level) {
        // Sums the four category scores stored by setLevelScore; a category never played adds 0,
        // so level 1 with Stances 4 and Theory 3 saved yields 7.
        String preferenceNameStances = String.format("level%sStancesScore", String.valueOf(level));
        String preferenceNameLegs = String.format("level%sLegsScore", String.valueOf(level));
        String preferenceNameHands = String.format("level%sHandsScore", String.valueOf(level));
        String preferenceNameTheory = String.format("level%sTheoryScore", String.valueOf(level));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(preferenceNameStances, 0) + prefs.getInt(preferenceNameLegs, 0) +
                prefs.getInt(preferenceNameHands, 0) + prefs.getInt(preferenceNameTheory, 0);
    }
    public static int getLevelScore(Context context, int level, Question.QuestionCategory category) {
        // Any category without a case here, such as GRADUATION, keeps the "Stances" suffix, so its
        // score shares the Stances key.
        String preferenceName = "Stances";
        switch (category) {
            case STANCES: preferenceName = "Stances"; break;
            case LEG_TECHNIQUES: preferenceName = "Legs"; break;
            case HAND_TECHNIQUES: preferenceName = "Hands"; break;
            case THEORY: preferenceName = "Theory"; break;
        }
        // Level 3 with LEG_TECHNIQUES gives "level3LegsScore", one of the four keys summed by the
        // two-argument getLevelScore.
        preferenceName = String.format("level%s%sScore", String.valueOf(level), preferenceName);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(preferenceName, 0);
    }
    /**
     * Overwrites rather than keeps the best score, so a caller wanting a maximum has to compare
     * against getLevelScore first.
     */
    public static void setLevelScore(Context context, int level, Question.QuestionCategory category, int score) {
        String preferenceName = "Stances";
        switch (category) {
            case STANCES: preferenceName = "Stances"; break;
            case LEG_TECHNIQUES: preferenceName = "Legs"; break;
            case HAND_TECHNIQUES: preferenceName = "Hands"; break;
            case THEORY: preferenceName = "Theory"; break;
        }
        preferenceName = String.format("level%s%sScore", String.valueOf(level), preferenceName);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(preferenceName, score);
        editor.apply();
    }

    // Language
    public static String getLanguage(Context context) {
        // Falls back from the saved choice to the device locale's language and finally to "en";
        // QuestionData opens the Danish data only for "da" and the English data for any other
        // code.
        String preferenceName = "language";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String language = prefs.getString(preferenceName, "");
        if (language == null || language.length() == 0)
            language = context.getResources().getConfiguration().locale.getLanguage();
        if (language == null || language.length() == 0)
            language = "en";
        return language;
    }
    /**
     * Changing the language leaves the question list cached by QuestionData untouched;
     * QuestionData.reloadLanguage must be called afterwards to load questions in the new language.
     */
    public static void setLanguage(Context context, String language) {
        String preferenceName = "language";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(preferenceName, language);
        editor.apply();
    }

    // rating
    public static Boolean getHasRatedApp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("rated", false);
    }
    public static void setHasRatedApp(Context context, Boolean rated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rated", rated);
        editor.apply();
    }

    public static Boolean getHasDonated(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("donated", false);
    }
    public static void setHasDonated(Context context, Boolean donated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("donated", donated);
        editor.apply();
    }

    // announcements
    public static Boolean getAnnouncementShown(Context context, int announcementIndex) {
        // Each announcement index gets its own flag, e.g. "announcement4".
        String preferenceName = String.format("announcement%s", String.valueOf(announcementIndex));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(preferenceName, false);
    }

    /**
     * The flag can only be set to true here; nothing in this class clears it.
     */
    public static void setAnnouncementShown(Context context, int announcementIndex) {
        String preferenceName = String.format("announcement%s", String.valueOf(announcementIndex));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(preferenceName, true);
        editor.apply();
    }

    // returns google play license key
    public static String getLicenseKey() {
        return "YOUR_LICENSE_KEY_PLACEHOLDER";
    }
}
