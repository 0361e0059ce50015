/*
 * Runs one bottom-sheet purchase flow whose visible sections depend on type. For membership, the
 * user picks month or year, can check an invitation code, then taps open to reveal the price and
 * the pay button. Packs show the pay button at once, priced 9.9. Paying asks the server for an
 * order, hands its url to Alipay's PayTask on a worker thread, and on status 9000 closes the
 * sheet. The sheet should be shown with show(Activity), which sets mActivity and registers the
 * sheet in LYCatApplication; the dismiss listener clears that registration.
 */
package com.talneren.lycat.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.talneren.lycat.R;
import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.OneLoginActivity;
import com.talneren.lycat.ui.been.InviteCodeBeen;
import com.talneren.lycat.ui.been.OrderInfoResponBeen;
import com.talneren.lycat.ui.event.VipEvent;

import net.HttpManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.ActiivtyStack;
import util.AntiShakeUtils;
import util.PayResult;
import util.RomdomUtils;
import util.SpUtil;
import util.ToastUtil;

/**
 * The purchase sheet: type 0 membership (month or year, with a friend's invitation code), 1 the AI
 * consultation pack, 2 the chat pack for members whose daily chats are used up, 3 the sand-tray
 * pack. It orders through rights/generate and pays with Alipay as MemberActivity does.
 */
public class MemberDialog extends BottomSheetDialog {
    private static final String ADVICE_KF_ID = "YOUR_OPEN_KF_ID";
    private static final String SAND_KF_ID = "lGVmDRmK6W30ROG5eSN8wOlXlroy0D6t";
    /**
     * Chooses every visibility below and indexes titles. A value outside 0 to 3 makes titles[type]
     * throw ArrayIndexOutOfBoundsException in the constructor.
     */
    private final int type;
    // 会员类型,1月会员,2年会员
    private int member_method = 1;
    // 已核对的邀请码
    private String mCode;
    /**
     * Set only by show(Activity). The order callback and pay use it to start activities and to run
     * PayTask.
     */
    private Activity mActivity;
    private final View mRoot;
    private final View mRl_mem28, mRl_mem228, mTv_im_open, mLl_pay, mTv_im_pay;
    private final ImageView mIv_radio28, mIv_year_radio;
    private final TextView mTv_pay_num, mTv_use_code;
    private final EditText mEt_code;

    public MemberDialog(Context context, int theme, int type) {
        super(context, theme);
        this.type = type;
        // Inflated with a null parent because the view becomes the sheet's content through
        // setContentView below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_member, null);
        mRoot = view.findViewById(R.id.ll_member_root);
        mRl_mem28 = view.findViewById(R.id.rl_mem28);
        mRl_mem228 = view.findViewById(R.id.rl_mem228);
        mIv_radio28 = view.findViewById(R.id.iv_radio28);
        mIv_year_radio = view.findViewById(R.id.iv_year_radio);
        mTv_im_open = view.findViewById(R.id.tv_im_open);
        mLl_pay = view.findViewById(R.id.ll_pay);
        mTv_pay_num = view.findViewById(R.id.tv_pay_num);
        mTv_im_pay = view.findViewById(R.id.tv_im_pay);
        mEt_code = view.findViewById(R.id.et_code);
        mTv_use_code = view.findViewById(R.id.tv_use_code);
        TextView tv_title = view.findViewById(R.id.tv_member_title);
        TextView tv_option = view.findViewById(R.id.tv_member_option);
        TextView tv_price2 = view.findViewById(R.id.tv_price2);
        SpannableString origal = new SpannableString(context.getString(R.string.origal));
        // The strikethrough covers the whole original-price string.
        origal.setSpan(new StrikethroughSpan(), 0, origal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_price2.setText(origal);

        boolean member = type == 0;
        view.findViewById(R.id.ll_member).setVisibility(member ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ll_code).setVisibility(member ? View.VISIBLE : View.GONE);
        mTv_im_open.setVisibility(member ? View.VISIBLE : View.GONE);
        // Packs skip the open step: the payment row and the pay button are visible from the start.
        mLl_pay.setVisibility(member ? View.GONE : View.VISIBLE);
        mTv_im_pay.setVisibility(member ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.rl_advice_packet).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.rl_traffic_packet).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.rl_sd_packet).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        String[] titles = {"开通白小喵会员", "购买AI咨询包", "购买聊天流量包", "购买沙盘体验包"};
        tv_title.setText(titles[type]);
        if (member) {
            tv_option.setText("会员每日可聊愈25条、解锁所有付费测试、每日5次冒险游戏，并享专属身份标识");
        } else {
            tv_option.setVisibility(View.GONE);
            // Every pack shows the same 9.9 price. For membership, the price is written when a
            // plan is chosen or open is tapped.
            mTv_pay_num.setText("9.9");
        }

        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        mRl_mem28.setOnClickListener(v -> selectMember(1));
        mRl_mem228.setOnClickListener(v -> selectMember(2));
        mTv_use_code.setOnClickListener(v -> {
            if (AntiShakeUtils.isInvalidClick(v)) return;
            checkCode(mEt_code.getText().toString().trim());
        });
        //立即开通
        mTv_im_open.setOnClickListener(v -> {
            // Shows 228 for the year plan and 28 otherwise. Because member_method starts at 1,
            // tapping open without picking a plan shows the month price.
            mTv_pay_num.setText(member_method == 2 ? "228" : "28");
            mTv_im_open.setVisibility(View.GONE);
            mLl_pay.setVisibility(View.VISIBLE);
            mTv_im_pay.setVisibility(View.VISIBLE);
        });
        //立即支付
        mTv_im_pay.setOnClickListener(v -> {
            // A tap that AntiShakeUtils rejects sends no order request.
            if (AntiShakeUtils.isInvalidClick(v)) return;
            getOrderInfo();
        });
        setContentView(view);
        // Clears the application's reference only if it still points at this sheet, so a newer
        // sheet registered in the meantime is kept.
        setOnDismissListener(d -> {
            if (LYCatApplication.Companion.getMemberDialog() == this) {
                LYCatApplication.Companion.setMemberDialog(null);
            }
        });
    }

    public void show(Activity activity) {
        // With a null or finishing activity, nothing is shown and nothing is registered.
        if (activity == null || activity.isFinishing()) return;
        mActivity = activity;
        LYCatApplication.Companion.setMemberDialog(this);
        show();
    }

    /** Moves the sheet up while the keyboard covers its lower part. */
    public void scrollUp() {
        // The offset is negative, so mRoot moves up by the x300 dimension; scrollDown puts it back
        // at 0.
        mRoot.setTranslationY(-getContext().getResources().getDimensionPixelOffset(R.dimen.x300));
    }

    public void scrollDown() {
        mRoot.setTranslationY(0);
    }

    private void selectMember(int method) {
        member_method = method;
        // The chosen plan's row gets pay_bg2 and radio2, and the other row gets pay_bg1 and
        // radio1. For example, method 2 highlights the year row and sets the price to 228.
        mRl_mem28.setBackgroundResource(method == 1 ? R.drawable.pay_bg2 : R.drawable.pay_bg1);
        mIv_radio28.setImageResource(method == 1 ? R.mipmap.radio2 : R.mipmap.radio1);
        mRl_mem228.setBackgroundResource(method == 2 ? R.drawable.pay_bg2 : R.drawable.pay_bg1);
        mIv_year_radio.setImageResource(method == 2 ? R.mipmap.radio2 : R.mipmap.radio1);
        mTv_pay_num.setText(method == 2 ? "228" : "28");
    }

    private void checkCode(String code) {
        // An empty input, after trimming, sends no request.
        if (code.isEmpty()) return;
        InviteCodeBeen param = new InviteCodeBeen();
        param.invitation_code = code;
        HttpManager.init(getContext()).getApiRequest().invitation_check(SpUtil.getToken(LYCatApplication.Companion.getContext()), new Gson().toJson(param)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                JSONObject jsonObject = parse(response.body());
                if (jsonObject == null) return;
                if (jsonObject.optInt("code") == 200) {
                    // The code is stored only after the server accepts it. The field is then
                    // disabled and the button relabelled, so the accepted code cannot be edited. A
                    // rejected code shows the server's msg and leaves mCode unchanged.
                    mCode = code;
                    mEt_code.setEnabled(false);
                    mTv_use_code.setText("已使用");
                } else {
                    ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private void getOrderInfo() {
        OrderInfoResponBeen param = new OrderInfoResponBeen();
        param.message_id = RomdomUtils.getUser();
        param.pay_method = 1;
        param.source = 4;
        if (type == 0) {
            // The year plan orders pay_type 3 and the month plan pay_type 2. mCode is still null
            // unless a code was accepted.
            param.pay_type = member_method == 2 ? 3 : 2;
            param.open_kf_id = "";
            param.invitation_code = mCode;
        } else {
            param.pay_type = 1;
            // Type 3 uses SAND_KF_ID; types 1 and 2 both use ADVICE_KF_ID.
            param.open_kf_id = type == 3 ? SAND_KF_ID : ADVICE_KF_ID;
        }
        String requestBody = new Gson().toJson(param);
        Log.d("Member_pay", "requestBody:" + requestBody);
        HttpManager.init(getContext()).getApiRequest().getOrderInfo(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                JSONObject jsonObject = parse(response.body());
                if (jsonObject == null) return;
                int code = jsonObject.optInt("code");
                // Codes other than 200 and 100008 are ignored without a message.
                if (code == 200) {
                    //请求支付宝的支付
                    pay(jsonObject.optJSONObject("data").optString("url"));
                } else if (code == 100008) {
                    // Code 100008 closes the sheet, opens OneLoginActivity and calls
                    // exitLoginActivity on the activity stack.
                    dismiss();
                    mActivity.startActivity(new Intent(mActivity, OneLoginActivity.class));
                    ActiivtyStack.getScreenManager().exitLoginActivity();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private void pay(String orderInfo) {
        // payV2 runs on a separate thread, and its result is handled back on the UI thread, where
        // the views and dismiss may be touched.
        new Thread(() -> {
            Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
            mActivity.runOnUiThread(() -> {
                PayResult payResult = new PayResult(result);
                /**对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。*/
                String resultStatus = payResult.getResultStatus();
                Log.d("Member_pay", "resultStatus:" + resultStatus);
                // Any other status leaves the sheet open and shows no message.
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 判断resultStatus 为9000则代表支付成功
                    if (type == 0) {
                        // Only membership purchases post VipEvent; a pack purchase just closes the
                        // sheet.
                        EventBus.getDefault().post(new VipEvent());
                    }
                    dismiss();
                }
            });
        }).start();
    }

    private static JSONObject parse(String body) {
        // Returns null for an empty body or invalid JSON, so both callbacks simply return in that
        // case.
        if (TextUtils.isEmpty(body)) return null;
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
