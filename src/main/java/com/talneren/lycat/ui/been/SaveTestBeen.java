package com.talneren.lycat.ui.been;

import java.io.Serializable;

/**
 * Shares answer, question, option_id and question_id with AnswerSelectBeen, so a selection copies
 * field by field.
 */
public class SaveTestBeen implements Serializable {

    /**
     * answer : AAAAAA
     * message_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * open_kf_id : 1e
     * option_id : 2
     * question : xxxxxxx?
     * question_id : 1
     * relation_id : e1f7a65d-54fb-470d-a5bd-1fbc0a925575
     * status : 1
     */

    public String answer;
    public String message_id;
    public String open_kf_id;
    public int option_id;
    public String question;
    public int question_id;
    public String relation_id;
    public int status;
}
