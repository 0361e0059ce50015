/*
 * Wraps one open_kf_id string, which is set only by the constructor.
 */
package com.talneren.lycat.ui.been;

public class UniqueBeen {
    public String open_kf_id;
    public UniqueBeen(String open_kf_id){
        this.open_kf_id=open_kf_id;
    }
}
