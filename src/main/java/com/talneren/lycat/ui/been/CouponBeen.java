/*
 * Serializable coupon progress record; the invited and need counters sit beside coupon id and
 * state.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class CouponBeen implements Serializable {

    /**
     * coupon_id : 1
     * id : 1
     * invited : 2
     * need : 1
     * state : 1
     */

    public int coupon_id;
    public int id;
    public int invited;
    public int need;
    public int state;
}
