/*
 * Checks the question data for both languages. One test sets and reloads each language, then asks
 * QuestionData for questions for every level from 1 to 11 and each practice category. The other
 * test parses the raw data_en and data_da files line by line. The first test ends by restoring
 * English, so the language it changed is not left behind.
 */
package com.jaltavio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaltavio.Question.QuestionCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class QuestionDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyLevelAndCategoryCanBePractisedInBothLanguages() {
        QuestionCategory[] categories = {QuestionCategory.STANCES, QuestionCategory.LEG_TECHNIQUES,
                QuestionCategory.HAND_TECHNIQUES, QuestionCategory.THEORY};
        Sounds.init(context);
        for (String language : new String[] {"en", "da"}) {
            Settings.setLanguage(context, language);
            QuestionData.reloadLanguage(context);
            for (int level = 1; level <= 11; level++) {
                for (QuestionCategory category : categories) {
                    String practice = language + " level " + level + " " + category;
                    // The message names language, level and category, so a failure points to the
                    // empty practice.
                    assertFalse(practice, QuestionData.getQuestionsForLevelCategory(context, level, category, 12).isEmpty());
                }
            }
        }
        Settings.setLanguage(context, "en");
        QuestionData.reloadLanguage(context);
    }

    @Test
    public void everyLineHasAWrongAnswerAndNamesOnlySoundsThatExist() throws Exception {
        for (int data : new int[] {R.raw.data_en, R.raw.data_da}) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(data), "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("//") || line.isEmpty()) continue;
                String[] parts = line.split(";");
                // String.split drops trailing empty fields, so this also fails a line whose eighth
                // field is empty.
                assertTrue(line, parts.length >= 8);
                if (!parts[5].isEmpty()) {
                    // getIdentifier returns 0 when no raw resource has that name, so a non-empty
                    // sixth field must name an existing sound.
                    assertNotEquals(line, 0, context.getResources().getIdentifier(parts[5], "raw", context.getPackageName()));
                }
            }
        }
    }
}
