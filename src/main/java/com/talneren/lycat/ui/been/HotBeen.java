/*
 * Wraps a single int res value, which is set only through the constructor.
 */
package com.talneren.lycat.ui.been;

public class HotBeen {
    public int res;

    public HotBeen(int res){
        this.res=res;
    }
}
