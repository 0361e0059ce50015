/*
 * Public-field holder, serializable with no methods, for channel, kf and dialogue ids, content,
 * user, a heartbeat flag and status/type values.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class AdRequestBeen implements Serializable {
    public String channel_id;
    public String kf_id;
    public String dialogue_id;

    public String open_kf_id;
    public String content;
    public String user;
    public String user_name;
    public boolean heartbeat;
    public int status;
    public String typeStatus;
    public int type;

}
