package com.talneren.lycat.ui.been;

import java.io.Serializable;

/**
 * Matches LbTestBeen field for field.
 */
public class MbitBeen implements Serializable {

    /**
     * clear_context_time : 0
     * config : {"key":"value"}
     * created_at : 2023-09-30T03:11:57.705008252Z
     * description : mbti测试介绍
     * embedding_enable : false
     * embedding_mode : text-search-curie-doc-001
     * id : 4
     * kf_id : 1
     * kf_name : kf_name
     * multiple : 1
     * note : note
     * post_model : gpt-3.5
     * prompt : prompt
     * prompt_states : prompt_states
     * quote : 0
     * score : 1
     * summary : summary
     * top_k : 1
     * total : 0
     * type : 1
     * updated_at : 2023-09-30T03:11:58.981416959Z
     */

    public int clear_context_time;
    /**
     * config is JSON held as raw text.
     */
    public String config;
    public String created_at;
    public String description;
    public boolean embedding_enable;
    public String embedding_mode;
    public String h5_image;
    public String pc_image;
    public int id;
    public String kf_id;
    public String kf_name;
    public int multiple;
    public String note;
    public String post_model;
    public String prompt;
    public String prompt_states;
    /**
     * quote is a String even when it holds a number, such as 0 in the sample.
     */
    public String quote;
    public int score;
    public String summary;
    public int top_k;
    public int total;
    public int type;
    public String updated_at;
}
