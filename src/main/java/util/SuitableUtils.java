package util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SuitableUtils {

    /**
     * itemsJson must be a JSON array of strings. The items are joined with ".", so ["a","b","c"]
     * gives "a.b.c" and an empty array gives "".
     */
    public static String getSuitableTaboo(String itemsJson){
        List<String> items = new Gson().fromJson(itemsJson, new TypeToken<List<String>>() {
        }.getType());

        String joined = "";

        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() - 1) {
                joined = joined + items.get(i);
            } else {
                joined = joined + items.get(i) + ".";
            }
        }

        return joined;
    }
}
