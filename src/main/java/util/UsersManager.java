/*
 * An eagerly created singleton that rebuilds a UserBeen from the user_info JSON saved by SpUtil,
 * parsing again with a new Gson on every call.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import com.talneren.lycat.ui.been.UserBeen;
import com.google.gson.Gson;

public class UsersManager {
    private static final UsersManager ourInstance = new UsersManager();

    public static UsersManager getInstance() {
        return ourInstance;
    }

    private UsersManager() {
    }

    /**
     * Returns null when the context is null or no user is stored, because SpUtil returns "" in
     * both cases. Malformed JSON makes Gson throw instead.
     */
    public UserBeen getUserInfo(Context context) {
        String userString = SpUtil.getUserInfo(context);
        if (TextUtils.isEmpty(userString)) {
            return null;
        }

        UserBeen userBeen = new Gson().fromJson(userString, UserBeen.class);
        return userBeen;
    }
}
