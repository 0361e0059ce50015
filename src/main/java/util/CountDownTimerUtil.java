/*
 * Runs a countdown on a TextView. Each tick disables the view, greys its text and shows the
 * remaining whole seconds through the regist_code_option format string; integer division means
 * 4500 ms left shows 4. On finish, the view is re-enabled in black with the given finish text.
 * Nothing happens until the caller starts the timer.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.talneren.lycat.R;

//倒计时类
public class CountDownTimerUtil extends CountDownTimer {
    private TextView tv;
    private Context mContext;
    private String text_onFinish;

    public CountDownTimerUtil(long millisInFuture,
                               long countDownInterval, TextView tv,String text_onFinish) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        this.text_onFinish = text_onFinish;
        mContext = tv.getContext();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv.setClickable(false);
        tv.setEnabled(false);
        tv.setTextColor(Color.parseColor("#66000000"));
        String time = String.format(mContext.getString(R.string.regist_code_option),
                millisUntilFinished / 1000 + "");
        tv.setText(time);
    }

    @Override
    public void onFinish() {
        tv.setClickable(true);
        tv.setEnabled(true);
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setText(text_onFinish);
    }

}
