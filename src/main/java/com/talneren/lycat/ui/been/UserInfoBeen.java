/*
 * Profile update payload: int sex and status, with string fields for user, birthday,
 * constellation, name, mbti and password.
 */
package com.talneren.lycat.ui.been;

public class UserInfoBeen {
    public int sex;
    public String user;
    public int status;
    public String constellation;
    public String birthday;
    public String name;
    public String mbti;
    public String password;
}
