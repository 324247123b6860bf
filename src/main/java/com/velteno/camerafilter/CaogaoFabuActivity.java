/*
 * Lets the user finish and publish a draft post of up to four photos or one video, with a comment,
 * a per-person price and a picked location. On start it takes media from the intent or from the
 * draft stored through SPUtils, and it fills the fields from the same keys. Publishing goes
 * through a fixed chain: the publish click validates, send fetches an upload token, the handler
 * uploads each file with uploadManager, and update posts the form once every file is in. Network
 * callbacks report back through the main-thread handler with codes 1, 2 and 3. Leaving through
 * back or the back icon asks whether to keep the draft, then writes or removes the stored keys
 * before finishing.
 */
package com.velteno.camerafilter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CaogaoFabuActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private TextView tv_location,tv_fabu,tv_listener;
    private  int themeId;
    /**
     * Public and static, so it outlives this instance; initViews replaces it each time it chooses
     * an add listener, and onActivityResult hands it new picker results.
     */
    public static GridImageAdapter adapter;
    private ImageView fabuback;
    private ArrayList<String> mImageList = new ArrayList<>();
    private ArrayList<String> mTotalImageList = new ArrayList<>();
    public static final int REQUEST_CODE = 999;
    /**
     * Request code for MoreAddressActivity; only a RESULT_OK answer under this code changes the
     * location fields.
     */
    public static final int LOCATION_CODE = 888;
    private EditText et_comment,et_renjun;
    private String comment,renjun;
    /**
     * Set from the token response in the handler's what 1 branch and passed to every upload
     * started there.
     */
    private String Uptoken;
    /**
     * Stay 0 until a draft or a location result supplies them; update sends them as text, e.g.
     * 30.5 becomes "30.5".
     */
    private double lat = 0, lng = 0;
    /**
     * Decides whether the handler re-encodes files as WEBP before upload, and is sent to the
     * server as fileType.
     */
    private int FileType;//0是视频，1是图片
    private String address,province,area,city_name,shopname,uid;
    /**
     * Broadcast once the server accepts the post, just before the handler closes the screen.
     */
    public static final String action = "qp.boradcast.fabu";
    /**
     * Static list of the media to publish; draft loading and picker results replace it, and its
     * size is the number of uploads the handler waits for.
     */
    public static  List<LocalMedia> selectList = new ArrayList<>();
    public List<LocalMedia> selectList1 = new ArrayList<>();
    public static int isEdit = 0;
    private Bitmap bmp;
    private byte[] bytes;
    /**
     * Rebuilt for each token message and filled with the keys of finished uploads; publishing
     * starts when its size reaches selectList's size.
     */
    private List<String> updateFileList;
    /**
     * Built once by Qiniu in onCreate and reused for every file the handler uploads.
     */
    private UploadManager uploadManager;
    private int chooseMode;
    private ShowImageAdapter mShowImageAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Builds uploadManager before anything else, so it exists by the time a token arrives and
        // the handler calls put.
        Qiniu();
        setContentView(R.layout.fabu_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Set to 1 here and back to 0 in onDestroy, so the flag marks that this screen is alive.
        FilterCameraActivity.isCaogaoEdit = 1;
        // Reads any camera media and the stored draft, fills the fields, then wires the click
        // handlers through initEvents.
        initViews();

    }
    private void initViews(){
        mRecyclerView = (RecyclerView) findViewById(R.id.fabu_recy);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_fabu = (TextView) findViewById(R.id.tv_fabu);
        et_comment = (EditText) findViewById(R.id.fabu_content);
        et_renjun = (EditText) findViewById(R.id.et_renjun);
        // Starts as all media types; each add listener replaces it with only video or only images
        // before opening the picker.
        chooseMode = PictureMimeType.ofAll();
        themeId = R.style.picture_default_style;
        fabuback = (ImageView) findViewById(R.id.fabu_back);
        fabuback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();

            }
        });
        tv_listener = (TextView) findViewById(R.id.tv_listener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // iscamera marks media handed over from the camera; isphoto, which defaults to true, picks
        // the photo branch over the video branch.
        if (getIntent().getBooleanExtra("iscamera", false)) {
            if (getIntent().getBooleanExtra("isphoto", true)) {
                //照片回传
                String path = getIntent().getStringExtra("firstphoto");
                LocalMedia localM = new LocalMedia();
                localM.setPath(path);
                // Appended to the static list, so it joins any items still held from earlier use
                // of this screen.
                selectList.add(localM);
                // With onAddImageListener the add tile opens the multi-image picker; the video
                // branch below uses onAddVideoListener instead.
                adapter = new GridImageAdapter(CaogaoFabuActivity.this, onAddImageListener);
                adapter.setList(selectList);
                mRecyclerView.setAdapter(adapter);
                FileType = getIntent().getIntExtra("filetype",1);
            } else {
                //视频返回
                String path = getIntent().getStringExtra("firstphoto");
                MediaPlayer mediaPlayer = new MediaPlayer();
                LocalMedia localM = new LocalMedia();
                // Reads the clip length in milliseconds by preparing a player on the file; on
                // IOException the duration stays unset, but the path is still added.
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    localM.setDuration(mediaPlayer.getDuration());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                localM.setPath(path);
                localM.setPictureType("video/mp4");
                selectList.add(localM);
                adapter = new GridImageAdapter(this, onAddVideoListener);
                adapter.setList1(selectList);
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                FileType = getIntent().getIntExtra("filetype",1);
            }

        }
        //从草稿箱返回进行编辑
        String str = (String) SPUtils.get(this,"file_list_fabu","");
        Gson gson = new Gson();
        selectList = gson.fromJson(str,new TypeToken<List<LocalMedia>>(){}.getType());
        int fileType = (int) SPUtils.get(this,"file_type_fabu",1);
        // A stored type of 0 means the draft holds a video, so the add tile gets the video picker;
        // any other value gets the image picker.
        if (fileType == 0) {
            //有视频
            adapter = new GridImageAdapter(this,onAddVideoListener);
            adapter.setList(selectList);
            mRecyclerView.setAdapter(adapter);
            FileType = 0;
        } else {
            //有图片
            adapter = new GridImageAdapter(this,onAddImageListener);
            adapter.setList(selectList);
            mRecyclerView.setAdapter(adapter);
            FileType = 1;
        }
        // Only afterTextChanged acts: it shows the count out of 70, e.g. 12 characters show
        // "12/70", and warns when the length is exactly 70.
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String a = et_comment.getText().toString();
                tv_listener.setText(a.length()+"/70");
                if (a.length() == 70) {
                    Toast.makeText(CaogaoFabuActivity.this,"最多输入70字",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //给控件赋值
        et_comment.setText((String) SPUtils.get(getApplicationContext(),"comment_fabu",""));
        et_renjun.setText((String) SPUtils.get(getApplicationContext(),"perCapita_fabu",""));
        tv_location.setText((String) SPUtils.get(getApplicationContext(),"location_text_fabu",""));
        //给变量赋值
        comment = (String) SPUtils.get(getApplicationContext(),"comment_fabu","");
        renjun = (String) SPUtils.get(getApplicationContext(),"perCapita_fabu","");
        // This read runs after the ones above, so it sets the FileType that uploads use; its
        // default here is 0, while the read above defaults to 1.
        FileType = (int) SPUtils.get(getApplicationContext(),"file_type_fabu",0);
        // Coordinates are stored as text by saveCaogao, e.g. "30.5", and parsed back to doubles
        // here.
        lat = Double.valueOf((String) SPUtils.get(getApplicationContext(),"lat_fabu",""));
        lng = Double.valueOf((String) SPUtils.get(getApplicationContext(),"lng_fabu",""));
        address = (String) SPUtils.get(getApplicationContext(),"address_fabu","");
        province = (String) SPUtils.get(getApplicationContext(),"province_fabu","");
        area = (String) SPUtils.get(getApplicationContext(),"area_fabu","");
        city_name =(String) SPUtils.get(getApplicationContext(),"city_name_fabu","");
        // shopname shares the key of the location text, since saveCaogao stores shopname there and
        // the field shows it.
        shopname = (String) SPUtils.get(getApplicationContext(),"location_text_fabu","");
        uid = (String) SPUtils.get(getApplicationContext(),"uid","");
        
        // Runs after the adapter exists, because initEvents attaches the item click listener only
        // when adapter is not null.
        initEvents();
    }

    private  void initEvents(){
        tv_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: media, then comment, then a price with a digit, then
                // location. Only the first failing check shows a toast, and the placeholder
                // "请选择你的位置" counts as no location.
                if (selectList.size() == 0) {
                    Toast.makeText(CaogaoFabuActivity.this, "请选择照片或者视频", Toast.LENGTH_SHORT).show();
                } else if (et_comment.getText().toString().equals("")) {
                    Toast.makeText(CaogaoFabuActivity.this, "请输入此刻心情", Toast.LENGTH_SHORT).show();
                } else if (!et_renjun.getText().toString().matches(".*\\d.*")) {
                    Toast.makeText(CaogaoFabuActivity.this, "请输入人均价格", Toast.LENGTH_SHORT).show();
                } else if (tv_location.getText().toString().equals("请选择你的位置") || tv_location.getText().toString().equals("")){
                    Toast.makeText(CaogaoFabuActivity.this,"请选择你的位置",Toast.LENGTH_SHORT).show();
                } else {
                    // Snapshots the fields at the moment of publishing; uploads finish later and
                    // send these values, not later edits.
                    comment = et_comment.getText().toString();
                    renjun = et_renjun.getText().toString();
                    // The dialog is dismissed when the server answers the post, or when a step
                    // fails, in the handler below.
                    updateDialog = new UpdateDialog(CaogaoFabuActivity.this, "正在上传...", R.drawable.ic_dialog_loading);
                    updateDialog.show();
                    // Starts the chain: send gets the token, and the handler does the rest.
                    send();
                }
            }
        });
        tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address screen answers with LOCATION_CODE, and onActivityResult copies its
                // extras into the location fields.
                Intent intent = new Intent(CaogaoFabuActivity.this,MoreAddressActivity.class);
                startActivityForResult(intent,LOCATION_CODE);
            }
        });
        if (adapter != null) {
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {



                // position indexes selectList, which after a picker result is the same list
                // instance the adapter shows.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    // Case 1 opens the image preview at this position and case 2 plays the video;
                    // any other value does nothing.
                    int puch = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (puch) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(CaogaoFabuActivity.this).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(CaogaoFabuActivity.this).externalPictureVideo(media.getPath());
                            break;
                    }
                }
            }
        });
        }
    }
    private GridImageAdapter.onAddPicClickListener onAddVideoListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // The video picker allows exactly one clip of at most 15 seconds and no camera
            // shortcut. It shares request code PictureConfig.CHOOSE_REQUEST with the image picker.
            chooseMode = PictureMimeType.ofVideo();
            PictureSelector.create(CaogaoFabuActivity.this)
                    .openGallery(chooseMode)
                    .theme(themeId)
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.SINGLE)
                    .previewVideo(true)// 是否可预览视频
                    .enablePreviewAudio(true) // 是否可播放音频
                    .isCamera(false)// 是否显示拍照按钮
                    .selectionMedia(selectList)// 已选中的媒体
                    .isZoomAnim(true)// 图片列表点击缩放效果
                    .enableCrop(false)// 是否裁剪
                    .compress(false)
                    .videoMaxSecond(15)
                    .synOrAsy(true)//同步false或异步true 压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);

        }
    };
    private GridImageAdapter.onAddPicClickListener onAddImageListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Allows one to four images with multi-select and no camera tile, preselects the
            // current selectList, and loads thumbnails at 160 by 160.
            chooseMode = PictureMimeType.ofImage();
            PictureSelector.create(CaogaoFabuActivity.this)
                    .openGallery(chooseMode)
                    .theme(themeId)
                    .maxSelectNum(4)
                    .minSelectNum(1)
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)// 是否可预览图片
                    .selectionMedia(selectList)// 已选中的媒体
                    .isCamera(false)
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .synOrAsy(true)//同步false或异步true 压缩
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .forResult(PictureConfig.CHOOSE_REQUEST);

        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // CHOOSE_REQUEST handles results from both pickers. An empty result leaves the previous list
            // in place; otherwise selectList becomes the same list instance the adapter holds.
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                selectList1 = PictureSelector.obtainMultipleResult(data);
                if (selectList1.size() != 0) {
                    adapter.setList(selectList1);
                    adapter.notifyDataSetChanged();
                    selectList = selectList1;
                }
                break;
            case LOCATION_CODE:
                // A cancelled address screen leaves every location field unchanged.
                if (RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();

                    shopname = bundle.getString("location_text");
                    lat = bundle.getDouble("location_lat");
                    lng = bundle.getDouble("location_lng");
                    province = bundle.getString("province");
                    city_name = bundle.getString("city_name");
                    area = bundle.getString("area");
                    address = bundle.getString("address");
                    // uid comes with the location result, and update sends it along with the other
                    // location fields.
                    uid = bundle.getString("uid");
                    // The publish check reads this text, so a picked location clears the "no
                    // location" state.
                    tv_location.setText(shopname);
                    Log.e("lat+lng",lat + "|" + lng);
                }
                break;

        }
    }
    private void Qiniu() {
        // Chunks are 512 * 1024 = 524288 bytes. Only files above 1024 * 1024 = 1048576 bytes are
        // split, so a 3 MiB file goes up as 6 chunks. Timeouts are in seconds: 10 to connect and
        // 60 for a response.
        // qianping.upload names a stand-in upload host (host:port/path), reached over http; when
        // it is unset, uploads go to Qiniu's zone0 over https.
        String upload = System.getProperty("qianping.upload");
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时，单位秒
                .useHttps(upload == null)     // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时，单位秒
                .zone(upload == null ? FixedZone.zone0 : new FixedZone(new String[]{upload})) // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .build();
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = new UploadManager(config);
    }
    private void send(){
        // This first call fetches only the upload token. A failure or refusal sends what 2, which
        // closes the dialog and says so.
        String usertoken = getIntent().getStringExtra("usertoken");
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Authorization", getIntent().getStringExtra("usertoken"))
                .addHeader("X-Requested-With","XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(System.getProperty("qianping.api", "https://api.server.example/") + "shallowComment/uptoken")
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, so results reach the UI only
        // through handler messages.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure","请求失败");
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body()!= null && response.isSuccessful()) {
                    Log.d("onSuccess","请求成功");
                    // The body can be read only once, so it is read into a string before it is
                    // handed to the handler.
                    String resp = response.body().string();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = resp;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }
    /**
     * This handler is created during construction on the main thread, so handleMessage runs there.
     * what 1 carries the upload token; what 3 and 2 say whether the server took the post or not,
     * and 2 also comes when no upload token came or a file failed to upload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                // A success clears only the hava_cg flag; the other draft keys stay in storage.
                updateDialog.dismiss();
                SPUtils.put(CaogaoFabuActivity.this,"hava_cg",false);
                Toast.makeText(CaogaoFabuActivity.this,"发布成功",Toast.LENGTH_SHORT).show();
                finish();
            }
            // Closes the dialog but keeps the screen open with its fields, so the user can try
            // again.
            if (msg.what == 2) {
                updateDialog.dismiss();
                Toast.makeText(CaogaoFabuActivity.this,"发布失败请重试",Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 1) {
                String str_uptoken = (String) msg.obj;
                Gson gsons = new Gson();
                // The token is the result field of the response JSON.
                UptokenBean bean = gsons.fromJson(str_uptoken,UptokenBean.class);
                Uptoken = bean.getResult();
                updateFileList = new ArrayList<String>();
                // Starts one upload per file in a row, without waiting between them; each
                // completion adds its key to updateFileList.
                for (int x = 0;x < selectList.size();x++) {
                    // Only images (FileType 1) are re-encoded: each one is decoded and written as
                    // WEBP at quality 80 to a copy in the cache, which is uploaded, so the picked
                    // file stays as it was. Videos are uploaded as they are.
                    String path = selectList.get(x).getPath();
                    if (FileType == 1) {
                        //先压缩
                        Bitmap bmp=BitmapFactory.decodeFile(new File(selectList.get(x).getPath()).getAbsolutePath());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.WEBP, 80, baos);
                        // Cache files are named by index, e.g. the third image is fabu2.webp, so
                        // each publish writes over the files of the one before.
                        File file = new File(getCacheDir(), "fabu" + x + ".webp");
                        path = file.getPath();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            fos.write(baos.toByteArray());
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    //key 生成策略
                    //把图片按日期分组，再加uuid避免重复，如 yyyy-MM-dd/XXXXXXXXXXXXXXXX
                    Date date = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // The key is the device's local date, a slash and a random UUID, so two files
                    // with the same name still get different keys.
                    final String newFileName = simpleDateFormat.format(date)+"/"+ UUID.randomUUID();
                    final String s = Uptoken;
                    // The last argument passes no extra upload options; the handler below gets
                    // this file's key and result.
                    uploadManager.put(path, newFileName, s,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject res) {
                                    if (info.isOK()) {
                                        Log.i("qiniu", "Upload Success=====" + newFileName);
                                        //图片名字放在集合里面
                                        updateFileList.add(newFileName);
                                        // The post is submitted only when every file has uploaded;
                                        // a failed upload sends what 2 below instead.
                                        if (updateFileList.size() == selectList.size()) {
                                            //开始访问后台接口
                                            String filenames = new Gson().toJson(updateFileList);
                                            Log.e("FabuActivity",filenames);
                                            Log.e("lat+lng",lat + "|" + lng);
                                            //提交到服务器，服务器接受后关闭页面
                                            update(comment,filenames,FileType,lat,lng,address,province,area,city_name,Double.valueOf(renjun),shopname,uid);
                                        }
                                    } else {
                                        Log.e("qiniu", "Upload Fail");
                                        handler.sendEmptyMessage(2);
                                    }
                                    Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                                }
                            }, null);
                }
                // Logs right after the uploads are started, so the list usually holds few or no
                // keys yet.
                Log.e("FabuActivity",updateFileList.toString());
            }
        }
    };
    private void  update(String comment, String filenames, int fileType, double lat,double lng ,String address,
                        String province,String area,String city,double perCapita,
                        String shopname,String uid) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Values joined with "" become text, and a null field is sent as the word null; comment
        // and uid are added as they are.
        FormBody requestBody= new FormBody.Builder()
                .add("comment",comment)
                .add("file",filenames)
                .add("fileType",fileType + "")
                .add("lat",lat + "")
                .add("lng",lng + "")
                .add("address",address+"")
                .add("province",province + "")
                .add("area", area + "")
                .add("city",city + "")
                .add("perCapita",perCapita + "")
                .add("shopName",shopname + "")
                .add("uid",uid)
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", getIntent().getStringExtra("usertoken"))
                .addHeader("X-Requested-With","XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(System.getProperty("qianping.api", "https://api.server.example/") + "shallowComment/sendQp")
                .post(requestBody)
                .build();
        Log.e("FabuActivity",request.toString());
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure","请求失败");
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Gson reads JSON strings as String and JSON numbers as Double, so only a code
                // sent as the string "100" counts as accepted; a number 100 is read as 100.0 and
                // fails.
                Map<?, ?> reply = response.body()!= null && response.isSuccessful() ? new Gson().fromJson(response.body().string(), Map.class) : null;
                if (reply != null && "100".equals(reply.get("code"))) {
                    Log.d("onSuccess","连接成功");
                    // The broadcast goes out on the worker thread, before the handler shows the
                    // success message and finishes.
                    Intent intent = new Intent(action);
                    getApplicationContext().sendBroadcast(intent);
                    handler.sendEmptyMessage(3);
                } else {
                    if (response.body() != null) {
                        // Closes the unread body on the failure path; the success path has already
                        // read it through string().
                        response.body().close();
                    }
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back never finishes at once; the draft dialog decides, and both of its buttons finish.
        showDialog();
    }
    /**
     * Shared by the back key and the back icon; closing the dialog without a button leaves the
     * screen open.
     */
    public void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("草稿");
        builder.setMessage("将从此编辑保留？");
        builder.setPositiveButton("保留", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //保留
                saveCaogao();
                finish();
            }
        });
        builder.setNegativeButton("不保留", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //不保留
                removeCaogao();
                finish();
            }
        });
        builder.create().show();
    }
    //保留草稿
    public void saveCaogao(){
        //保存草稿信息
        SPUtils.put(getApplicationContext(),"hava_cg",true);
        // The draft is flagged by "hava_cg". It is set to true here and cleared by removeCaogao
        // and after a successful publish.
        // The keys are the ones that onCreate reads and FabuActivity.saveCaogao writes.
        SPUtils.put(getApplicationContext(),"file_list_fabu",selectList);
        // Stores the field text directly, not the comment snapshot, so unsent edits are kept too.
        SPUtils.put(getApplicationContext(),"comment_fabu",et_comment.getText().toString());
        // Coordinates are stored as text because onCreate parses them with Double.valueOf, e.g.
        // 30.5 is stored as "30.5".
        SPUtils.put(getApplicationContext(),"lat_fabu",""+lat);
        SPUtils.put(getApplicationContext(),"lng_fabu",""+lng);
        // Stored under the location text key, which onCreate reads into both tv_location and
        // shopname.
        SPUtils.put(getApplicationContext(),"location_text_fabu",shopname);
        SPUtils.put(getApplicationContext(),"province_fabu",province);
        SPUtils.put(getApplicationContext(),"area_fabu",area);
        SPUtils.put(getApplicationContext(),"city_name_fabu",city_name);
        SPUtils.put(getApplicationContext(),"perCapita_fabu",et_renjun.getText().toString());
        SPUtils.put(getApplicationContext(),"address_fabu",address);
        // The uid key has no _fabu suffix, and removeCaogao deletes it under the same name.
        SPUtils.put(getApplicationContext(),"uid",uid);
    }
    //不保留草稿
    public void removeCaogao(){
        //删除草稿箱
        SPUtils.put(getApplicationContext(),"hava_cg",false);
        // file_type_fabu is neither written by saveCaogao nor removed here, so its stored value
        // stays as it was.
        SPUtils.remove(getApplicationContext(),"file_list_fabu");
        SPUtils.remove(getApplicationContext(),"comment_fabu");
        SPUtils.remove(getApplicationContext(),"lat_fabu");
        SPUtils.remove(getApplicationContext(),"lng_fabu");
        SPUtils.remove(getApplicationContext(),"location_text_fabu");
        SPUtils.remove(getApplicationContext(),"province_fabu");
        SPUtils.remove(getApplicationContext(),"area_fabu");
        SPUtils.remove(getApplicationContext(),"city_name_fabu");
        SPUtils.remove(getApplicationContext(),"perCapita_fabu");
        SPUtils.remove(getApplicationContext(),"address_fabu");
        SPUtils.remove(getApplicationContext(),"uid");
    }
    /**
     * Created in the publish click handler and dismissed by the handler on codes 2 and 3.
     */
    private UpdateDialog updateDialog;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onCreate once this screen is destroyed.
        FilterCameraActivity.isCaogaoEdit = 0;
    }
}
