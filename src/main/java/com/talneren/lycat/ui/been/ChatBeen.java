/*
 * Serializable chat record holding message, relation and user ids, content, type and state codes,
 * timestamps, emoji and like status, plus two flags that live only in the app. It has no methods,
 * so adapters and network code share the public fields directly.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class ChatBeen implements Serializable {

    /**
     * id : 1
     * message_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * relation_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * user : 4e250620-6cfc-11ee-97ab-acde48001122
     * open_kf_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * assistant : 4e250620-6cfc-11ee-97ab-acde48001122
     * content : 888
     * state : -1
     * chat_type : 1
     * created_at : 2022-01-01T10:10:10.21412Z
     * updated_at : 2022-01-01T10:10:10.21412Z
     */

    public int agent_id;
    public String chat_record_id;
    public String message_id;
    public String relation_id;
    public int chat_type;
    public String user;
    public String open_kf_id;
    public String open_kf_name;
    public String user_name;
    /**
     * The id is a long although the sample shows a small value, so ids beyond the int range still
     * fit.
     */
    public long id;
    public String assistant;
    public String content;
    public int state;
    public int message_type;
    public String created_at;
    public String updated_at;
    public int emoji;
    public long state_id;
    public int is_like;
    /**
     * Starts false, so a record built from a payload without the field is treated as not ended.
     */
    public boolean isEnd=false;
    public int answer_or_question;
    /**
     * This boolean is separate from the int is_like, and setting one does not change the other.
     */
    public boolean isLike=false;
}
