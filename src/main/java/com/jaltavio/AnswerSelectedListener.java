package com.jaltavio;

/**
 * Callback for screens that need to react once the user picks an answer.
 */
interface AnswerSelectedListener {

    /**
     * Gets called when an answer is selected
     */
    void onAnswerSelected();

}
