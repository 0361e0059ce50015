package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class FeedBackBeen implements Serializable {

    /**
     * content : this is a crash report
     * message_id : 20211201230906-5529a6c1-6cfc-11ee-97ab-acde48001122
     * open_kf_id : 12
     * title : crash report
     * user : 5529a6c1-6cfc-11ee-97ab-acde48001122
     */

    public String contact;
    public String content;
    public String message_id;
    public String open_kf_id;
    public String title;
    public String user;
    /**
     * images starts as an empty string, so it is null only if null is assigned.
     */
    public String images = "";
}
