package com.talneren.lycat.ui.been;

import java.io.Serializable;

/**
 * Has the same field set as MbitBeen. Keep both in step when the shape changes.
 */
public class LbTestBeen implements Serializable {

    /**
     * clear_context_time : 1
     * config : {"key":"value"}
     * created_at : 2023-11-01T04:05:22.516144506Z
     * description : aa
     * embedding_enable : true
     * embedding_mode : text-search-curie-doc-001
     * id : 8
     * kf_id : 1
     * kf_name : kf_name
     * multiple : 2
     * note : note
     * post_model : post-model
     * prompt : prompt
     * prompt_states : ps
     * quote : 822
     * score : 21
     * summary : 21
     * top_k : 2
     * total : 5
     * type : 2
     * updated_at : 2023-11-01T04:05:23.712647954Z
     */

    public int clear_context_time;
    /**
     * config is raw JSON text, not a parsed object.
     */
    public String config;
    public String created_at;
    public String description;
    public boolean embedding_enable;
    public String embedding_mode;
    public int id;
    public String kf_id;
    public String kf_name;
    public int multiple;
    public String note;
    public String post_model;
    public String prompt;
    public String prompt_states;
    /**
     * quote is a String, although the sample value 822 is numeric.
     */
    public String quote;
    public String h5_image;
    public String pc_image;
    public int score;
    public String summary;
    public int top_k;
    public int total;
    public int type;
    public String updated_at;
}
