/*
 * Join request naming a channel_id and a user.
 */
package com.talneren.lycat.ui.been;

public class JoinRoomBeen {
    public String channel_id;
    public String user;
}
