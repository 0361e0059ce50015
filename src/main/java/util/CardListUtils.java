/*
 * Parses a JSON array into a list of CardBeen through a Gson TypeToken. Null, empty or literal
 * null JSON gives a new empty list, while malformed JSON lets Gson's JsonSyntaxException reach the
 * caller.
 */
package util;

import android.text.TextUtils;

import com.talneren.lycat.ui.been.CardBeen;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CardListUtils {
    public static List<CardBeen> getCouponList(String json){
        if (TextUtils.isEmpty(json)){
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        java.lang.reflect.Type customType = new TypeToken<List<CardBeen>>() {
        }.getType();
        List<CardBeen> couponBeenList = gson.fromJson(json, customType);
        if (couponBeenList==null){
            return new ArrayList<>();
        }
        return couponBeenList;
    }
}
