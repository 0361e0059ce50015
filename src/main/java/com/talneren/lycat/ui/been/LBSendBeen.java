package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class LBSendBeen implements Serializable {

    /**
     * message_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * relation_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * user : 4e250620-6cfc-11ee-97ab-acde48001122
     * open_kf_id : 1
     * heartbeat : false
     */

    public String message_id;
    public String relation_id;
    public String user;
    public String open_kf_id;
    /**
     * heartbeat starts false, the value the sample also shows.
     */
    public boolean heartbeat;
}
