package com.jaltavio;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Holds a per-language question cache built from a raw resource. The cache is only rebuilt by
 * reloadLanguage, so a language change is not seen until that is called.
 */
public class QuestionData {
    /**
     * Seeded from the current time, so each run gives a different question order.
     */
    private static Random random = new Random(new Date().getTime());
    private static ArrayList<Question> allQuestions = null;

    // get questions for level for the various category and level
    public static ArrayList<Question> getQuestionsForLevelCategory(Context context, int level, Question.QuestionCategory category, int questionsCount) {
        // load questions
        if (allQuestions == null)
            allQuestions = loadAllQuestions(context, Settings.getLanguage(context));

        // get all questions for level
        ArrayList<Question> selectedQuestions = new ArrayList<Question>();
        for (Question question : allQuestions) {
            // Every cached question is reset, not only the chosen ones, because the same Question
            // objects are shared across all calls.
            question.resetQuestion();
            if (question.getLevel() == level) {
                // GRADUATION matches every category, so a graduation test draws from the whole
                // level.
                if (question.getCategory().equals(category) || category == Question.QuestionCategory.GRADUATION) {
                    question.randomizeAnswer(5);
                    selectedQuestions.add(question);
                }
            }
        }
        // Clamps the request so the loop below never asks for more questions than exist; an empty
        // level gives an empty list.
        if (questionsCount > selectedQuestions.size())
            questionsCount = selectedQuestions.size();

        // get questions asked
        ArrayList<Question> askedQuestions = new ArrayList<Question>();
        for (int i=0; i<questionsCount; i++) {
            // get random question
            int questionIndex = random.nextInt(selectedQuestions.size());
            Question question = selectedQuestions.get(questionIndex);

            askedQuestions.add(question);
            // Removing the picked entry draws without replacement, so no question repeats. For
            // example, 10 candidates and a count of 3 gives 3 distinct questions.
            selectedQuestions.remove(questionIndex);
        }

        // Sounds are loaded only for the questions actually asked, and a sound already loaded is
        // not loaded twice.
        for(int i = 0; i < askedQuestions.size(); i++) {
            if(askedQuestions.get(i).hasSound() && !askedQuestions.get(i).isSoundLoaded()) {
                askedQuestions.get(i).loadSound();
            }
        }

        return askedQuestions;
    }

    /**
     * Returns the shared cache itself, so changes by the caller affect later selections.
     */
    public static ArrayList<Question> getAllQuestions(Context context) {
        // load questions
        if (allQuestions == null)
            allQuestions = loadAllQuestions(context, Settings.getLanguage(context));

        return allQuestions;
    }

    // reloads the language for the questions
    public static void reloadLanguage(Context context) {
        // load questions
        allQuestions = loadAllQuestions(context, Settings.getLanguage(context));
    }

    /**
     * Each line is split on ';' as level;type;category;question;help;sound;answers. The answer at
     * index 6 is marked as the correct one. A line with fewer than six fields or a non-numeric
     * level throws here.
     */
    private static ArrayList<Question> loadAllQuestions(Context context, String languageCode) {
        ArrayList<Question> questions = new ArrayList<Question>();

        ArrayList<String> questionStrings = loadDataLines(context, languageCode);
        for (String questionString : questionStrings) {
            String[] questionParts = questionString.split(";");

            // get level, question type
            int level = Integer.parseInt(questionParts[0]);
            Question.QuestionType questionType = getQuestionTypeFromString(questionParts[1]);
            Question.QuestionCategory questionCategory = getQuestionCategoryFromString(questionParts[2]);

            // get answers
            ArrayList<Answer> answers = new ArrayList<Answer>();
            for (int i=6; i<questionParts.length; i++) {
                // The answer list is shared with the listen variant added below.
                answers.add(new Answer(questionParts[i], (i == 6)));
            }

            // add question
            questions.add(new Question(level, questionType, questionCategory, questionParts[3], questionParts[4], questionParts[5], answers));
            // checks to see if a "listen and translate" question should be added
            if (General.SOUNDS_ENABLED && questionType == Question.QuestionType.TRANSLATE_FROM_KOREAN) {
                // The sound field feeds the listen variant, which is added only when that field is
                // non-empty.
                String speak = questionParts[5];
                if (speak != null && speak.length() > 0) {
                    questions.add(new Question(level, Question.QuestionType.TRANSLATE_FROM_SPEAK, questionCategory, questionParts[3], questionParts[4], questionParts[5], answers));
                }
            }
        }

        return questions;
    }

    // loads all the questions of a language into a string array
    private static ArrayList<String> loadDataLines(Context context, String languageCode) {
        // If reading fails, null is returned, and the loop in loadAllQuestions then throws on it.
        ArrayList<String> dataLines = null;

        // get file, then load it; both are closed when the block ends, on success or error
        try (InputStream to_read = languageCode.equalsIgnoreCase("da") ? context.getResources().openRawResource(R.raw.data_da) : context.getResources().openRawResource(R.raw.data_en);
             BufferedReader reader = new BufferedReader(new InputStreamReader(to_read))) {
            String line = reader.readLine();
            dataLines = new ArrayList<String>();
            while (line != null) {
                // skip comments
                if (!line.startsWith("//") && line.length() > 0) {
                    dataLines.add(line);
                }
                line = reader.readLine();
            }
            return dataLines;
        } catch (Exception e) {
            return null;
        }
    }

    // loads the questiontype of what type the question is
    private static Question.QuestionType getQuestionTypeFromString(String questionTypeString) {
        if (questionTypeString != null && questionTypeString.length() > 0) {
            if (questionTypeString.equals("TRANSLATE_TO_KOREAN"))
                return Question.QuestionType.TRANSLATE_TO_KOREAN;
            else if (questionTypeString.equals("TRANSLATE_FROM_KOREAN"))
                return Question.QuestionType.TRANSLATE_FROM_KOREAN;
            else if (questionTypeString.equals("MISSING_WORD_KOREAN"))
                return Question.QuestionType.MISSING_WORD_KOREAN;
            else if (questionTypeString.equals("TRANSLATE_FROM_SPEAK"))
                return Question.QuestionType.TRANSLATE_FROM_SPEAK;
        }

        // Unknown or empty type strings fall back to TRANSLATE_TO_KOREAN without any error.
        return Question.QuestionType.TRANSLATE_TO_KOREAN;
    }

    // loads and gets the category of the question
    private static Question.QuestionCategory getQuestionCategoryFromString(String questionCategoryString) {
        if (questionCategoryString != null && questionCategoryString.length() > 0) {
            // The file uses LEGS and HANDS, which map to differently named enum values.
            if (questionCategoryString.equals("STANCES"))
                return Question.QuestionCategory.STANCES;
            else if (questionCategoryString.equals("LEGS"))
                return Question.QuestionCategory.LEG_TECHNIQUES;
            else if (questionCategoryString.equals("HANDS"))
                return Question.QuestionCategory.HAND_TECHNIQUES;
            else if (questionCategoryString.equals("THEORY"))
                return Question.QuestionCategory.THEORY;
        }

        // Unknown or empty category strings fall back to STANCES.
        return Question.QuestionCategory.STANCES;
    }
}
