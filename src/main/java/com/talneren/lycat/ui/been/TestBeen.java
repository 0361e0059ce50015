/*
 * Display item holding a background int and two title strings, all three set only by the
 * constructor.
 */
package com.talneren.lycat.ui.been;

public class TestBeen {
    public int pic_bg;
    public String one_title;
    public String second_title;
    public TestBeen(int pic_bg,String one_title,String second_title){
        this.pic_bg=pic_bg;
        this.one_title=one_title;
        this.second_title=second_title;
    }
}
