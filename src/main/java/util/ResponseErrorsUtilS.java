/*
 * Parses a JSON error body and shows its "msg" field as a centered toast through ToastUtil.
 */
package util;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseErrorsUtilS {

    public static void parseError(Context context, String error) {
        Log.d("asdasdasdasdas", "error:" + error);
        Log.d("afafadfasdas", "context:" + context);
        try {
            // Text that is not a JSON object lands in the catch and only prints a stack trace. A
            // body without "msg" yields "" from optString, and that empty text is still shown.
            JSONObject jsonObject = new JSONObject(error);
            String msg = jsonObject.optString("msg");
            ToastUtil.showCenterToast(context, msg);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
