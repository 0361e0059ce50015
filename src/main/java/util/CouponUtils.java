/*
 * Turns a JSON array into a list of CouponBeen with Gson. Blank input or a JSON null yields a new
 * empty list, and malformed JSON throws Gson's JsonSyntaxException to the caller.
 */
package util;

import android.text.TextUtils;

import com.talneren.lycat.ui.been.CouponBeen;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CouponUtils {
    public static List<CouponBeen> getCouponList(String json){
        if (TextUtils.isEmpty(json)){
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        java.lang.reflect.Type customType = new TypeToken<List<CouponBeen>>() {
        }.getType();
        List<CouponBeen> couponBeenList = gson.fromJson(json, customType);
        if (couponBeenList==null){
            return new ArrayList<>();
        }
        return couponBeenList;
    }
}
