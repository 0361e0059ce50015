/*
 * Serializable request that carries a subset of the advice fields: ids, mood, rule, substates,
 * self summary, score, problem and the second rule and mood.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class AdviceRequestBeen implements Serializable {

    /**
     * message_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * mood : 悲伤,平静
     * open_kf_id : 12
     * relation_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * rule : 194
     * substates : 6666
     * second_rule": 0,
     * second_mood": "",
     * self_summarize: "",
     * "score": ,
     * "paternal": ,
     */

    public String message_id;
    /**
     * Uses the same comma-joined mood string as the advice record, so values can be copied across
     * unchanged.
     */
    public String mood;
    public String open_kf_id;
    public String relation_id;
    public int rule;
    public int substates;
    public String user_story;
    public String self_summarize;
    public int score;
    public String problem;
    public String problem_category;
    public int paternal;
    public int second_rule;
    public String second_mood;

}
