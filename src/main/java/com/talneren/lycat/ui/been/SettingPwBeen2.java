/*
 * Password setting payload that also carries the user and the verification code.
 */
package com.talneren.lycat.ui.been;

public class SettingPwBeen2 {

    /**
     * user : 1121
     * code : 0000
     */

    public String mobile;
    public String password;
    public String user;
    public String code;
}
