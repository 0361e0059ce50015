/*
 * Pairs a mobile number with the code sent to it for checking.
 */
package com.talneren.lycat.ui.been;

public class CheckCodeBeen {
    /**
     * code : 0000
     */

    public String mobile;
    public String code;

}
