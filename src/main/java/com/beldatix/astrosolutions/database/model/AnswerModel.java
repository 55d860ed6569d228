package com.beldatix.astrosolutions.database.model;

/**
 * Answer text of a Preshan question.
 */
public class AnswerModel {

    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
