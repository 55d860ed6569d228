/*
 * Holds a single list of QuestionsList entries, which stays null until setQuestionsList is called
 * and is stored and returned as the same reference.
 */
package com.beldatix.astrosolutions.database.model;

import java.util.List;

/**
 * The Preshan questions of a language.
 */
public class PreshanKundliResponse {

    private List<QuestionsList> questionsList;

    public List<QuestionsList> getQuestionsList() {
        return questionsList;
    }

    public void setQuestionsList(List<QuestionsList> questionsList) {
        this.questionsList = questionsList;
    }
}
