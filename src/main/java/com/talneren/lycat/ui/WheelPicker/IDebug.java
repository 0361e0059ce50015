package com.talneren.lycat.ui.WheelPicker;

/**
 * Debug Interface
 */
public interface IDebug {

    /**
     * Is register the debug model.
     * @param debug true while debug like develop , false like release.
     */
    void setDebug(boolean debug);
}
