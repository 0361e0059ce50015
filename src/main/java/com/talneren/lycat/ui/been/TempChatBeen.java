/*
 * Names a user and an open_kf_id, which the sample gives as "4".
 */
package com.talneren.lycat.ui.been;

public class TempChatBeen {
    /**
     * user : ceshi
     * open_kf_id : 4
     */

    public String user;
    public String open_kf_id;
}
