/*
 * Login result; source and is_login_free are boxed Integers, so unlike int fields they can be
 * null.
 */
package com.talneren.lycat.ui.been;

public class OnLoginBeen {
    public Integer source;
    public String user;
    public String token;
    public Integer is_login_free;
}
