package com.talneren.lycat.ui.been;

import java.io.Serializable;

/**
 * question and snapshot_option keep the text next to question_id and option_id, so the record
 * reads without a lookup.
 */
public class AnswerSelectBeen implements Serializable {

    /**
     * answer : 平静生活
     * created_at : 2023-06-07T02:36:04Z
     * id : 11
     * message_id : c05023f4-0444-11ee-824f-acde48001122
     * open_kf_id : 2
     * option_id : 4
     * question : 你的水晶球显示未来一年你会：
     * question_id : 1
     * relation_id : c05023f4-0444-11ee-824f-acde48001122
     * score : 25
     * snapshot_option : 选择能量平静，适合沉淀，提升内在力量的时期。
     * updated_at : 2023-06-07T02:36:04Z
     * user : c05023f4-0444-11ee-824f-acde48001122
     */

    public String answer;
    public String created_at;
    public int id;
    public String message_id;
    public String open_kf_id;
    public int option_id;
    public String question;
    public int question_id;
    public String relation_id;
    public int score;
    public String snapshot_option;
    public String updated_at;
    public String user;
}
