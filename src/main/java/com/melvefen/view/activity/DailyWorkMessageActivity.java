/*
 * Collects a construction daily report and submits it. The report holds the day count, progress,
 * today's and tomorrow's work, visa notes, eleven count inputs (word1 to word11) and two picture
 * sets. Pressing submit validates the form, turns the count inputs into JSON through kindNum, and
 * uploads every picked picture one by one through uploadPicGetUrl. Each upload callback appends
 * the returned URL to the buffer for its list and counts successes in imgCount. When that count
 * reaches the total number of pictures, upLoadDailyData sends every field and the joined URLs in
 * one GET request; on success it clears the picture cache and closes the screen. Pictures are
 * picked with PictureSelector and come back in onActivityResult under one of two request codes.
 */
package com.melvefen.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.melvefen.R;
import com.melvefen.bean.kindBean;
import com.melvefen.common.BaseApi;
import com.melvefen.common.Constant;
import com.melvefen.common.RootActivity;
import com.melvefen.utils.FullyGridLayoutManager;
import com.melvefen.utils.GridImageAdapter;
import com.melvefen.utils.MelveFenUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/** 施工 - 每日施工汇报信息 */
public class DailyWorkMessageActivity extends RootActivity {

    RecyclerView workPhotoRcv;
    RecyclerView visaPicRcv;
    /**
     * Picked visa pictures. onActivityResult replaces the whole list, and its size counts toward
     * the upload total checked in uploadPicGetUrl.
     */
    private List<LocalMedia> visaPicList = new ArrayList<>();
    /**
     * Picked site photos. Submit refuses to start with fewer than four, so this list is never
     * empty once uploads begin.
     */
    private List<LocalMedia> photoList = new ArrayList<>();
    GridImageAdapter visaAdapter;
    GridImageAdapter photoAdapter;
    /**
     * Request codes passed to forResult and matched in onActivityResult to decide which grid
     * receives the picked pictures.
     */
    private static final int CHOOSE_REQUEST_VISA = 188;
    private static final int CHOOSE_REQUEST_PHOTO = 189;
    /**
     * Form values read when submit is pressed. upLoadDailyData reads them later from a network
     * callback, so edits made after pressing submit do not reach the request.
     */
    String days, speed, todayThings, tomorrowThings, otherQuestion, todayVisa;
    /**
     * word1 to word11 hold the eleven count inputs; kindList holds the JSON that kindNum builds
     * from them.
     */
    String word1, word2, word3, word4, word5, word6, word7, word8, word9, word10, word11, kindList;
    /**
     * Comma-terminated URL lists filled by upload callbacks. Each submit gets a fresh buffer, and
     * callbacks compare against it to tell whether they belong to the current submit.
     */
    StringBuffer visaImgUrl;
    StringBuffer photoUrl;
    /**
     * Successful uploads in the current submit, counted across both lists; reset to 0 before any
     * request starts.
     */
    int imgCount = 0;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view and
        // listener by id.
        setContentView(R.layout.activity_daily_write);
        initView();
        MelveFenUtils.initPermission(this);
    }

    private void initView() {
        findViewById(R.id.work_daily_write_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                finish();
            }
        });

        //提交
        findViewById(R.id.upload_daily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Days and speed are trimmed, so spaces alone count as empty; the four text areas
                // are not trimmed, so whitespace-only text passes the checks below.
                days = ((EditText) findViewById(R.id.daily_day)).getText().toString().trim();
                speed = ((EditText) findViewById(R.id.daily_speed)).getText().toString().trim();
                todayThings = ((EditText) findViewById(R.id.today_things)).getText().toString();
                tomorrowThings = ((EditText) findViewById(R.id.tomorrow_things)).getText().toString();
                otherQuestion = ((EditText) findViewById(R.id.other_question)).getText().toString();
                todayVisa = ((EditText) findViewById(R.id.today_deco_visa)).getText().toString();

                word1 = ((EditText) findViewById(R.id.word_1)).getText().toString().trim();
                word2 = ((EditText) findViewById(R.id.word_2)).getText().toString().trim();
                word3 = ((EditText) findViewById(R.id.word_3)).getText().toString().trim();
                word4 = ((EditText) findViewById(R.id.word_4)).getText().toString().trim();
                word5 = ((EditText) findViewById(R.id.word_5)).getText().toString().trim();
                word6 = ((EditText) findViewById(R.id.word_6)).getText().toString().trim();
                word7 = ((EditText) findViewById(R.id.word_7)).getText().toString().trim();
                word8 = ((EditText) findViewById(R.id.word_8)).getText().toString().trim();
                word9 = ((EditText) findViewById(R.id.word_9)).getText().toString().trim();
                word10 = ((EditText) findViewById(R.id.word_10)).getText().toString().trim();
                word11 = ((EditText) findViewById(R.id.word_11)).getText().toString().trim();

                // Checks run in this order and only the first failing one shows its toast; no
                // upload starts until every check passes.
                if (TextUtils.isEmpty(days)){
                    showToast("\u8bf7\u586b\u5199\u65bd\u5de5\u5929\u6570");
                }else if (TextUtils.isEmpty(speed)){
                    showToast("\u8bf7\u586b\u5199\u65bd\u5de5\u8fdb\u5ea6");
                }else if (TextUtils.isEmpty(todayThings)){
                    showToast("\u8bf7\u586b\u5199\u4eca\u65e5\u5de5\u4f5c\u5185\u5bb9");
                }else if (TextUtils.isEmpty(tomorrowThings)){
                    showToast("\u8bf7\u586b\u5199\u660e\u65e5\u5de5\u4f5c\u8ba1\u5212");
                }else if (photoList.size() < 4){
                    showToast("\u8bf7\u81f3\u5c11\u4e0a\u4f204\u5f20\u73b0\u573a\u7167\u7247");
                }else {
                    //判断工种
                    kindNum();
                    showLoadDialog();
                    // Reset before the first request is sent, since callbacks may arrive as soon
                    // as uploads start.
                    imgCount = 0;
                    if (visaPicList.size() > 0) {
                        // A new buffer is created only when there are pictures. With no visa
                        // pictures the buffer is dropped, so upLoadDailyData sends no URL of an
                        // earlier submit.
                        visaImgUrl = new StringBuffer();
                        for (int i = 0; i < visaPicList.size(); i++) {
                            File file = new File(visaPicList.get(i).getCompressPath());//文件
                            String fileName = file.getName();//文件名称
                            uploadPicGetUrl(file, fileName, true);//上传文件
                        }
                    } else {
                        visaImgUrl = null;
                    }

                    // With four or more photos guaranteed by the check above, this branch always
                    // runs and always makes a fresh photo buffer.
                    if (photoList.size() > 0) {
                        photoUrl = new StringBuffer();
                        for (int i = 0; i < photoList.size(); i++) {
                            File file = new File(photoList.get(i).getCompressPath());//文件
                            String fileName = file.getName();//文件名称
                            uploadPicGetUrl(file, fileName, false);//上传文件
                        }
                    }

                }
            }
        });

        visaPicRcv = findViewById(R.id.today_deco_visa_rcv);
        workPhotoRcv = findViewById(R.id.work_photo_rcv);
        // Both grids show four pictures per row; each adapter gets the listener that opens the
        // picker for its own list.
        visaPicRcv.setLayoutManager(new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        visaAdapter = new GridImageAdapter(this, onVisaClickListener);
        visaPicRcv.setAdapter(visaAdapter);

        workPhotoRcv.setLayoutManager(new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        photoAdapter = new GridImageAdapter(this, onPhotoClickListener);
        workPhotoRcv.setAdapter(photoAdapter);

        //查看图片
        visaAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Opens a full-screen preview at the tapped position, using the same list the grid
                // displays.
                PictureSelector.create(DailyWorkMessageActivity.this)
                        .themeStyle(R.style.picture_white_style).openExternalPreview(position, Constant.SAVE_PATH, visaPicList);
            }
        });

        photoAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureSelector.create(DailyWorkMessageActivity.this)
                        .themeStyle(R.style.picture_white_style).openExternalPreview(position, Constant.SAVE_PATH, photoList);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker returns another result code, so both lists and grids stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_REQUEST_VISA:
                    // The picker was opened with the current list preselected, so the result is
                    // the complete new selection and replaces the old list.
                    visaPicList = PictureSelector.obtainMultipleResult(intent);
                    // The adapter receives the new list object, since the field now points to a
                    // different list than before.
                    visaAdapter.setList(visaPicList);
                    visaAdapter.notifyDataSetChanged();
                    break;
                case CHOOSE_REQUEST_PHOTO:
                    photoList = PictureSelector.obtainMultipleResult(intent);
                    photoAdapter.setList(photoList);
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void uploadPicGetUrl(File file, String fileName, final boolean isVisa) {
        // Each picture is posted separately and asynchronously. tag(this) groups these requests
        // under this activity. A later submit makes new buffers, and this upload's answer is then
        // dropped.
        final StringBuffer urls = isVisa ? visaImgUrl : photoUrl;
        // Sends the picture as a multipart field named "file". The callback runs later, after the
        // loop in the submit handler has already finished.
        OkHttpUtils.post().tag(this).addFile("file", fileName, file).url(BaseApi.UPLOAD_FILE).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Compares buffer identity, not contents: a callback from an earlier submit holds
                // the old buffer and returns here without touching the dialog or the current
                // counts.
                if (urls != (isVisa ? visaImgUrl : photoUrl)) {
                    return;
                }
                dismissLoadDialog();
                showToast("\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }

            @Override
            public void onResponse(Call call, String response) {
                if (urls != (isVisa ? visaImgUrl : photoUrl)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // Status 0 marks success, and the "list" field holds the stored picture's URL;
                    // a comma is appended as a separator and upLoadDailyData later strips the last
                    // one.
                    if (object.getInt("status") == 0) {
                        String url = object.getString("list") + ",";
                        if (isVisa){
                            visaImgUrl.append(url);
                        }else {
                            photoUrl.append(url);
                        }
                        // For example, with 2 visa pictures and 5 photos the total is 7, so only
                        // the seventh success sends the report, whatever order the uploads finish
                        // in.
                        imgCount++;
                        // The report is sent once every picture in both lists has uploaded with
                        // status 0. A non-zero status or unparseable JSON fails the upload, so
                        // the report is never sent.
                        if (imgCount >= (visaPicList.size() + photoList.size())) {
                            upLoadDailyData();
                        }
                    } else {
                        // A non-zero status goes through the same path as a network error: the
                        // staleness check, then the dialog is dismissed and a failure toast shown.
                        onError(call, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON is treated the same way as a failed
                    // upload.
                    onError(call, e);
                }
            }
        });
    }

    private void upLoadDailyData() {
        Map<String, String> kindParams = new HashMap<>();
        // The report is tied to the "id" extra of the intent that opened this screen.
        kindParams.put("id", getIntent().getStringExtra("id"));
        // JSON array of the eleven count entries built by kindNum.
        kindParams.put("kind_num", kindList);
        kindParams.put("days", days);
        kindParams.put("speed", speed);
        kindParams.put("info1", todayThings);
        kindParams.put("info2", tomorrowThings);
        // An empty visa text is replaced by a fixed placeholder string instead of being sent
        // blank.
        kindParams.put("visa", TextUtils.isEmpty(todayVisa)?"暂无":todayVisa);
        // A null or empty buffer sends an empty string; otherwise the trailing comma is cut, so
        // "a,b," becomes "a,b".
        kindParams.put("visapic", TextUtils.isEmpty(visaImgUrl)?"":visaImgUrl.toString().substring(0, visaImgUrl.toString().length() - 1));
        // Same trailing-comma removal for the site photo URLs; the photo buffer always holds at
        // least four URLs by this point.
        kindParams.put("detail", !TextUtils.isEmpty(photoUrl)?photoUrl.toString().substring(0, photoUrl.toString().length() - 1):"");
        kindParams.put("question", !TextUtils.isEmpty(otherQuestion)?otherQuestion:"暂无");
        // The fields are passed as request parameters of a GET call; tag(this) groups it with this
        // activity's uploads.
        OkHttpUtils.get().tag(this).params(kindParams).url(BaseApi.PUT_DAY_MESSAGE).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                showToast(Constant.ERROR_MSG);
                dismissLoadDialog();
            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Code 0 means the report was accepted: the picture cache is cleared and the
                    // screen closes. Any other code leaves the form open so it can be resubmitted.
                    if (jsonObject.getInt("code") == 0){
                        clearPhotoCache();
                        dismissLoadDialog();
                        finish();
                    }
                    // The server message is shown whether or not the code was 0.
                    showToast(jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(Constant.ERROR_MSG);
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The dialog is shown again here because upload callbacks may already have
                // dismissed it.
                showLoadDialog();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after either result, so the dialog is closed even when the response cannot
                // be parsed.
                dismissLoadDialog();
            }
        });
    }

    /**
     * Opens the gallery for visa pictures with the camera enabled, up to 21 pictures and at least
     * 4 within the picker. The current list is preselected. Compression is on, and uploads read
     * getCompressPath, so they send the compressed copies.
     */
    private GridImageAdapter.onAddPicClickListener onVisaClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(DailyWorkMessageActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_white_style)
                    .maxSelectNum(21)
                    .minSelectNum(4)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .previewEggs(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .setOutputCameraPath(MelveFenUtils.getDirPath("camera"))  //自定义拍照保存路径
                    .compress(true)
                    .compressSavePath(MelveFenUtils.getDirPath("compress")) //自定义压缩图片保存地址
                    .glideOverride(160, 160)
                    .openClickSound(false)
                    .selectionMedia(visaPicList)
                    .minimumCompressSize(100)
                    .cropCompressQuality(3)
                    .forResult(CHOOSE_REQUEST_VISA);
        }
    };

    /**
     * Same picker settings as the visa one, except the in-picker minimum is 0; the four-photo
     * minimum is enforced only on submit.
     */
    private GridImageAdapter.onAddPicClickListener onPhotoClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(DailyWorkMessageActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_white_style)
                    .maxSelectNum(21)
                    .minSelectNum(0)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .previewEggs(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .setOutputCameraPath(MelveFenUtils.getDirPath("camera"))  //自定义拍照保存路径
                    .compress(true)
                    .compressSavePath(MelveFenUtils.getDirPath("compress")) //自定义压缩图片保存地址
                    .glideOverride(160, 160)
                    .openClickSound(false)
                    .selectionMedia(photoList)
                    .minimumCompressSize(100)
                    .cropCompressQuality(3)
                    .forResult(CHOOSE_REQUEST_PHOTO);
        }
    };

    /**
     * 清除缓存
     */
    private void clearPhotoCache() {
        // The cache is deleted only once write-storage permission is granted. The answer comes
        // asynchronously, after finish() has already been called on the screen.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // Deletes the picker's cache directory for this context; on refusal a
                            // toast shows the permission string instead.
                            PictureFileUtils.deleteCacheDirFile(DailyWorkMessageActivity.this);
                        } else {
                            Toast.makeText(DailyWorkMessageActivity.this,
                                    getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds exactly eleven entries, in the order word1 to word11, each named from the matching
     * string resource. An empty input is sent as "0", so with word1 = "3" and the rest empty the
     * first entry carries "3" and the other ten "0". Gson serializes the list from kindBean's
     * fields.
     */
    private void kindNum() {
        List<kindBean> kindList = new ArrayList<>();
        if (!TextUtils.isEmpty(word1)){
            kindBean kindWord1 = new kindBean();
            kindWord1.setName(getResources().getString(R.string.word_1));
            kindWord1.setNum(word1);
            kindList.add(kindWord1);
        }else {
            kindBean kindWord1 = new kindBean();
            kindWord1.setName(getResources().getString(R.string.word_1));
            // Empty inputs send "0" rather than being left out, so the array always has all eleven
            // positions.
            kindWord1.setNum("0");
            kindList.add(kindWord1);
        }

        if (!TextUtils.isEmpty(word2)){
            kindBean kindWord2 = new kindBean();
            kindWord2.setName(getResources().getString(R.string.word_2));
            kindWord2.setNum(word2);
            kindList.add(kindWord2);
        }else {
            kindBean kindWord2 = new kindBean();
            kindWord2.setName(getResources().getString(R.string.word_2));
            kindWord2.setNum("0");
            kindList.add(kindWord2);
        }

        if (!TextUtils.isEmpty(word3)){
            kindBean kindWord3 = new kindBean();
            kindWord3.setName(getResources().getString(R.string.word_3));
            kindWord3.setNum(word3);
            kindList.add(kindWord3);
        }else {
            kindBean kindWord3 = new kindBean();
            kindWord3.setName(getResources().getString(R.string.word_3));
            kindWord3.setNum("0");
            kindList.add(kindWord3);
        }

        if (!TextUtils.isEmpty(word4)){
            kindBean kindWord4 = new kindBean();
            kindWord4.setName(getResources().getString(R.string.word_4));
            kindWord4.setNum(word4);
            kindList.add(kindWord4);
        }else {
            kindBean kindWord4 = new kindBean();
            kindWord4.setName(getResources().getString(R.string.word_4));
            kindWord4.setNum("0");
            kindList.add(kindWord4);
        }

        if (!TextUtils.isEmpty(word5)){
            kindBean kindWord5 = new kindBean();
            kindWord5.setName(getResources().getString(R.string.word_5));
            kindWord5.setNum(word5);
            kindList.add(kindWord5);
        }else {
            kindBean kindWord5 = new kindBean();
            kindWord5.setName(getResources().getString(R.string.word_5));
            kindWord5.setNum("0");
            kindList.add(kindWord5);
        }

        if (!TextUtils.isEmpty(word6)){
            kindBean kindWord6 = new kindBean();
            kindWord6.setName(getResources().getString(R.string.word_6));
            kindWord6.setNum(word6);
            kindList.add(kindWord6);
        }else {
            kindBean kindWord6 = new kindBean();
            kindWord6.setName(getResources().getString(R.string.word_6));
            kindWord6.setNum("0");
            kindList.add(kindWord6);
        }

        if (!TextUtils.isEmpty(word7)){
            kindBean kindWord7 = new kindBean();
            kindWord7.setName(getResources().getString(R.string.word_7));
            kindWord7.setNum(word7);
            kindList.add(kindWord7);
        }else {
            kindBean kindWord7 = new kindBean();
            kindWord7.setName(getResources().getString(R.string.word_7));
            kindWord7.setNum("0");
            kindList.add(kindWord7);
        }

        if (!TextUtils.isEmpty(word8)){
            kindBean kindWord8 = new kindBean();
            kindWord8.setName(getResources().getString(R.string.word_8));
            kindWord8.setNum(word8);
            kindList.add(kindWord8);
        }else {
            kindBean kindWord8 = new kindBean();
            kindWord8.setName(getResources().getString(R.string.word_8));
            kindWord8.setNum("0");
            kindList.add(kindWord8);
        }

        if (!TextUtils.isEmpty(word9)){
            kindBean kindWord9 = new kindBean();
            kindWord9.setName(getResources().getString(R.string.word_9));
            kindWord9.setNum(word9);
            kindList.add(kindWord9);
        }else {
            kindBean kindWord9 = new kindBean();
            kindWord9.setName(getResources().getString(R.string.word_9));
            kindWord9.setNum("0");
            kindList.add(kindWord9);
        }

        if (!TextUtils.isEmpty(word10)){
            kindBean kindWord10 = new kindBean();
            kindWord10.setName(getResources().getString(R.string.word_10));
            kindWord10.setNum(word10);
            kindList.add(kindWord10);
        }else {
            kindBean kindWord10 = new kindBean();
            kindWord10.setName(getResources().getString(R.string.word_10));
            kindWord10.setNum("0");
            kindList.add(kindWord10);
        }

        if (!TextUtils.isEmpty(word11)){
            kindBean kindWord11 = new kindBean();
            kindWord11.setName(getResources().getString(R.string.word_11));
            kindWord11.setNum(word11);
            kindList.add(kindWord11);
        }else {
            kindBean kindWord11 = new kindBean();
            kindWord11.setName(getResources().getString(R.string.word_11));
            kindWord11.setNum("0");
            kindList.add(kindWord11);
        }

        // The local list shadows the field of the same name, so this.kindList is needed to store
        // the JSON string in the field.
        this.kindList = new Gson().toJson(kindList);
        Log.i("kindList", this.kindList);
    }
}
