/*
 * Serializable record of an advice result: message and relation ids, first and second rule and
 * mood, strategy texts with their results and summaries, score and user story. It has no methods,
 * so callers read and write the public fields directly.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class AdviceBeen implements Serializable {

    /**
     * created_at : 2023-10-17T04:52:28Z
     * id : 8
     * message_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * mood : 悲伤,平静
     * open_kf_id : 12
     * relation_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * rule : 194
     * substates : 6666
     * updated_at : 2023-10-17T04:52:29Z
     * user : 4e250620-6cfc-11ee-97ab-acde48001122
     * second_rule": 0,
     * second_mood": "",
     * auto_thought: "",
     * self_summarize: "",
     * "first_strategy": "",
     * "first_strategy_result": "",
     * "first_strategy_summarize": "",
     * "second_strategy": "",
     * "second_strategy_result": "",
     * "second_strategy_summarize": "",
     * "summarize": "",
     * "score": ,
     * "paternal": ,
     */

    public String created_at;
    /**
     * The numeric fields default to 0 when unset, so 0 cannot be told apart from a missing value.
     */
    public int id;
    public String message_id;
    /**
     * The sample value holds two moods joined by a comma in one string, so any split is left to
     * the reader.
     */
    public String mood;
    public String open_kf_id;
    public String relation_id;
    public int rule;
    public int substates;
    /**
     * The timestamps stay as raw strings in the sample's ISO-8601 form ending in Z, and nothing
     * here parses them.
     */
    public String updated_at;
    public String user;
    public String problem;
    public String problem_category;
    public String user_story;
    public String self_summarize;
    public int score;
    public int paternal;
    public int second_rule;
    public String second_mood;
    public String summarize;
    public String second_strategy_summarize;
    public String second_strategy_result;
    public String second_strategy;
    public String first_strategy_summarize;
    public String first_strategy_result;
    public String first_strategy;
    public String auto_thought;
}
