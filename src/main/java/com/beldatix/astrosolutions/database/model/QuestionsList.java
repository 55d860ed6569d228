/*
 * A plain holder for one question and its category id; it does not extend RealmObject, so Realm
 * cannot store it.
 */
package com.beldatix.astrosolutions.database.model;

public class QuestionsList {
    /**
     * A boxed Integer, so null means no category was set, unlike the int categoryId on
     * ChatMessage.
     */
    private Integer questionCategoryId;
    private String question;

    public Integer getQuestionCategoryId() {
        return questionCategoryId;
    }

    public void setQuestionCategoryId(Integer questionCategoryId) {
        this.questionCategoryId = questionCategoryId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
