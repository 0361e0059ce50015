package com.talneren.lycat.ui.event;

/**
 * Asks MainActivity to connect (true) or close (false) the consultation socket.
 */
public class AdviceEvent {
    public boolean connect;
}
