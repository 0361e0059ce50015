package com.talneren.lycat.ui.been;

public class StatusBeen {

    /**
     * message : websocket status
     * message_id : message-e1f7a65d-54fb-470d-a5bd-1fbc0a925575
     * open_kf_id : 12
     * relation_id : relation-e1f7a65d-54fb-470d-a5bd-1fbc0a925575
     * status : 200
     * user : e1f7a65d-54fb-470d-a5bd-1fbc0a925575
     */

    public String message;
    public String message_id;
    public String open_kf_id;
    public String relation_id;
    /**
     * status is an int, with 200 in the sample. message is free text.
     */
    public int status;
    public String user;
}
