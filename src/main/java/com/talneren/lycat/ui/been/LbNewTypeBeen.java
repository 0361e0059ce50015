/*
 * Serializable type entry holding a name, res and desc strings, a score and a list of Integer
 * topic ids.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;
import java.util.List;

public class LbNewTypeBeen implements Serializable {
    public String  name;
    public String res;
    public String desc;
    public int score;
    public List<Integer> topics;
}
