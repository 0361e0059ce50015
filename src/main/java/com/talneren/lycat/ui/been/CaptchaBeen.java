/*
 * Holds the captcha text, the captcha_id it belongs to and the mobile number.
 */
package com.talneren.lycat.ui.been;

public class CaptchaBeen {

    /**
     * captcha : 3348
     * captcha_id : 24684dbcfe6e69de24797a0c54a0203
     */

    public String captcha;
    public String captcha_id;
    public String mobile;
}
