package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class TarotBeen implements Serializable {

    /**
     * lucky_color : xxxx
     * lucky_food : dahdada
     * lucky_num : 128
     * message : 83fd98f7-229e-11ee-92f3-acde48001122
     * message_id : 83fd98f7-229e-11ee-92f3-acde48001122
     * open_kf_id : 1
     * relation_id : e0fd68ea-06d6-420b-8130-bb01e85b8a60
     * status : 200
     * suitable : adadad
     * tarot_image : xxxxx
     * tarot_name : pppxxx
     * tarot_status : upright
     * unsuitable : adadadas
     * user : 83fd98f7-229e-11ee-92f3-acde48001122
     */

    public String lucky_color;
    public String lucky_food;
    /**
     * lucky_num is a String, although the sample value 128 is numeric.
     */
    public String lucky_num;
    public String message;
    public String message_id;
    public String open_kf_id;
    public String relation_id;
    public int status;
    public String suitable;
    public String tarot_image;
    public String tarot_name;
    /**
     * Holds the orientation as text, upright in the sample, matching the _upright and _reversed
     * fields of LocalTarotBeen.
     */
    public String tarot_status;
    public String unsuitable;
    public String user;
}
