/*
 * Serializable room holding an id, a channel_id and an isMaster flag that starts as false.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class ChatRoomBeen implements Serializable {

    /**
     * id : 1
     * channel_id : 4e250620-6cfc-11ee-97ab-acde48001122
     */

    public String channel_id;
    public String id;
    public boolean isMaster = false;
}
