/*
 * Gathers a feedback text, up to MAX_PIC pictures and a contact, then posts them as one JSON
 * record. mPics is the list handed to FeedBackPicAdapter, and every change to it is followed by
 * showPics or a per-item notify. mUploads pairs each picture still uploading with its Retrofit
 * call, so a removal or onDestroy can cancel it. Upload progress flows from PicBody, through a
 * main-looper Handler, into the picture's progress field and then into the adapter. Submit only
 * goes ahead once every listed picture has finished uploading and holds a server url.
 */
package com.talneren.lycat.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.talneren.lycat.R;
import com.talneren.lycat.ui.adapter.FeedBackPicAdapter;
import com.talneren.lycat.ui.adapter.PicPreviewAdapter;
import com.talneren.lycat.ui.been.FeebBackPicBeen;
import com.talneren.lycat.ui.been.FeedBackBeen;
import com.talneren.silent.ui.base.BaseActivity;

import net.HttpManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.AntiShakeUtils;
import util.FromDataUtils;
import util.ImageFileCompressEngine;
import util.ProgrssUtil;
import util.RomdomUtils;
import util.SpUtil;
import util.ToastUtil;
import util.UploadCallbacks;

/**
 * Feedback: a text, up to three pictures picked with PictureSelector (compressed by
 * ImageFileCompressEngine, each uploaded to /upload as soon as it is picked) and a contact, sent
 * with feedback/save. A picture still uploading can be cancelled by tapping it, a loaded one is
 * previewed.
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * The same limit bounds the picker's selection count, the loop in onResult and whether the add
     * button is visible, so all three stay in step.
     */
    private static final int MAX_PIC = 3;
    private EditText mEt_content;
    private EditText mEt_contact;
    private TextView mTv_submit;
    private View mIv_add_pic;
    private FeedBackPicAdapter mPicAdapter;
    /**
     * Passed to the adapter once through setData; after that this list is changed in place and
     * each change is announced with a notify call.
     */
    private final List<FeebBackPicBeen> mPics = new ArrayList<>();
    /** uploads still running, so that removing a picture can cancel its upload */
    private final Map<FeebBackPicBeen, Call<String>> mUploads = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        mEt_content = findViewById(R.id.et_content);
        mEt_contact = findViewById(R.id.et_contact);
        mTv_submit = findViewById(R.id.tv_submit);
        mIv_add_pic = findViewById(R.id.iv_add_pic);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        RecyclerView recycle_pic = findViewById(R.id.recycle_pic);
        recycle_pic.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mPicAdapter = new FeedBackPicAdapter(this);
        mPicAdapter.setData(mPics);
        // The casts pick between two setOnClickListener overloads whose lambdas have the same
        // shape. Both the item tap and the cancel tap remove the picture at the tapped position.
        mPicAdapter.setOnClickListener((FeedBackPicAdapter.OnItemClickListener) (view, position) -> removePic(position));
        mPicAdapter.setOnClickListener((FeedBackPicAdapter.OnCancleClickListener) (view, position) -> removePic(position));
        mPicAdapter.setOnPreListener((view, position) -> showPreview(position));
        recycle_pic.setAdapter(mPicAdapter);

        mIv_add_pic.setOnClickListener(v -> {
            if (AntiShakeUtils.isInvalidClick(v)) {
                return;
            }
            pickPic();
        });
        mEt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only while the content holds a non-blank character. The
                // contact and the pictures are not checked, so they are optional.
                boolean can = s.toString().trim().length() > 0;
                mTv_submit.setEnabled(can);
                mTv_submit.setBackground(getResources().getDrawable(can ? R.drawable.login_able_bg : R.drawable.login_enable_bg));
            }
        });
        mTv_submit.setOnClickListener(v -> {
            if (AntiShakeUtils.isInvalidClick(v)) {
                return;
            }
            submit();
        });
    }

    /**
     * Opens the gallery for images only, with the camera tile hidden, and allows only as many
     * picks as there are free slots. For example, with one picture already listed, at most two
     * more can be chosen.
     */
    private void pickPic() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(new PickerImages())
                .setCompressEngine(new ImageFileCompressEngine())
                .setMaxSelectNum(MAX_PIC - mPics.size())
                .isDisplayCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            // A second guard that stops adding once the list is full, even if the
                            // result holds more items than there are slots.
                            if (mPics.size() >= MAX_PIC) break;
                            FeebBackPicBeen pic = new FeebBackPicBeen();
                            // The compressed file is uploaded when the compress engine produced
                            // one; otherwise the original path is used.
                            pic.local_url = media.isCompressed() ? media.getCompressPath() : media.getRealPath();
                            mPics.add(pic);
                            // Each picture starts uploading as soon as it is listed, so the list
                            // can hold finished and running uploads side by side.
                            upload(pic);
                        }
                        showPics();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Builds the multipart upload for one picture and keeps its call in mUploads until a response
     * or a failure arrives. The callbacks object is fed with progress by PicBody and called
     * directly here on success or error.
     */
    private void upload(FeebBackPicBeen pic) {
        UploadCallbacks callbacks = new UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                pic.progress = percentage;
                // The index is looked up on every update because removals shift positions. A
                // picture that has already been removed gives -1 and is skipped.
                int index = mPics.indexOf(pic);
                if (index >= 0) mPicAdapter.notifyItemChanged(index);
            }

            @Override
            public void onError() {
                // By the time this runs, the call has already been taken out of mUploads, so
                // removePic only drops the picture and refreshes the list.
                removePic(mPics.indexOf(pic));
            }

            @Override
            public void onFinish() {
                pic.loadSuccess = true;
                showPics();
            }
        };
        File file = new File(pic.local_url);
        Map<String, String> args = new HashMap<>();
        // The user id travels in a form part built by FromDataUtils; the file itself goes in the
        // "file" part.
        args.put("user", SpUtil.getUseId(LYCatApplication.Companion.getContext()));
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), new PicBody(file, callbacks));
        Call<String> call = HttpManager.init(this).getApiRequest().uploadPic(FromDataUtils.generateRequestBody(args), part);
        // The call is stored before enqueue so that a removal made right after picking can still
        // find and cancel it.
        mUploads.put(pic, call);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The call is removed first, whatever the reply says, so the map only ever holds
                // running uploads.
                mUploads.remove(pic);
                JSONObject jsonObject = parse(response.body());
                JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
                // If parse yields no object, or the object has no data, the upload counts as
                // failed and its picture is dropped.
                if (data == null) {
                    callbacks.onError();
                    return;
                }
                pic.url = data.optString("url");
                callbacks.onFinish();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mUploads.remove(pic);
                // In this class, only removePic and onDestroy cancel calls. By then the picture is
                // already gone or the screen is closing, so no toast or removal follows.
                if (call.isCanceled()) return;
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.net_erro));
                callbacks.onError();
            }
        });
    }

    /**
     * Out-of-range positions are ignored, including the -1 that indexOf returns for a picture no
     * longer listed. Removing a picture also takes its call out of mUploads and cancels it if it
     * is still running.
     */
    private void removePic(int position) {
        if (position < 0 || position >= mPics.size()) return;
        Call<String> call = mUploads.remove(mPics.remove(position));
        if (call != null) call.cancel();
        showPics();
    }

    private void showPics() {
        mPicAdapter.notifyDataSetChanged();
        // The add button hides once three pictures are listed and comes back after any removal.
        mIv_add_pic.setVisibility(mPics.size() < MAX_PIC ? View.VISIBLE : View.GONE);
    }

    /**
     * Only pictures whose upload finished are shown, loaded from their local files. current is the
     * tapped picture's index within that filtered list. For example, with pictures 0 and 2 loaded
     * and picture 1 still uploading, tapping picture 2 opens page 1.
     */
    private void showPreview(int position) {
        List<String> urls = new ArrayList<>();
        int current = 0;
        for (int i = 0; i < mPics.size(); i++) {
            if (!mPics.get(i).loadSuccess) continue;
            if (i == position) current = urls.size();
            urls.add(mPics.get(i).local_url);
        }
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = getLayoutInflater().inflate(R.layout.activity_new_preview, null);
        ViewPager vp_preview = view.findViewById(R.id.vp_preview);
        PicPreviewAdapter adapter = new PicPreviewAdapter(this);
        // Tapping any page closes the full-screen viewer.
        adapter.setOnClickListener((v, p) -> dialog.dismiss());
        adapter.bindData(urls);
        vp_preview.setAdapter(adapter);
        vp_preview.setCurrentItem(current);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Stops with a toast if any listed picture is still uploading. Otherwise it joins the server
     * urls with commas (two pictures give "a,b"), and with no pictures it sends an empty string.
     */
    private void submit() {
        StringBuilder images = new StringBuilder();
        for (FeebBackPicBeen pic : mPics) {
            if (!pic.loadSuccess) {
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.pic_uploading));
                return;
            }
            images.append(images.length() == 0 ? "" : ",").append(pic.url);
        }
        FeedBackBeen feedBackBeen = new FeedBackBeen();
        feedBackBeen.content = mEt_content.getText().toString().trim();
        feedBackBeen.contact = mEt_contact.getText().toString().trim();
        // message_id comes from RomdomUtils.getUser and user from the stored id. Gson serializes
        // the whole record as the request body.
        feedBackBeen.message_id = RomdomUtils.getUser();
        feedBackBeen.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
        feedBackBeen.images = images.toString();
        // The progress dialog is dismissed on both the response path and the failure path.
        ProgrssUtil.show(this);
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        HttpManager.init(this).getApiRequest().feedback(token, new Gson().toJson(feedBackBeen)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ProgrssUtil.dismass();
                // Only a reply that parse accepts counts as success. Otherwise the dialog closes
                // and the user stays on the screen with the form intact.
                if (parse(response.body()) == null) return;
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.feedback_success));
                finish();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ProgrssUtil.dismass();
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.net_erro));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the running uploads keeps their callbacks away from this closed screen's
        // list. Their onFailure calls see isCanceled and return early.
        for (Call<String> call : mUploads.values()) call.cancel();
    }

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    /** The picture file as an upload body that reports how much of it was written. */
    private static class PicBody extends RequestBody {
        private final File file;
        private final UploadCallbacks callbacks;
        /**
         * writeTo runs on OkHttp's thread, not the UI thread, so progress values are posted
         * through this main-looper handler before they reach the adapter.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        PicBody(File file, UploadCallbacks callbacks) {
            this.file = file;
            this.callbacks = callbacks;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("image/*");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is at least 1, so an empty file cannot divide by zero, and done * 100 is
            // computed as a long. For example, a 20000-byte file reports 40, 81, then 100 after
            // writes of 8192, 8192 and 3616 bytes.
            long total = Math.max(1, file.length()), done = 0;
            byte[] buffer = new byte[8192];
            try (FileInputStream in = new FileInputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    sink.write(buffer, 0, n);
                    done += n;
                    int percentage = (int) (done * 100 / total);
                    // percentage is a new local for each chunk, so every posted update carries its
                    // own value, not the latest one.
                    handler.post(() -> callbacks.onProgressUpdate(percentage));
                }
            }
        }
    }

    /** How the picker draws its thumbnails and previews. */
    private static class PickerImages implements ImageEngine {
        /**
         * Every load goes through Glide with the context the picker supplies. Previews honour the
         * requested maximum size, while album covers and grid cells are decoded at a fixed 180 and
         * 200 pixels and center-cropped.
         */
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
        }

        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
        }

        @Override
        public void pauseRequests(Context context) {
            // Pausing and resuming are passed on to Glide's request manager for the given context.
            Glide.with(context).pauseRequests();
        }

        @Override
        public void resumeRequests(Context context) {
            Glide.with(context).resumeRequests();
        }
    }
}
