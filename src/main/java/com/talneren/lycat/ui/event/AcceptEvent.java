package com.talneren.lycat.ui.event;

/**
 * A message received on the open websocket.
 */
public class AcceptEvent {
    public String msg;
}
