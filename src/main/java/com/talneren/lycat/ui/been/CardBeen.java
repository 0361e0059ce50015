package com.talneren.lycat.ui.been;

import java.io.Serializable;

/**
 * The timestamps carry an offset (+08:00), while expire and use_time are date-only strings.
 * Nothing here parses either.
 */
public class CardBeen implements Serializable {

    /**
     * coupon_id : 6
     * created_at : 2023-06-05T13:23:49.584276+08:00
     * expire : 2022-09-15
     * id : 3
     * name : 31
     * relation_referee : 12
     * state : 12
     * updated_at : 2023-06-05T13:23:49.584276+08:00
     * use_time : 2022-09-15
     * user : 4e250620-6cfc-11ee-97ab-acde48001122
     */

    public int coupon_id;
    public String created_at;
    public String expire;
    public int id;
    public String name;
    public String relation_referee;
    public int state;
    public String updated_at;
    public String use_time;
    public String user;
}
