package util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SuitableUtils {

    /**
     * goodlucky must be a JSON array of strings. The items are joined with ".", so ["a","b","c"]
     * gives "a.b.c" and an empty array gives "".
     */
    public static String getSuitableTaboo(String goodlucky){
        List<String> letferList = new Gson().fromJson(goodlucky, new TypeToken<List<String>>() {
        }.getType());

        String letterString = "";

        for (int i = 0; i < letferList.size(); i++) {
            if (i == letferList.size() - 1) {
                letterString = letterString + letferList.get(i);
            } else {
                letterString = letterString + letferList.get(i) + ".";
            }
        }

        return letterString;
    }
}
