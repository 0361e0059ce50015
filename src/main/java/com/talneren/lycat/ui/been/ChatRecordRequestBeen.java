/*
 * Serializable paged query for chat records of one user and open_kf_id within a time window.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class ChatRecordRequestBeen implements Serializable {


    /**
     * user : 4e250620-6cfc-11ee-97ab-acde48001122
     * open_kf_id : 123
     * start_created_at : 2024-10-21 12:00:00
     * end_created_at : 2024-10-21 12:00:00
     * page : 1
     * page_size : 10
     */
    public String end_created_at;
    public String open_kf_id;
    public int page;
    public int page_size;

    /**
     * The start and end times are plain strings in the sample's "yyyy-MM-dd HH:mm:ss" form.
     */
    public String start_created_at;
    public String user;
}
