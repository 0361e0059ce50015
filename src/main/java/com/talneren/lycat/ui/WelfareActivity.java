/*
 * Shows the invite-rewards page: the user's invitation code, a QR code for HttpManager.Qr,
 * progress toward a traffic reward and a three-step month-card reward, and a share sheet. onCreate
 * finds the views, wires clicks, builds the QR and calls invited_info, whose response feeds
 * showCoupon and showFlow; these set each reward button's text, background and a Boolean tag. On
 * click a true tag posts a claim through getCard; anything else opens the share sheet. The sheet
 * snapshots the on-page invite layout with createFile and can save it to the gallery. Both
 * requests send the stored token and route code 100008 to OneLoginActivity.
 */
package com.talneren.lycat.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.CouponBeen;
import com.talneren.lycat.ui.been.IdBeen;
import com.talneren.lycat.ui.been.UserBeen;
import com.talneren.lycat.ui.dialog.GetCardDialog;
import com.talneren.lycat.ui.dialog.TipsDialog;
import com.talneren.silent.ui.base.BaseActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import util.ActiivtyStack;
import util.AntiShakeUtils;
import util.CouponUtils;
import util.ProgrssUtil;
import util.SaveBitmap;
import util.ScreenUtil;
import util.SpUtil;
import util.ToastUtil;
import util.UsersManager;

public class WelfareActivity extends BaseActivity {
    private ImageView mIv_back;
    private LinearLayout mLl_share_friend;
    private LinearLayout mLl_local_content;
    private ImageView mIv_local_qr;
    private LinearLayout mLl_tips;
    private TextView mTv_go_invite;
    private TextView mTv_go_invite2;
    private LinearLayout mLl_copy_invite;
    private TextView mTv_flow_finished;
    private View mView_flow;
    private View mView_coup1;
    private View mView_coup2;
    private View mView_coup3;
    private TextView mTv_coupon_finished;
    private TextView mTv_coupon_num;
    /**
     * Most recent PNG written by createFile under the app's internal files directory.
     */
    private File mNewFile;
    private ImageView mIv_qr;
    /**
     * Snapshot of mLl_local_content taken by createFile; this is the image the share sheet's save
     * button writes to the gallery.
     */
    private Bitmap mBitmap;
    private View mLocalView;
    /**
     * QR bitmap encoded once in initData and shown both on the page and in every share sheet.
     */
    private Bitmap mQr;
    /**
     * First entry of the parsed flow list; its id is what the traffic button claims.
     */
    private CouponBeen mFlowCoup;
    /**
     * Parsed coupon list kept to coupon_id 6 entries only; mMonthCoup points into it, so a state
     * change on mMonthCoup is seen when showMonthCard runs again.
     */
    private List<CouponBeen> mCouponList;
    /**
     * Month-card entry that drives the slot count or is claimed by the second button, chosen in
     * showMonthCard.
     */
    private CouponBeen mMonthCoup;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare);
        // initView must run first: initEvent attaches listeners to the views it finds, and
        // initData writes the QR into mIv_local_qr and starts the request whose callback updates
        // those views.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        // Renders the QR for HttpManager.Qr at the pixel size of dimen x300 in black and keeps it
        // in mQr so showShareSheet can reuse it without encoding again.
        int targetWidth = getResources().getDimensionPixelOffset(R.dimen.x300);
        mQr = QRCodeEncoder.syncEncodeQRCode(HttpManager.Qr, targetWidth, Color.parseColor("#000000"));
        mIv_local_qr.setImageBitmap(mQr);
        // The reward cards keep their default look (finished labels hidden by initView, no button
        // tags) until this request answers.
        invited_info();
    }

    private void initEvent() {
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelfareActivity.this.finish();
            }
        });
        mLl_share_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareSheet();
            }
        });
        mLl_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsDialog tipsDialog=new TipsDialog(WelfareActivity.this,R.style.MyUsualDialog2);
                tipsDialog.show();
            }
        });
        mTv_go_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareSheet();
            }
        });
        mTv_go_invite2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareSheet();
            }
        });
        mLl_copy_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyCode();
            }
        });

        // A Boolean tag set by showFlow decides the action: true means the traffic reward can be
        // claimed, so the id of mFlowCoup, which showFlow always sets before tagging true, is
        // wrapped in an IdBeen, turned into JSON by Gson and posted; false, or no tag yet because
        // invited_info has not answered, opens the share sheet.
        mTv_go_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once when AntiShakeUtils.isInvalidClick reports the click as invalid,
                // before any tag is read.
                if (AntiShakeUtils.isInvalidClick(v)) return;
                Object tag = mTv_go_invite.getTag();
                if (tag != null) {
                    boolean claimable = (boolean) tag;
                    if (claimable) {
                        IdBeen id = new IdBeen();
                        id.id = mFlowCoup.id;
                        String s = new Gson().toJson(id);
                        getCard(s, true);
                    } else {
                        showShareSheet();
                    }
                } else {
                    showShareSheet();
                }

            }
        });
        // Same tag scheme for the month card, with the tag set by showMonthCard; when true,
        // mMonthCoup is the coupon claimed, and getCard gets false so its success branch refreshes
        // the month-card views.
        mTv_go_invite2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) return;
                Object tag = mTv_go_invite2.getTag();
                if (tag != null) {
                    boolean claimable = (boolean) tag;
                    if (claimable) {
                        IdBeen id = new IdBeen();
                        id.id = mMonthCoup.id;
                        String s = new Gson().toJson(id);
                        getCard(s, false);
                    } else {
                        showShareSheet();
                    }
                } else {
                    showShareSheet();
                }

            }
        });
    }

    /**
     * Puts the current user's invitation code on the clipboard as plain text and confirms with a
     * toast; when UsersManager has no user it returns without copying or toasting.
     */
    private void copyCode() {
        UserBeen userInfo = UsersManager.getInstance().getUserInfo(LYCatApplication.Companion.getContext());
        if (userInfo == null) return;
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("label", userInfo.invitation_code);
        clipboardManager.setPrimaryClip(mClipData);
        ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.copyed_invite_code));
    }

    /**
     * Posts a claim for one coupon; id is the JSON body built by the caller and isFlow picks which
     * card is updated on success. The progress indicator is shown before the call and dismissed in
     * both callbacks.
     */
    private void getCard(String id, boolean isFlow) {
        ProgrssUtil.show(this);
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        HttpManager.init(this).getApiRequest().coupon_receive(token, id).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ProgrssUtil.dismass();
                // Retrofit leaves body null for a non-2xx reply, so such replies and empty bodies
                // end handling here with no toast.
                String body = response.body();
                Log.d("Jimmy_check", "body:" + body);
                if (TextUtils.isEmpty(body)) return;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // On code 200 the traffic button switches to the grey received look; the month
                    // branch sets mMonthCoup to state 1, which, being the same object held in
                    // mCouponList, makes showMonthCard count it as in progress instead of
                    // claimable and drop the tag to false. Either way a GetCardDialog shows the
                    // matching reward image.
                    if (code == 200) {
                        int mipmap;
                        if (isFlow) {
                            mipmap = R.mipmap.trafif;
                            mTv_go_invite.setBackground(getResources().getDrawable(R.drawable.receive_bg));
                            mTv_go_invite.setTextColor(Color.parseColor("#86909C"));
                            mTv_go_invite.setText(getString(R.string.received));
                        } else {
                            mipmap = R.mipmap.ai_advice_card;
                            mTv_go_invite2.setText(getString(R.string.continue_invitation));
                            mMonthCoup.state = 1;
                            showMonthCard();
                        }
                        GetCardDialog getCardDialog = new GetCardDialog(WelfareActivity.this, R.style.MyUsualDialog2, mipmap);
                        getCardDialog.show();
                    } else if (code == 100008) {
                        startActivity(new Intent(WelfareActivity.this, OneLoginActivity.class));
                        ActiivtyStack.getScreenManager().exitLoginActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only a transport failure reaches here, and it is the one path in getCard that
                // shows the network-error toast.
                ProgrssUtil.dismass();
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.net_erro));
            }
        });
    }

    /**
     * Looks up the views and fills the on-page invitation code, using empty text when no user is
     * stored. Both finished labels start hidden so nothing reads as complete before invited_info
     * answers.
     */
    private void initView() {
        mIv_back = findViewById(R.id.iv_back);
        mLl_share_friend = findViewById(R.id.ll_share_friend);
        TextView tv_local_invite_code = findViewById(R.id.tv_local_invite_code);
        UserBeen userInfo = UsersManager.getInstance().getUserInfo(LYCatApplication.Companion.getContext());
        if (userInfo == null) {
            tv_local_invite_code.setText("");
        } else {
            tv_local_invite_code.setText(userInfo.invitation_code);
        }
        mLl_local_content = findViewById(R.id.ll_local_content);
        mIv_local_qr = findViewById(R.id.iv_local_qr);
        mLl_tips = findViewById(R.id.ll_tips);
        mTv_go_invite = findViewById(R.id.tv_go_invite);
        mTv_go_invite2 = findViewById(R.id.tv_go_invite2);
        mLl_copy_invite = findViewById(R.id.ll_copy_invite);
        mTv_flow_finished = findViewById(R.id.tv_flow_finished);
        mTv_flow_finished.setVisibility(View.GONE);
        mView_flow = findViewById(R.id.view_flow);
        mView_coup1 = findViewById(R.id.view_coup1);
        mView_coup2 = findViewById(R.id.view_coup2);
        mView_coup3 = findViewById(R.id.view_coup3);
        mTv_coupon_finished = findViewById(R.id.tv_coupon_finished);
        mTv_coupon_finished.setVisibility(View.GONE);
        mTv_coupon_num = findViewById(R.id.tv_coupon_num);
    }

    /**
     * Builds and shows the share bottom sheet. createFile runs first so mBitmap is a fresh
     * snapshot of mLl_local_content each time the sheet opens.
     */
    private void showShareSheet() {
        createFile(mLl_local_content);
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_activity, null);
        TextView tv_invite_code = view.findViewById(R.id.tv_invite_code);

        LinearLayout ll_copy_code = view.findViewById(R.id.ll_copy_code);
        ll_copy_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyCode();
            }
        });

        UserBeen userInfo = UsersManager.getInstance().getUserInfo(LYCatApplication.Companion.getContext());
        if (userInfo == null) {
            tv_invite_code.setText("");
        } else {
            tv_invite_code.setText(userInfo.invitation_code);
        }
        LinearLayout ll_wechat_share = view.findViewById(R.id.ll_wechat_share);
        LinearLayout ll_wechat_circle_share = view.findViewById(R.id.ll_wechat_circle_share);
        LinearLayout ll_wechat_circle_download = view.findViewById(R.id.ll_wechat_circle_download);
        // mIv_qr is reassigned to this sheet's ImageView on every opening and shows the mQr bitmap
        // built in initData.
        mIv_qr = view.findViewById(R.id.iv_qr);
        mIv_qr.setImageBitmap(mQr);
        ll_wechat_circle_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) return;
                // Before API 29 the save writes to the public Pictures folder and needs
                // WRITE_EXTERNAL_STORAGE; from 29 on MediaStore takes it without a permission.
                OnPermissionCallback save = new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Log.d("Jimmy_sdk", "allGranted:" + all);
                        // Saving goes on only when every requested permission was granted; on API
                        // 29 and up this path is entered directly with all set to true.
                        if (all) {
                            // mBitmap is normally set by the createFile call at the top of
                            // showShareSheet; this rebuilds it if it is still null.
                            if (mBitmap == null) {
                                createFile(mLl_local_content);
                            }
                            // The file name is a random UUID with its dashes removed, so each save
                            // makes a new gallery entry; saved is null on failure and picks the
                            // failure toast, and the sheet is dismissed after either toast.
                            Uri saved;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                saved = saveBitmapToGallery(WelfareActivity.this, mBitmap, UUID.randomUUID().toString().replaceAll("-", ""));
                            } else {
                                saved = saveBitmapToGalleryOld(WelfareActivity.this, mBitmap, UUID.randomUUID().toString().replaceAll("-", ""));
                            }
                            ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), WelfareActivity.this.getString(saved != null ? R.string.save_pic_to_gralley : R.string.save_pic_failed));
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                    }
                };
                // Running the callback directly lets one block of save code serve both paths;
                // below 29 XXPermissions calls it after asking for the grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    save.onGranted(new ArrayList<>(), true);
                } else {
                    XXPermissions.with(WelfareActivity.this)
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .request(save);
                }
            }
        });

        /**
         * 微信分享
         */
        ll_wechat_share.setOnClickListener(new View.OnClickListener() {
            // Shares HttpManager.Qr as a web card to a WeChat chat through UMeng's ShareAction,
            // with a fixed Chinese title and description and the new_cat4 image as thumbnail.
            @Override
            public void onClick(View v) {
                //建立ShareAction对象
                ShareAction shareAction = new ShareAction(WelfareActivity.this);
                UMWeb umWeb = new UMWeb(HttpManager.Qr);
                umWeb.setTitle("您的好友正在邀请您注册白\n小喵会员");
                umWeb.setDescription("快来使用我的专属折扣码成为小喵会员，踏上心灵疗愈之旅。");
                umWeb.setThumb(new UMImage(WelfareActivity.this, R.mipmap.new_cat4));
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umWeb).share();
            }
        });
        /**
         * 微信朋友圈分享
         */
        ll_wechat_circle_share.setOnClickListener(new View.OnClickListener() {
            // Same web card sent to WeChat Moments through WEIXIN_CIRCLE; the title here is on a
            // single line.
            @Override
            public void onClick(View v) {
                //建立ShareAction对象
                ShareAction shareAction = new ShareAction(WelfareActivity.this);
                UMWeb umWeb = new UMWeb(HttpManager.Qr);
                umWeb.setTitle("您的好友正在邀请您注册白小喵会员");
                umWeb.setDescription("快来使用我的专属折扣码成为小喵会员，踏上心灵疗愈之旅。");
                umWeb.setThumb(new UMImage(WelfareActivity.this, R.mipmap.new_cat4));
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(umWeb).share();
            }
        });

        ImageView iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        // BottomSheetBehavior is attached to the container that wraps the content, so it is taken
        // from view's parent, which exists only after setContentView.
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // A peek height equal to the screen height makes the sheet open at its full content height
        // instead of partly collapsed.
        int peekHeight = ScreenUtil.getScreenHeight(this);
        behavior.setPeekHeight(peekHeight);
        dialog.show();
    }

    /**
     * Draws view into a bitmap with SaveBitmap.createBitmapByView, keeps it in mBitmap, and writes
     * it as PNG to a new UUID-named file under files/lycat/pic in internal storage, kept in
     * mNewFile. Directory, file and write errors are only printed, so mBitmap is set even when the
     * file write fails.
     */
    private void createFile(View view) {
        mBitmap = SaveBitmap.createBitmapByView(view);
        Log.d("Jimmy_bitmap", "mBitmap:" + mBitmap);
        Log.d("Jimmy_bitmap", "mBitmap.getWidth():" + mBitmap.getWidth());
        Log.d("Jimmy_bitmap", "mBitmap.getHeight():" + mBitmap.getHeight());
        String path = getFilesDir().getAbsolutePath() + "/lycat/pic";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        mNewFile = new File(file, UUID.randomUUID().toString() + ".png");
        if (!mNewFile.exists()) {
            try {
                mNewFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mNewFile);
            // Quality 100 has no effect for PNG, which Bitmap.compress always writes losslessly.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * API 29 and up: inserts a pending image row in Pictures on the primary external volume,
     * writes the PNG through the resolver stream, then clears IS_PENDING. Returns the content URI
     * on success, null when the insert fails or the write throws, and deletes the half-made row on
     * an IOException.
     */
    public Uri saveBitmapToGallery(Context context, Bitmap bitmap, String displayName) {
        ContentResolver resolver = context.getContentResolver();
        String mimeType = "image/png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // IS_PENDING 1 keeps the entry hidden from other apps while its bytes are still being
        // written.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        if (uri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = resolver.openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                // The update reuses values, so name, type and path are written again unchanged;
                // only IS_PENDING moves to 0, which makes the image visible.
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                return uri;
            } catch (IOException e) {
                e.printStackTrace();
                if (uri != null) {
                    resolver.delete(uri, null, null);
                }
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }
    /**
     * Below API 29: writes the PNG straight into the public Pictures folder, relying on the
     * WRITE_EXTERNAL_STORAGE grant the caller requests. Returns a file URI once the write is done,
     * or null on an IOException.
     */
    public Uri saveBitmapToGalleryOld(Context context, Bitmap bitmap, String displayName) {
        OutputStream fos = null;
        String fileName = displayName + ".png";

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File imageFile = new File(directory, fileName);

        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The media scan adds the file to the gallery index; its callback runs later, after
            // this method has returned, and opens the image in a viewer using the content URI the
            // scan produced.
            MediaScannerConnection.scanFile(context, new String[]{imageFile.getAbsolutePath()}, null, (path, uri) -> {
                openImageWithGallery(context, uri);
            });
            return Uri.fromFile(imageFile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void openImageWithGallery(Context context, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(imageUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Loads invitation progress with the stored token. On code 200 the coupon and flow fields of
     * data are read as strings, with optString giving empty text when a field is missing, and
     * handed to showCoupon and showFlow; a failure only hides the progress indicator, leaving the
     * cards at their defaults.
     */
    private void invited_info() {
        ProgrssUtil.show(this);
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        HttpManager.init(this).getApiRequest().invited_info(token).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ProgrssUtil.dismass();
                String body = response.body();
                Log.d("Jimmy_ware", "body:" + body);
                if (TextUtils.isEmpty(body)) return;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // A reply that arrives after the page has begun finishing is dropped
                        // before any view is touched.
                        if (isFinishing()) return;
                        JSONObject data = jsonObject.optJSONObject("data");
                        String coupon = data.optString("coupon");
                        String flow = data.optString("flow");
                        showCoupon(coupon);
                        showFlow(flow);
                    } else if (code == 100008) {
                        startActivity(new Intent(WelfareActivity.this, OneLoginActivity.class));
                        ActiivtyStack.getScreenManager().exitLoginActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ProgrssUtil.dismass();
            }
        });
    }

    /**
     * Sets the traffic card from the flow text. Empty text, an empty or null parsed list, or too
     * few invites all give the same unfinished look: finished label hidden, tra_u_bg, tag false
     * and the go-invite text. Only the first parsed coupon is used.
     */
    private void showFlow(String flow) {
        if (TextUtils.isEmpty(flow)) {
            mTv_flow_finished.setVisibility(View.GONE);
            mView_flow.setBackground(getResources().getDrawable(R.drawable.tra_u_bg));
            mTv_go_invite.setTag(false);
            mTv_go_invite.setText(getString(R.string.go_invite));
        } else {
            List<CouponBeen> couponList = CouponUtils.getCouponList(flow);
            if (couponList == null || couponList.size() == 0) {
                mTv_flow_finished.setVisibility(View.GONE);
                mView_flow.setBackground(getResources().getDrawable(R.drawable.tra_u_bg));
                mTv_go_invite.setTag(false);
                mTv_go_invite.setText(getString(R.string.go_invite));
            } else {
                mFlowCoup = couponList.get(0);
                // For example invited 3 with need 3 counts as reached; state 0 then makes the
                // button claimable (tag true, receive text, black_bg2), while any other state
                // shows it as already received with tag false.
                if (mFlowCoup.invited >= mFlowCoup.need) {
                    mTv_flow_finished.setVisibility(View.VISIBLE);
                    mView_flow.setBackground(getResources().getDrawable(R.drawable.tra_s_bg));
                    if (mFlowCoup.state == 0) {
                        mTv_go_invite.setTag(true);
                        mTv_go_invite.setText(getString(R.string.receive));
                        mTv_go_invite.setBackground(getResources().getDrawable(R.drawable.black_bg2));
                    } else {
                        mTv_go_invite.setBackground(getResources().getDrawable(R.drawable.receive_bg));
                        mTv_go_invite.setTag(false);
                        mTv_go_invite.setText(getString(R.string.received));
                    }
                } else {
                    mTv_flow_finished.setVisibility(View.GONE);
                    mView_flow.setBackground(getResources().getDrawable(R.drawable.tra_u_bg));
                    mTv_go_invite.setTag(false);
                    mTv_go_invite.setText(getString(R.string.go_invite));
                }
            }
        }
    }

    /**
     * Empty coupon text gives the empty month-card look directly; otherwise the parsed list is
     * filtered and showMonthCard draws it.
     */
    private void showCoupon(String coupon) {
        if (TextUtils.isEmpty(coupon)) {
            mTv_coupon_finished.setVisibility(View.GONE);
            mTv_coupon_num.setVisibility(View.VISIBLE);
            mTv_coupon_num.setText("0/3");
            mView_coup1.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
            mView_coup2.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
            mView_coup3.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
            mTv_go_invite2.setTag(false);
            mTv_go_invite2.setText(getString(R.string.go_invite));
        } else {
            mCouponList = CouponUtils.getCouponList(coupon);
            if (mCouponList != null && mCouponList.size() > 0) {
                // keep only month-card coupons
                for (int i = 0; i < mCouponList.size(); i++) {
                    CouponBeen couponBeen = mCouponList.get(i);
                    if (couponBeen.coupon_id != 6) {
                        mCouponList.remove(i);
                        i--;
                    }
                }
            }
            showMonthCard();
        }
    }

    /**
     * Draws the three month-card slots, the count text and the second button from mCouponList;
     * getCard calls it again after a successful month claim.
     */
    private void showMonthCard() {
        if (mCouponList == null || mCouponList.size() == 0) {
            mTv_coupon_finished.setVisibility(View.GONE);
            mTv_coupon_num.setVisibility(View.VISIBLE);
            mTv_coupon_num.setText("0/3");
            mView_coup1.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
            mView_coup2.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
            mView_coup3.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
            mTv_go_invite2.setTag(false);
            mTv_go_invite2.setText(getString(R.string.go_invite));
            return;
        }
        boolean isFinished = false;
        boolean isGoing = false;

        // An entry with a non-zero id and state 0 makes the card claimable and becomes mMonthCoup,
        // the last such entry winning; a non-zero id with any other state marks the card as in
        // progress. Entries with id 0 set neither flag.
        for (CouponBeen couponBeen : mCouponList) {
            if (couponBeen.state == 0 && couponBeen.id != 0) {
                isFinished = true;
                mMonthCoup = couponBeen;
            }
            if (couponBeen.state != 0 && couponBeen.id != 0) {
                isGoing = true;
            }
        }
        // A claimable entry fills all three slots, hides the count and tags the button true so its
        // click posts a claim for mMonthCoup.
        if (isFinished) {
            mTv_coupon_finished.setVisibility(View.VISIBLE);
            mTv_coupon_num.setVisibility(View.GONE);
            mView_coup1.setBackground(getResources().getDrawable(R.drawable.mon_card_s_bg));
            mView_coup2.setBackground(getResources().getDrawable(R.drawable.mon_card_s_bg));
            mView_coup3.setBackground(getResources().getDrawable(R.drawable.mon_card_s_bg));
            mTv_go_invite2.setTag(true);
            mTv_go_invite2.setText(getString(R.string.receive));
        } else {
            mTv_coupon_finished.setVisibility(View.GONE);
            mTv_coupon_num.setVisibility(View.VISIBLE);
            mTv_go_invite2.setTag(false);
            if (isGoing) {
                mTv_go_invite2.setText(getString(R.string.continue_invitation));
            } else {
                mTv_go_invite2.setText(getString(R.string.go_invite));
            }

            // Without a claimable entry, the last entry with id 0 becomes mMonthCoup and its
            // invited count drives the slots. For example a single entry with id 0 and invited 2
            // sets neither flag above, keeps the go-invite text, fills the first two slots and
            // shows 2/3.
            for (CouponBeen couponBeen : mCouponList) {
                if (couponBeen.id == 0) {
                    mMonthCoup = couponBeen;
                }
            }

            // mMonthCoup is null here only when it has never been assigned, neither by a claimable
            // entry nor by an id-0 entry, which gives the empty 0/3 look.
            if (mMonthCoup == null) {
                mView_coup1.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
                mView_coup2.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
                mView_coup3.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
                mTv_coupon_num.setText("0/3");
                return;
            }
            if (mMonthCoup.invited == 0) {
                mView_coup1.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
                mView_coup2.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
                mView_coup3.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
                mTv_coupon_num.setText("0/3");
            } else if (mMonthCoup.invited == 1) {
                mView_coup1.setBackground(getResources().getDrawable(R.drawable.mon_card_s_bg));
                mView_coup2.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
                mView_coup3.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
                mTv_coupon_num.setText("1/3");
            } else if (mMonthCoup.invited == 2) {
                mView_coup1.setBackground(getResources().getDrawable(R.drawable.mon_card_s_bg));
                mView_coup2.setBackground(getResources().getDrawable(R.drawable.mon_card_s_bg));
                mView_coup3.setBackground(getResources().getDrawable(R.drawable.mon_card_u_bg));
                mTv_coupon_num.setText("2/3");
            }
        }
    }
}
