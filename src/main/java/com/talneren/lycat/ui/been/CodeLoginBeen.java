/*
 * Code login payload holding the user, code, mobile and an is_login_free int.
 */
package com.talneren.lycat.ui.been;

public class CodeLoginBeen {
    public int is_login_free;

    public String user;
    public String code;
    public String mobile;

}
