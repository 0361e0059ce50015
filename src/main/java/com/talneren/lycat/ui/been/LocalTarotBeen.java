/*
 * Serializable card text with Chinese and English names, an image URL and two parallel sets of
 * lucky number, color, food, suitable, unsuitable and meaning fields. The upright fields are meant
 * for one orientation and the reversed fields for the other, so the reader picks a set by
 * orientation.
 */
package com.talneren.lycat.ui.been;

import java.io.Serializable;

public class LocalTarotBeen implements Serializable {
    public String ch_name;
    public String en_name;
    public String lucky_number_upright;
    public String lucky_color_upright;
    public String lucky_food_upright;
    public String suitable_upright;
    public String unsuitable_upright;
    public String meaning_upright;
    public String lucky_number_reversed;
    public String lucky_color_reversed;
    public String lucky_food_reversed;
    public String suitable_reversed;
    public String unsuitable_reversed;
    public String meaning_reversed;
    public String img_url;
}
