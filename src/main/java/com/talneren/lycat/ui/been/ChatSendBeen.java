package com.talneren.lycat.ui.been;

import java.io.Serializable;

/**
 * All fields are strings. assistant carries a short code, such as zh in the sample.
 */
public class ChatSendBeen implements Serializable {

    /**
     * message : send_message
     * message_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * open_kf_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * user : 4e250620-6cfc-11ee-97ab-acde48001122
     * assistant : zh
     */

    public String message;
    public String message_id;
    public String open_kf_id;
    public String user;
    public String assistant;
}
