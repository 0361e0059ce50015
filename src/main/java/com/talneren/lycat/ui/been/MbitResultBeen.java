package com.talneren.lycat.ui.been;

import java.io.Serializable;
import java.util.List;

public class MbitResultBeen implements Serializable {

    /**
     * created_at : 2023-10-09T07:41:11.655113Z
     * id : 14
     * message : 33
     * open_kf_id : 12
     * relation_id : 1
     * result : 22
     * score : 100
     * status : 0
     * updated_at : 2023-10-09T07:41:11.655113Z
     * user : c05023f4-0444-11ee-824f-acde48001122
     * "content": "PAI-前额叶-理智引导策略，一种基于MBTI人格的旨在提高个人意识和自我理解的方法。通过这种策略，您可以更好地了解自己，实现自我认同，并与他人建立健康的关系。以下是一些建议和指导内容：",
     * "label": "个性,建议,策略",
     * "score_mbti": [
     * {
     * "description": "",
     * "name": "F",
     * "score": 0.6,
     * "type": 0
     * },
     * {
     * "description": "",
     * "name": "P",
     * "score": 0.5,
     * "type": 0
     * },
     * {
     * "description": "",
     * "name": "I",
     * "score": 0.5,
     * "type": 0
     * },
     * {
     * "description": "",
     * "name": "S",
     * "score": 0.4,
     * "type": 0
     * }
     * ],
     * "is_end": 1,
     */

    public String created_at;
    public int id;
    public String message;
    public String open_kf_id;
    public String relation_id;
    public String result;
    /**
     * score here is an int, unlike the double scores inside score_mbti.
     */
    public int score;
    public int status;
    public String updated_at;
    public String user;
    public String pc_image;
    public String h5_image;
    /**
     * Each entry is one letter with a fractional score, e.g. F 0.6 and P 0.5 in the sample.
     */
    public List<ScoreMbtiBean> score_mbti;
    public int color;
    public String nickname;
    public String content;
    public String label;
    public String partner;
    public String simple_result;
    public String mate;
    public boolean is_end;
    public String name;
    public String name_type;

    /**
     * Static and Serializable, so the outer bean serializes along with its list. A
     * non-serializable element would throw NotSerializableException.
     */
    public static class ScoreMbtiBean implements Serializable {
        /**
         * description :
         * name : F
         * score : 0.6
         * type : 0
         */
        public String description;
        public String name;
        /**
         * A double, because the scores are fractional, as in 0.6.
         */
        public double score;
        public int type;
    }

}
