/*
 * Holds only a type, kept as a String.
 */
package com.talneren.lycat.ui.been;

public class NewLbTestBeen {
    public String type;
}
