/*
 * Serializable outgoing advice message holding the text, its ids, substates and user, plus flags
 * for heartbeat, typing and user origin.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class AdviceSendMsgBeen implements Serializable {

    /**
     * message : send_message
     * message_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * open_kf_id : 12
     * relation_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * substates : 6666
     * user : 4e250620-6cfc-11ee-97ab-acde48001122
     */

    public String message;
    public String message_id;
    public String open_kf_id;
    public String relation_id;
    public int substates;
    public String user;
    /**
     * The heartbeat, isTyping and isUser flags are absent from the sample payload and default to
     * false.
     */
    public boolean heartbeat;
    public int paternal;
    public boolean isTyping;
    public boolean isUser;
}
