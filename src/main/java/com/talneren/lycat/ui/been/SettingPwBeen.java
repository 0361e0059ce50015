/*
 * Password setting payload with only a mobile number and a password.
 */
package com.talneren.lycat.ui.been;

public class SettingPwBeen {
    public String mobile;
    public String password;
}
