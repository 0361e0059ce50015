/*
 * Serializable order request holding an invitation code, message and open_kf ids, and int pay
 * method, pay type and source codes. Unset codes read as 0.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class OrderInfoResponBeen implements Serializable {

    /**
     * invitation_code : 123
     * message_id : 4e250620-6cfc-11ee-97ab-acde48001122
     * open_kf_id : 12-f48gdt
     * pay_method : 1
     * pay_type : 2
     * source : 1
     */

    public String invitation_code;
    public String message_id;
    public String open_kf_id;
    public int pay_method;
    public int pay_type;
    public int source;
}
