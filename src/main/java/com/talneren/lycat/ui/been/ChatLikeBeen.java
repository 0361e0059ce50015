/*
 * Serializable like action holding the chat record id, the user and an int type.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class ChatLikeBeen implements Serializable {
    public String chat_record_id;
    public String user;
    public int type;
}
