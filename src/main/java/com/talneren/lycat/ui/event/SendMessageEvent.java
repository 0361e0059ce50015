package com.talneren.lycat.ui.event;

/**
 * Asks MainActivity to send msg on the open websocket.
 */
public class SendMessageEvent {
    public String msg;

    public SendMessageEvent(String msg) {
        this.msg = msg;
    }
}
