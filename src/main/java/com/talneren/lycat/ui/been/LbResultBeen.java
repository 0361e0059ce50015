package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class LbResultBeen implements Serializable {

    /**
     * created_at : 2023-06-05T13:21:29.897067+08:00
     * id : 6
     * open_kf_id : 12
     * relation_id : aad853e4-0533-11ee-9b80-acde48001122
     * result : {"hello":"world"}
     * score : 88
     * status : 0
     * updated_at : 2023-06-05T13:21:29.897067+08:00
     * user : aad853e4-0533-11ee-9b80-acde48001122
     */

    public String created_at;

    public int id;
    public String open_kf_id;
    public String relation_id;
    /**
     * result is JSON kept as raw text, sample {"hello":"world"}.
     */
    public String result;
    /**
     * score is a float, although the sample shows 88.
     */
    public float score;
    public int status;
    public String updated_at;
    public String user;
}
