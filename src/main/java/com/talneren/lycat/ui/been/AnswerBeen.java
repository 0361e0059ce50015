/*
 * Serializable answer option holding its text, id and score value.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class AnswerBeen implements Serializable {

    /**
     * content : 容易心动
     * id : 1
     * score : 1
     */

    public String content;
    public int id;
    public int score;
}
