/*
 * Single int id holder; it reads as 0 when the payload omits the id.
 */
package com.talneren.lycat.ui.been;

public class IdBeen {

    /**
     * id : 347
     */

    public int id;
}
