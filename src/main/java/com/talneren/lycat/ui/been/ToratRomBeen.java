/*
 * Holds a userId, a long stamps value and two ints, rondom1 and rondom2.
 */
package com.talneren.lycat.ui.been;

public class ToratRomBeen {
    public String userId;
    public long stamps;
    public int rondom1;
    public int rondom2;
}
