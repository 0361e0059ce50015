package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class SandChatBeen implements Serializable {

    /**
     * message : send_message
     * message_id : aa97a7c4-0220-11ee-823c-acde48001122
     * open_kf_id : 12
     * relation_id : aa97a7c4-0220-11ee-823c-acde48001122
     * status : 2
     * user : aa97a7c4-0220-11ee-823c-acde48001122
     */
    public String message;
    public String message_id;
    public String open_kf_id;
    public String relation_id;
    /**
     * status is the only int field, with 2 in the sample. The rest are strings.
     */
    public int status;
    public String user;
}
