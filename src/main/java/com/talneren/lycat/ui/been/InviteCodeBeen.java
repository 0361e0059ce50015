/*
 * Holds a single invitation code string, as in the sample.
 */
package com.talneren.lycat.ui.been;

public class InviteCodeBeen {

    /**
     * invitation_code : q8phuc
     */

    public String invitation_code;
}
