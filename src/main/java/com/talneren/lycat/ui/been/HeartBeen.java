/*
 * Heartbeat payload whose flag defaults to true, so a new instance already signals a heartbeat.
 */
package com.talneren.lycat.ui.been;

public class HeartBeen {
    /**
     * heartbeat : true
     */

    public boolean heartbeat = true;
}
