package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class QuestionBeen implements Serializable {

    /**
     * created_at : 2022-01-01T10:10:10.21412Z
     * id : 1
     * open_kf_id : 12-f48gdt
     * option : {"D":"和异性交友","C":"和其他人沟通, 包容接纳, 和谐共赢","B":"沟通协商, 换位思考, 站在对方角度考虑","A":"你的观点愚蠢, 我的思想有价值"}
     * question : 在你事业和生活的日常交往中，你会倾向于和哪些人保持紧密联系？
     * question_type : 2
     * sort : 1
     * updated_at : 2022-01-01T10:10:10.21412Z
     */

    public String created_at;
    public int id;
    public String open_kf_id;
    /**
     * option is JSON text mapping the letters A to D to answer text. Parse it before use.
     */
    public String option;
    public String question;
    public int question_type;
    public int sort;
    public String updated_at;
}
