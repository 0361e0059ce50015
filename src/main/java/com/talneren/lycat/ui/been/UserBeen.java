package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class UserBeen implements Serializable {

    /**
     * avatar : xxxxx
     * id : 338
     * invitation_code : 7pxzlv
     * level : 31
     * openid : dadqwd
     * status : 1
     * unionid : unionidunionidunionid
     * user : e00d970d-f920-484f-84f9-e616bac7b788
     * user_type:xx; 1-guest 2-pc 3-web 4-wap 5-android 6-ios
     * user_type: level
     * user_type: nickname
     * user_type: gender 0-未知 1-男性 2-女性
     * user_type: birthday 公历生日 例如：1988-06-15
     * user_type: created_at
     * user_type: mobile
     */

    public String avatar;
    /**
     * id (an int) and user (a string) are separate identifiers. Keep them distinct.
     */
    public int id;
    public String invitation_code;
    public int level;
    /**
     * level_expire sits beside level but does not appear in the sample.
     */
    public String level_expire;
    public String openid;
    public int status;
    public String unionid;
    public String user;
    public String nickname;
    public int gender;
    public String birthday;
    public String created_at;
    public String mobile;
    public String updated_at;
    public int user_type;
    public String name;
    public String mbti;
    public String province;
    public String city;
    public String country;
    /**
     * Constellation is capitalised, unlike UserInfoBeen.constellation. Keep the case when mapping
     * between the two.
     */
    public String Constellation;
}
