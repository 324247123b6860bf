/*
 * Lets the user compose a post of photos or one video, a comment, a price per person and a
 * restaurant, then publish it. Media comes either from the launching intent or from a gallery
 * picker chosen in a startup dialog, and it is held in the static selectList that the grid
 * adapter, the submit checks, the upload loop and the draft save all read. On submit, send()
 * fetches an upload token in the background; the handler then uploads each file to Qiniu under a
 * date/UUID key, and once every upload has succeeded update() posts the form. Server outcomes come
 * back to the handler as message codes, which close the progress dialog and either finish the
 * activity or show a toast. Leaving offers to save the draft to preferences.
 */
package com.velteno.camerafilter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velteno.camerafilter.bean.UptokenBean;
import com.velteno.camerafilter.util.SPUtils;
import com.velteno.camerafilter.view.UpdateDialog;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FabuActivity extends AppCompatActivity {
    public static final int REQUEST_CODE = 999;
    /**
     * Request code for the restaurant picker: passed to startActivityForResult and matched in
     * onActivityResult to read the chosen place's extras.
     */
    public static final int LOCATION_CODE = 888;
    private RecyclerView mRecyclerView;
    private ArrayList<String> mImageList = new ArrayList<>();
    private ArrayList<String> mTotalImageList = new ArrayList<>();
    private TextView tv_location;
    private EditText et_comment;
    private EditText et_renjun;
    /**
     * Stay 0.0 until a location result arrives; they are posted and saved as they stand.
     */
    private double lat = 0.0;
    private double lng = 0.0;
    private List<LocalMedia> list;
    private String shopname;
    private String province;
    private String city_name;
    private String area;
    private String address;
    private String uid;
    /**
     * 0 for video and 1 for images when chosen from the startup dialog; on the camera path it
     * comes from the "filetype" extra, defaulting to 1. Posted as fileType and saved with the
     * draft.
     */
    private int FileType;
    public List<LocalMedia> selectList1 = new ArrayList<>();
    /**
     * Static, so it outlives a single activity instance until onDestroy clears it. Holds the media
     * to upload; a non-empty picker result replaces it.
     */
    public static List<LocalMedia> selectList = new ArrayList<>();
    private int chooseMode = PictureMimeType.ofAll();
    private int themeId;
    /**
     * Static and reassigned whenever a media kind is chosen; initEvents attaches the preview
     * listener only to whatever instance is here at that time.
     */
    public static GridImageAdapter adapter;
    private ShowImageAdapter mShowImageAdapter;
    private TextView tv_fabu;
    private ImageView fabuback;
    /**
     * Broadcast actions sent, action first, once the server has accepted the post.
     */
    public static final String action = "qp.boradcast.fabu";
    public static final String action1 = "qp.boradcast.gengxin";
    private String comment;
    private TextView tv_listener;
    private UploadManager uploadManager;
    /**
     * Set from each token response; every upload started in that batch uses this one token.
     */
    private String Uptoken;
    private String renjun;
    private byte[] bytes;
    private Bitmap bmp;
    private UpdateDialog updateDialog;
    /**
     * Created on the main thread as an activity field, so the token response from send() is
     * handled here on that thread. The uploads and dialog or toast calls start from here. what 3
     * and 2 say whether the server took the post or not; 2 also when no upload token came.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                updateDialog.dismiss();//关闭dialog
                Toast.makeText(FabuActivity.this,"发布成功",Toast.LENGTH_SHORT).show();
                // The caller receives result code 786 when the server has taken the post.
                setResult(786);
                finish();
            }
            if (msg.what == 2) {
                updateDialog.dismiss();
                Toast.makeText(FabuActivity.this,"发布失败请重试",Toast.LENGTH_SHORT).show();
            }
            // what 1 carries the raw token response body from send(); UptokenBean's getResult()
            // gives the token string.
            if (msg.what == 1) {
                String json = (String) msg.obj;
                UptokenBean uptokenBean = new Gson().fromJson(json, UptokenBean.class);
                Uptoken = uptokenBean.getResult();
                // A new list per batch, so keys from an earlier attempt are not counted toward
                // this batch's total.
                updateFileList = new ArrayList<>();
                for (int i = 0; i < selectList.size(); i++) {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String s = sdf.format(date);
                    UUID uuid = UUID.randomUUID();
                    // The key has the form yyyy-MM-dd/<random UUID>, so files uploaded on the same
                    // day still get distinct keys.
                    final String newFileName = s + "/" + uuid;
                    String token = Uptoken;
                    // Each put returns at once; every file's upload is started in this loop
                    // without waiting for earlier ones. Completions can therefore arrive in any
                    // order, and updateFileList follows completion order, not selection order.
                    uploadManager.put(selectList.get(i).getPath(), newFileName, token,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {
                                        Log.i("qiniu", "Upload Success=====" + newFileName);
                                        updateFileList.add(newFileName);
                                        // One key is added per successful upload; update() runs
                                        // when the count reaches the selection size. With 3 files
                                        // it runs once, on the third success. If any upload fails,
                                        // the count never reaches 3, and only the dialog is
                                        // closed.
                                        if (updateFileList.size() == selectList.size()) {
                                            // The keys go to the server as a JSON array string in
                                            // the "file" form field.
                                            String json = new Gson().toJson(updateFileList);
                                            Log.e("FabuActivity", json);
                                            // renjun was checked to hold a digit, and the field
                                            // takes only digits and one ".", so it parses. This
                                            // call is asynchronous; the activity finishes once
                                            // the server has taken the post.
                                            update(comment, json, FileType, lat, lng, address, province, area, city_name, Double.valueOf(renjun), shopname, uid);
                                        }
                                    } else {
                                        updateDialog.dismiss();
                                        Log.e("qiniu", "Upload Fail");
                                        //如果失败，这里可以把info信息上报自己的服务器，便于后面分析上传错误原因
                                    }
                                    Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                                }
                            }, null);
                }
                Log.e("FabuActivity", updateFileList.toString());

            }
        }
    };
    private List<String> updateFileList;
    /**
     * Opens the gallery limited to videos, single choice, exactly one item, showing only videos up
     * to 15 seconds, with the current selectList preselected. The choice returns to
     * onActivityResult under CHOOSE_REQUEST.
     */
    private GridImageAdapter.onAddPicClickListener onAddVideoListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {


            // 进入相册
            chooseMode = PictureMimeType.ofVideo();
            PictureSelector.create(FabuActivity.this)
                    .openGallery(chooseMode)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(themeId)//主题样式设置
                    .maxSelectNum(1)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                    .previewVideo(true)// 是否可预览视频 true or false
                    .compress(false)// 是否压缩 true or false
                    .enablePreviewAudio(true) // 是否可播放音频 true or false
                    .isCamera(false)// 是否显示拍照按钮 true or false
                    .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .enableCrop(false)// 是否裁剪 true or false
                    .videoMaxSecond(15)// 显示多少秒以内的视频or音频也可适用 int
                    .synOrAsy(true)//同步true或异步false 压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };
    /**
     * Opens the gallery for images, letting the user pick 1 to 4 with multiple selection and
     * thumbnails loaded at 160 by 160, with the current selectList preselected. The result returns
     * under CHOOSE_REQUEST.
     */
    private GridImageAdapter.onAddPicClickListener onAddImageListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // 进入相册
            chooseMode = PictureMimeType.ofImage();
            PictureSelector.create(FabuActivity.this)
                    .openGallery(chooseMode)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(themeId)//主题样式设置
                    .maxSelectNum(4)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片 true or false
                    .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                    .isCamera(false)// 是否显示拍照按钮 true or false
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .synOrAsy(true)//同步true或异步false 压缩
                    .glideOverride(160, 160)// glide 加载宽高
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays in portrait, so a rotation does not recreate the activity mid-upload.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Builds uploadManager before any view exists, so it is ready before the submit button can
        // be pressed.
        Qiniu();
        setContentView(R.layout.fabu_layout);
        // The keyboard pans the window to keep the focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initViews();
    }

    /**
     * Binds views, wires the comment counter, then sets up the media list from either the camera
     * extras or the startup dialog. initEvents must come last, because it attaches the preview
     * listener only when an adapter exists.
     */
    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.fabu_recy);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_fabu = (TextView) findViewById(R.id.tv_fabu);
        et_comment = (EditText) findViewById(R.id.fabu_content);
        et_renjun = (EditText) findViewById(R.id.et_renjun);
        themeId = R.style.picture_default_style;
        fabuback = (ImageView) findViewById(R.id.fabu_back);
        tv_listener = (TextView) findViewById(R.id.tv_listener);
        fabuback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = et_comment.getText().toString();
                // Shows the current length against 70, for example "12/70".
                tv_listener.setText(str.length() + "" + "/70");
                // The toast shows only when the length is exactly 70, so it fires once as the text
                // reaches that length.
                if (str.length() == 70) {
                    Toast.makeText(FabuActivity.this, "最多输入70字", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // "iscamera" means the media was already captured and its path is in "firstphoto";
        // "isphoto" defaults to true, so a missing flag is treated as a photo.
        if (getIntent().getBooleanExtra("iscamera", false)) {
            if (getIntent().getBooleanExtra("isphoto", true)) {
                String path = getIntent().getStringExtra("firstphoto");
                LocalMedia localMedia1 = new LocalMedia();
                localMedia1.setPath(path);
                selectList.add(localMedia1);
                adapter = new GridImageAdapter(FabuActivity.this, onAddImageListener);
                adapter.setList(selectList);
                mRecyclerView.setAdapter(adapter);
                FileType = getIntent().getIntExtra("filetype", 1);
            } else {
                String videoPath = getIntent().getStringExtra("firstphoto");
                // Prepares the file only to read its duration in milliseconds. On an IOException
                // the duration stays unset, but the path is still added.
                MediaPlayer mediaPlayer = new MediaPlayer();
                LocalMedia localMedia1 = new LocalMedia();
                try {
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.prepare();
                    localMedia1.setDuration(mediaPlayer.getDuration());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                localMedia1.setPath(videoPath);
                // Set so that pictureToVideo reports a video and a tap opens the video player
                // instead of the image preview.
                localMedia1.setPictureType("video/mp4");
                selectList.add(localMedia1);
                adapter = new GridImageAdapter(FabuActivity.this, onAddVideoListener);
                adapter.setList1(selectList);
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                FileType = getIntent().getIntExtra("filetype", 1);
            }
        } else {
            // Forces a choice between video (index 0) and images (index 1). It cannot be
            // dismissed, so the user must pick one or press the negative button, which finishes
            // the activity.
            AlertDialog.Builder dialog = new AlertDialog.Builder(FabuActivity.this);
            dialog.setIcon(R.drawable.ic_dialog_loading);
            dialog.setTitle("上传图片或者视频");
            dialog.setItems(new String[]{"视频", "图片"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            adapter = new GridImageAdapter(FabuActivity.this, onAddVideoListener);
                            adapter.setList(selectList);
                            mRecyclerView.setAdapter(adapter);
                            // Each choice builds a fresh adapter with its own add listener,
                            // records FileType and opens the matching gallery at once.
                            FileType = 0;
                            onAddVideoListener.onAddPicClick();
                            FileType = 0;
                            FilterCameraActivity.careraState = 1;
                            break;
                        case 1:
                            adapter = new GridImageAdapter(FabuActivity.this, onAddImageListener);
                            adapter.setList1(selectList);
                            mRecyclerView.setAdapter(adapter);
                            FileType = 1;
                            onAddImageListener.onAddPicClick();
                            FileType = 1;
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
        // On the dialog branch this runs while the dialog is still showing, before any choice has
        // created a new adapter.
        initEvents();
    }

    private void initEvents() {
        tv_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order: media, comment, a price per person with a digit (a lone
                // "." is none), then a restaurant that is neither the placeholder text nor empty.
                // Only when all pass is the upload token requested.
                if (selectList.size() != 0) {
                    if (!et_comment.getText().toString().equals("")) {
                        // matches() must fit the whole string, hence .* on both sides. "25", "2.5"
                        // and "about 3" pass, while "" and "." fail.
                        if (et_renjun.getText().toString().matches(".*\\d.*")) {

                            if (!tv_location.getText().toString().equals("请选择餐厅")) {
                                if (!tv_location.getText().toString().equals("")) {

                                    comment = et_comment.getText().toString();
                                    renjun = et_renjun.getText().toString();
                                    // Created before send(), so the dialog always exists when a
                                    // handler message later dismisses it.
                                    updateDialog = new UpdateDialog(FabuActivity.this, "正在上传...", R.drawable.ic_dialog_loading);
                                    updateDialog.show();
                                    send();//得到七牛token
                                } else {
                                    Toast.makeText(FabuActivity.this, "请选择你的餐厅位置", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(FabuActivity.this, "请选择你的餐厅位置", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(FabuActivity.this, "请输入人均价格", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(FabuActivity.this, "请输入此刻心情", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FabuActivity.this, "请选择照片或者视频", Toast.LENGTH_SHORT).show();
                }

            }
        });
        tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked place returns under LOCATION_CODE with its name, coordinates and
                // address parts.
                Intent intent = new Intent(FabuActivity.this, MoreAddressActivity.class);
                startActivityForResult(intent, LOCATION_CODE);
            }
        });
        /**
         * 点击预览图片、视频
         */
        if (adapter != null) {
            adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    if (selectList.size() > 0) {
                        // The position is used as an index into selectList, so the adapter's rows
                        // must follow the same order.
                        LocalMedia media = selectList.get(position);
                        String pictureType = media.getPictureType();
                        int mediaType = PictureMimeType.pictureToVideo(pictureType);
                        // 1 opens the image preview at that position, 2 plays the video by path,
                        // and any other type does nothing.
                        switch (mediaType) {
                            case 1:
                                // 预览图片
                                PictureSelector.create(FabuActivity.this).themeStyle(themeId).openExternalPreview(position, selectList);
                                break;
                            case 2:
                                // 预览视频
                                PictureSelector.create(FabuActivity.this).externalPictureVideo(media.getPath());
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // Both names end up pointing at one list after a non-empty result, so clearing
                // either one clears the other.
                selectList1 = PictureSelector.obtainMultipleResult(data);
                // An empty result, such as backing out of the picker, keeps the earlier selection
                // and display.
                if (selectList1.size() != 0) {
                    adapter.setList(selectList1);
                    adapter.notifyDataSetChanged();
                    selectList = selectList1;

                }

                break;
            case LOCATION_CODE:
                // A cancelled pick leaves the earlier restaurant fields and label unchanged; on
                // RESULT_OK, data is read without a null check.
                if (Activity.RESULT_OK == resultCode) {
                    Bundle extras = data.getExtras();
                    shopname = extras.getString("location_text");
                    lat = extras.getDouble("location_lat");
                    lng = extras.getDouble("location_lng");
                    province = extras.getString("province");
                    city_name = extras.getString("city_name");
                    area = extras.getString("area");
                    address = extras.getString("address");
                    uid = extras.getString("uid");
                    tv_location.setText(shopname);
                }
                break;
        }
    }

    private void Qiniu() {
        // Files larger than 1 MiB (1,048,576 bytes) are sent in 512 KiB chunks, so a 3 MiB file
        // goes up as 6 chunks. Connect timeout is 10 s and response timeout is 60 s.
        // qianping.upload names a stand-in upload host (host:port/path), reached over http; when
        // it is unset, uploads go to Qiniu's zone0 over https.
        String upload = System.getProperty("qianping.upload");
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .useHttps(upload == null)     // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .zone(upload == null ? FixedZone.zone0 : new FixedZone(new String[]{upload})).build();

        // One manager, built from this config, serves every upload the activity starts.
        uploadManager = new UploadManager(config);
    }

    /**
     * Requests an upload token with the user token from the "usertoken" extra as Authorization.
     * The base URL is the "qianping.api" system property, or the default given here. OkHttp calls
     * back on a background thread, so the result is passed to the handler instead of touching
     * views here.
     */
    private void send() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Authorization", getIntent().getStringExtra("usertoken"))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(System.getProperty("qianping.api", "https://api.example/") + "app/commentsApi/comments/shallowComment/uptoken")
                .build();
        Log.e("aaa", request.toString());
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
                handler.sendEmptyMessage(2);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx response with a body is forwarded as what 1; a network failure or an
                // error status becomes what 2.
                if (response.body() != null && response.isSuccessful()) {
                    Log.e("onSuccess", "请求成功");
                    String s = response.body().string();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = s;
                    handler.sendMessage(message);
                } else {
                    if (response.body() != null) {
                        // Closing the unread body releases the connection back to OkHttp's pool.
                        response.body().close();
                    }
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Posts the finished post as a form. String.valueOf turns a null field, such as an address the
     * picker did not return, into the text "null". The price is sent as a double's text, so "25"
     * is posted as "25.0".
     */
    private void update(String comment, String file, int fileType, double lat, double lng, String address, String province, String area, String city, double perCapita, String shopName, String uid) {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("comment", comment)
                .add("file", file)
                .add("fileType", String.valueOf(fileType))
                .add("lat", String.valueOf(lat))
                .add("lng", String.valueOf(lng))
                .add("address", String.valueOf(address))
                .add("province", String.valueOf(province))
                .add("area", String.valueOf(area))
                .add("city", String.valueOf(city))
                .add("perCapita", String.valueOf(perCapita))
                .add("shopName", String.valueOf(shopName))
                .add("uid", uid)
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", getIntent().getStringExtra("usertoken"))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(System.getProperty("qianping.api", "https://api.example/") + "app/commentsApi/comments/shallowComment/sendQp")
                .post(requestBody)
                .build();
        Log.e("FabuActivity", request.toString());
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", "请求失败");
                handler.sendEmptyMessage(2);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only on a 2xx response and parsed into a generic Map. Gson
                // reads JSON numbers in such a map as Double, so the test below passes only when
                // "code" is the string "100", not the number 100.
                Map<?, ?> reply = response.body() != null && response.isSuccessful() ? new Gson().fromJson(response.body().string(), Map.class) : null;
                if (reply != null && "100".equals(reply.get("code"))) {
                    Log.e("onSuccess", "连接成e功");
                    Intent intent = new Intent(action);
                    Intent intent1 = new Intent(action1);
                    // Sent through the application context, which outlives this activity.
                    getApplicationContext().sendBroadcast(intent);
                    getApplicationContext().sendBroadcast(intent1);
                    // Sent last, after both broadcasts, so the activity finishes only once they
                    // have gone out.
                    handler.sendEmptyMessage(3);
                } else {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        showDialog();
    }

    /**
     * "Keep" saves the draft and then finishes; "Don't keep" finishes without saving. Dismissing
     * the dialog in any other way leaves the screen as it was.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("草稿");
        builder.setMessage("将此次编辑保留？");
        builder.setPositiveButton("保留", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveCaogao();
                finish();
            }
        });
        builder.setNegativeButton("不保留", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Stores the draft under fixed preference keys, with "hava_cg" set to mark that one exists.
     * Media is saved as the Gson JSON of selectList. Coordinates are saved as text, for example
     * "0.0" when no place was chosen, and null strings become "null" through concatenation. The
     * location label is stored even when it still shows the placeholder.
     */
    public void saveCaogao() {
        SPUtils.put(getApplicationContext(), "hava_cg", true);
        String list = new Gson().toJson(selectList);
        SPUtils.put(getApplicationContext(), "file_list_fabu", list);
        SPUtils.put(getApplicationContext(), "comment_fabu", et_comment.getText().toString());
        SPUtils.put(getApplicationContext(), "lat_fabu", lat+"");
        SPUtils.put(getApplicationContext(), "lng_fabu", lng+"");
        SPUtils.put(getApplicationContext(), "location_text_fabu", tv_location.getText().toString());
        SPUtils.put(getApplicationContext(), "province_fabu", province+"");
        SPUtils.put(getApplicationContext(), "area_fabu", area+"");
        SPUtils.put(getApplicationContext(), "city_name_fabu", city_name+"");
        SPUtils.put(getApplicationContext(), "perCapita_fabu", et_renjun.getText().toString()+"");
        SPUtils.put(getApplicationContext(), "address_fabu", address+"");
        SPUtils.put(getApplicationContext(), "file_type_fabu", FileType);
        SPUtils.put(getApplicationContext(), "uid", uid + "");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because selectList is static, clearing it here keeps the next instance from starting
        // with this one's media.
        selectList1.clear();
        selectList.clear();
    }
}
