/*
 * Password login payload with mobile, password and an int is_login_free flag.
 */
package com.talneren.lycat.ui.been;

public class PwLoginBeen {

    /**
     * is_login_free : 1
     */

    public String mobile;
    public String password;
    public int is_login_free;
}
