/*
 * Persists session and cached app data as key/value entries in one private SharedPreferences file.
 * Each pair of static methods reads and writes a single key. Getters return "" (or false) when the
 * context is null or the key is absent, and setters silently do nothing on a null context. Writes
 * use commit, so they reach disk before returning, on the calling thread. The per-user entries are
 * keyed by the stored use_id plus a caller string, so putUseId must run before those entries are
 * saved or read for a user.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talneren.lycat.ui.LYCatApplication;

public class SpUtil {

    /**
     * Every accessor opens this same file name in MODE_PRIVATE. Changing the name would leave all
     * previously saved values unreachable.
     */
    private static String app_file = "ashley";


    /**
     * Returns the raw user_info string, which UsersManager parses as JSON. "" means no user is
     * stored.
     */
    public static String getUserInfo(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        String user_info = sharedPreferences.getString("user_info", "");
        return user_info;
    }

    /**
     * Replaces the whole user_info string, so callers must pass the complete serialized user;
     * nothing is merged with the old value.
     */
    public static void putUserInfo(Context context, String userInfo) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_info", userInfo);
        // commit writes synchronously and reports success as a boolean. That result is ignored
        // here, so a failed write goes unnoticed by the caller.
        editor.commit();
    }


    /**
     * Reads use_temp_id. A missing entry and a null context both yield "".
     */
    public static String getUseTempId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        String tempId = sharedPreferences.getString("use_temp_id", "");
        return tempId;
    }

    /**
     * Stores the temporary id under use_temp_id, a key kept separate from use_id.
     */
    public static void putUseTempId(Context context, String tempId) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("use_temp_id", tempId);
        editor.commit();
    }

    /**
     * Reads use_id, which also serves as the prefix of every key used by getUniqeId and
     * putUniqeId.
     */
    public static String getUseId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        String useId = sharedPreferences.getString("use_id", "");
        return useId;
    }


    /**
     * Changing use_id changes which per-user entries getUniqeId reaches, because those keys are
     * built from it. Entries saved under an earlier id stay in the file but are no longer looked
     * up.
     */
    public static void putUseId(Context context, String useId) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("use_id", useId);
        editor.commit();
    }


    /**
     * Returns the value stored under use_token, or "" when none has been saved or the context is
     * null.
     */
    public static String getToken(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("use_token", "");
        return token;
    }

    /**
     * Overwrites use_token; each write replaces the previous token completely.
     */
    public static void putToken(Context context, String token) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("use_token", token);
        editor.commit();
    }

    /**
     * tarot_info holds one opaque string; any structure inside it is defined by the callers that
     * write and parse it.
     */
    public static String getTarotInfo(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        String tarotInfo = sharedPreferences.getString("tarot_info", "");
        return tarotInfo;
    }


    /**
     * Replaces tarot_info in full on each call.
     */
    public static void putTarotInfo(Context context, String tarotInfo) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tarot_info", tarotInfo);
        editor.commit();
    }


    /**
     * Reads all_tarot_info, a key independent of tarot_info, so updating one does not change the
     * other.
     */
    public static String getAllTarotInfo(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        String allTarotInfo = sharedPreferences.getString("all_tarot_info", "");
        return allTarotInfo;
    }


    /**
     * Replaces all_tarot_info in full on each call.
     */
    public static void putAllTarotInfo(Context context, String allTaroInfo) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("all_tarot_info", allTaroInfo);
        editor.commit();
    }

    /**
     * Reads config_info as saved by putConfigInfo, or "" if nothing has been stored.
     */
    public static String getConfigInfo(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        String configInfo = sharedPreferences.getString("config_info", "");
        return configInfo;
    }


    /**
     * Overwrites config_info; the last write wins.
     */
    public static void putConfigInfo(Context context, String configInfo) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("config_info", configInfo);
        editor.commit();
    }

    /**
     * Reads customer_info, or "" when it is absent or the context is null.
     */
    public static String getCustomerInfo(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        String customerInfo = sharedPreferences.getString("customer_info", "");
        return customerInfo;
    }


    /**
     * Overwrites customer_info with the given string.
     */
    public static void putCustomerInfo(Context context, String customerInfo) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("customer_info", customerInfo);
        editor.commit();
    }


    /**
     * Looks up a per-user value under the key use_id + keyString. For example, use_id "42" with
     * keyString "_x" reads the key "42_x". With no use_id stored, the key is just keyString.
     */
    public static String getUniqeId(Context context, String keyString) {
        if (context == null) {
            return "";
        }
            SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        // The id prefix is read through the application context from LYCatApplication, not through
        // the passed context, so the null check above only guards the file lookup.
        String uniqeId = sharedPreferences.getString(getUseId(LYCatApplication.Companion.getContext()) + keyString, "");
        return uniqeId;
    }


    /**
     * Writes under the same composed key as getUniqeId, so both calls must see the same use_id for
     * the value to be found again.
     */
    public static void putUniqeId(Context context, String keyString, String uniqeId) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getUseId(LYCatApplication.Companion.getContext()) + keyString, uniqeId);
        editor.commit();
    }


    /**
     * Reads the entry stored by putMbtiInfo, or "" when absent.
     */
    public static String getMbtiInfo(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        // The key here is "mbit_info". Both methods must use this identical string, and changing
        // it would leave values already saved unreachable.
        String mbtiInfo = sharedPreferences.getString("mbit_info", "");
        return mbtiInfo;
    }


    /**
     * Replaces the mbit_info entry in full.
     */
    public static void putMbtiInfo(Context context, String mbtiInfo) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mbit_info", mbtiInfo);
        editor.commit();
    }


    /**
     * Returns false both for a null context and when agree_protect has never been set, so callers
     * cannot tell these cases apart.
     */
    public static boolean getAgreeProtect(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        boolean agreeProtect = sharedPreferences.getBoolean("agree_protect", false);
        return agreeProtect;
    }

    /**
     * agree_protect is the only key stored as a boolean. Reading it with getString would throw
     * ClassCastException.
     */
    public static void putAgreeProtect(Context context, boolean agreeProtect) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("agree_protect", agreeProtect);
        editor.commit();
    }


    /**
     * The key "advice_Info" is case-sensitive and must match exactly in both methods.
     */
    public static String getAdviceInfo(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        String adviceInfo = sharedPreferences.getString("advice_Info", "");
        return adviceInfo;
    }

    /**
     * Overwrites advice_Info with the given string.
     */
    public static void putAdviceInfo(Context context, String adviceInfo) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("advice_Info", adviceInfo);
        editor.commit();
    }


    /**
     * Reads torat_random, or "" if putToratRandom has not stored anything.
     */
    public static String getToratRandom(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        String toratIds = sharedPreferences.getString("torat_random", "");
        return toratIds;
    }

    /**
     * Overwrites torat_random with the given string.
     */
    public static void putToratRandom(Context context, String toratIds) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(app_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("torat_random", toratIds);
        editor.commit();
    }


}
