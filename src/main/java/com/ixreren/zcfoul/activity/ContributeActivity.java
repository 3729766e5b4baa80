/*
 * Lets the signed-in user write a contribution with a title, a body and an optional picture, keep
 * it as a local SQLite draft, and submit it to the server. onCreate reads the launch mode from the
 * intent: a fresh piece, re-editing a server article fetched by article_id, or resuming the saved
 * draft, which initView loads into the fields. A Timer posts a tick every second to handler, and
 * handler saves the draft each time countdown runs out. A picture comes from the gallery or the
 * camera, goes through the system cropper, and ends in onActivityResult, which fills buffer and
 * time_key. submitData then sends the piece either directly through addContribution, or through
 * getQiNiuToken, then uploadImage, then addContribution, in that order.
 */
package com.ixreren.zcfoul.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.db.DBHelper;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.ArticleContent;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.QiNiuInfo;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.model.UserInfo;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.FileUtil;
import com.ixreren.zcfoul.utils.KeyBoardUtils;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.ScreenUtils;
import com.ixreren.zcfoul.utils.SystemUtils;
import com.ixreren.zcfoul.utils.ToastUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar, the picture area and the picker buttons, and as a
 * touch listener only so that the body field can scroll inside its scrolling parent.
 */
public class ContributeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Bound only inside the rejection-reason dialog built by createMyAlertDialog(); it stays null
     * until that dialog exists, so reason_for_rejection must be called after it.
     */
    private TextView refuse_reason_tv;
    private TextView cancleTextView, sureTextView;
    /**
     * Shared by both createMyAlertDialog overloads; each call replaces it with the newest dialog,
     * and the button listeners dismiss whichever one it holds at that moment.
     */
    private AlertDialog alertDialog;
    private View exitView, exitView1;
    private ImageView uploadImageView;
    private EditText titleEditText;
    //0初始进入，1再编辑，2读取草稿箱
    private int tag = 0, login_tag = 0;
    private Context context;
    private EditText contentEditText;
    private TextView submiteTextView, numTextView;
    private ImageView closeKeyboardImageView;
    /**
     * Text last read from the fields. submitData refreshes both before sending, and uploadImage's
     * callback reads them again later, so they must still hold the submitted text when the upload
     * finishes.
     */
    private String contentString = "", titleString = "";
    /**
     * Request codes for startActivityForResult; onActivityResult branches on these three.
     */
    private final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private final int PHOTO_REQUEST_CUT = 3;// 修剪
    /**
     * Also used as the permission request code in applyCameraPermission, so
     * onRequestPermissionsResult meets it as its own branch.
     */
    private final int HEIGH_CAMERA = 4;
    /**
     * Capture file in the external storage root that startCamera asks the camera to write and that
     * onActivityResult reads back when cameraTag is 0.
     */
    private final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * tempFile is set in onActivityResult for the startCamera route; file is the timestamped
     * capture target made by useCamera.
     */
    private File tempFile, file;
    /**
     * The picture-source sheet from showHeadDialog; openAlbum, startCamera, useCamera and the
     * close button dismiss it.
     */
    private Dialog dialog;
    private Bitmap bitmap;
    private ImageView pic;
    //图库图片保存位置
    private Uri imageUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/location.jpg"),
            uritempFile, uri = null;
    private RelativeLayout uploadeRL, countNumRL;
    /**
     * 0 when the camera was opened through startCamera (file URI to PHOTO_FILE_NAME), 1 through
     * useCamera (FileProvider uri). onActivityResult and crop choose the image location by it.
     */
    private int cameraTag = 0;
    private TextView saveTime;
    private DBHelper dbHelper;
    /**
     * Picture bytes: the PNG produced after cropping, or the blob loaded from a draft. save_draft
     * stores it and getQiNiuToken uploads it.
     */
    private byte[] buffer;
    /**
     * time_key is either a 20-digit key made after cropping, used as the upload name, or a URL
     * when the picture came from the server; every "http" test below tells the two apart.
     * article_id is null or empty unless re-editing. result keeps the last upload token.
     */
    private String time_key = "", article_id = "", result = "";
    private UploadManager uploadManager;
    /**
     * One client from Utils serves every request in this screen.
     */
    private AsyncHttpClient client = Utils.getClient();
    /**
     * canClicable1 means the title has text; canClicable2 means the body is longer than
     * CONTRIBUTION_NUM. Submit needs both, while either one makes leaving ask for confirmation.
     * is_pic marks a picture to send that came from cropping or a draft.
     */
    private boolean canClicable1 = false, canClicable2 = false, is_pic = false;
    private TextView instructionTextView, line;
    private TextView refuseReasonTextView;

    /**
     * Recreated by restartTime and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Ticks left before the next automatic save; handler decrements it once per tick.
     */
    private int countdown = MyData.DRAFT_SAVE_TIME;
    /**
     * Ticks arrive once a second from the Timer thread and are handled here on the main thread, so
     * touching the views is allowed. Saving happens on the tick that finds countdown already at 0. If
     * DRAFT_SAVE_TIME were 30, the first save lands about 31 s after restartTime. The trailing countdown--
     * then leaves 29, so later saves come every 30 s.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdown == 0) {
                save_draft();
                restartTime();
            }
            countdown--;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Local draft table; every query, delete and insert here is keyed by the user_id held in
        // shared preferences "user_info".
        dbHelper = new DBHelper(this);
        context = this;

        //0初始状态进入  1再编辑
        tag = getIntent().getIntExtra("tag", 0);
        // Null when the extra is absent, which is why the re-edit branch tests both null and
        // empty.
        article_id = getIntent().getStringExtra("article_id");
        // When 1, every leave path also sends EventBus event 1012 before saving and finishing.
        login_tag = getIntent().getIntExtra("login_tag", 0);

        // After this call the views used below, refuseReasonTextView and saveTime, must already be
        // bound; tag is read above it because initView loads the draft only when tag is 2.
        setContentView(R.layout.activity_contribute);
        // Re-edit mode fetches the article and opens the rejection dialog at once.
        // createMyAlertDialog() comes before reason_for_rejection so refuse_reason_tv exists by
        // the time the reply arrives.
        if (tag == 1 && article_id != null && !article_id.equals("")) {
            //再编辑
            getArticleContent(article_id);
            refuseReasonTextView.setVisibility(View.VISIBLE);
            createMyAlertDialog();
            reason_for_rejection();
            saveTime.setVisibility(View.INVISIBLE);
        } else if (tag == 2) {
            // In draft mode the same TextView becomes a save button, grey until text exists.
            refuseReasonTextView.setVisibility(View.VISIBLE);
            refuseReasonTextView.setText("保存");
            refuseReasonTextView.setTextColor(Color.parseColor("#999999"));
            saveTime.setVisibility(View.VISIBLE);
        } else {
            // A fresh piece has no rejection reason and no save button.
            refuseReasonTextView.setVisibility(View.INVISIBLE);
        }
        // Sets the submit button from flags that queryData may already have set while loading a
        // draft.
        judgeClicable();
        //开始倒计时
        restartTime();
    }

    /**
     * 重新开始倒计时
     */
    private void restartTime() {
        //先停止之前的
        if (timer != null) {
            // A cancelled Timer can't be scheduled again, so the old one is stopped and a new one
            // built; this also keeps two timers from ticking at once.
            timer.cancel();
        }
        timer = new Timer();
        countdown = MyData.DRAFT_SAVE_TIME;
        // First run after 1000 ms, then every 1000 ms. The task only posts an empty message,
        // leaving all view work to handler on the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    /**
     * 查询草稿箱数据
     */
    private void queryData() {
        // Draft rows for the current user id.
        Cursor c = dbHelper.query(Utils.getSPString(context, "user_info", "user_id"));
        // Each row is applied in turn, so if several rows come back, the values of the last one
        // remain on screen.
        while (c.moveToNext()) {
            String title = c.getString(c.getColumnIndex("title"));
            String content = c.getString(c.getColumnIndex("content"));
            // content2 holds the save-time label written by save_draft; content3 holds a picture
            // URL, and the time_key column holds a local key.
            String time = c.getString(c.getColumnIndex("content2"));
            time_key = c.getString(c.getColumnIndex("content3"));
            if (time_key == null) {
                time_key = c.getString(c.getColumnIndex("time_key"));
            }
            if (title != null) {
                titleEditText.setText(title);
                // Same rule as the title TextWatcher. The watchers are attached only after this
                // runs, so the flags are set here by hand.
                if (title.length() > 0) {
                    canClicable1 = true;
                } else {
                    canClicable1 = false;
                }
            }
            if (content != null) {
                contentEditText.setText(content);
                numTextView.setText("" + content.length());
                // Strictly greater: if CONTRIBUTION_NUM were 100, a 100-character body keeps
                // submit disabled and 101 characters enable it.
                if (content.length() > MyData.CONTRIBUTION_NUM) {
                    canClicable2 = true;
                } else {
                    canClicable2 = false;
                }
            }
            if (time != null) {
                saveTime.setText(time);
            }
            // The save button stays off only when the row has neither title nor body.
            if (title == null && content == null) {
                refuseReasonTextView.setClickable(false);
                refuseReasonTextView.setTextColor(Color.parseColor("#999999"));
            } else {
                refuseReasonTextView.setClickable(true);
                refuseReasonTextView.setTextColor(Color.parseColor("#2d2d2d"));
            }

            // May be null or empty when the draft had no local picture.
            buffer = c.getBlob(c.getColumnIndex("image"));
            // A URL picture is loaded by Glide and not decoded from the blob; Glide is called only
            // from the main thread.
            if (time_key != null && time_key.contains("http")) {
                is_pic = true;
                if (Util.isOnMainThread()) {
                    uploadImageView.setVisibility(View.VISIBLE);
                    uploadeRL.setVisibility(View.GONE);
                    Glide.with(context).load(time_key).into(uploadImageView);
                }
            } else {
                //用本地图片显示
                if (buffer != null && buffer.length != 0) {
                    // A local picture counts as one to send, so submitData uploads the blob under
                    // the stored key.
                    is_pic = true;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    //上传图片UI
                    showCreditCardInfo(bitmap);
                }
            }
        }
    }

    /**
     * 删除草稿箱sqlite数据
     */
    private void deleteSQLite() {
        // Issues a delete for the user id once for every row found; with no rows, nothing is
        // deleted.
        Cursor c = dbHelper.query(Utils.getSPString(context, "user_info", "user_id"));
        while (c.moveToNext()) {
            dbHelper.delete(Utils.getSPString(context, "user_info", "user_id"));
        }
    }

    /**
     * 保存草稿箱数据
     */
    private void save_draft() {
        // Runs from the timer, the save button and every leave path, so it must be cheap and must
        // not fail on empty fields.
        String title = titleEditText.getText().toString();
        String content = contentEditText.getText().toString();

        boolean b1 = false, b2 = false;
        ContentValues values = new ContentValues();
        // A draft is written only when the title or the body has text; a picture alone sets
        // neither b1 nor b2 and is not saved.
        if (!title.equals("") && title != null) {
            values.put("title", title);
            b1 = true;
        }
        if (buffer != null && buffer.length != 0) {
            // The blob is stored only when present, so a draft without a picture loads with buffer
            // null.
            values.put("image", buffer);
        }
        if (!content.equals("") && content != null) {
            values.put("content", content);
            b2 = true;
        }
        if (b1 || b2) {
            // The column chosen mirrors queryData: URLs go to content3 and local keys to time_key,
            // so a reload knows whether to show the picture by URL or from the blob.
            if (time_key != null) {
                if (time_key.contains("http")) {
                    values.put("content3", time_key);
                } else {
                    values.put("time_key", time_key);
                }
            }
            String time = getCurrentTime();
            values.put("content2", time);
            // Old rows for the user are removed before the insert, so the table holds one draft
            // per user.
            deleteSQLite();
            values.put("user_id", Utils.getSPString(context, "user_info", "user_id"));
            dbHelper.insert(values);
            // This also runs on each timer save, so the toast repeats every cycle while either
            // field has text.
            ToastUtils.showToastShort(context, "草稿已保存至草稿箱");
            saveTime.setText(time);
        }
    }

    private String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Numbers are not zero-padded: hour 9 and minute 5 give "9时5分". Year and seconds are not
        // part of the label.
        return month + "月" + day + "日" + hour + "时" + minute + "分";
    }

    @Override
    public void initView() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        line = (TextView) findViewById(R.id.divider_line_tv);

        saveTime = (TextView) findViewById(R.id.save_time_tv);
        refuseReasonTextView = (TextView) findViewById(R.id.refuse_reason_tv);
        // Starts disabled; onCreate, queryData or judgeClicable2 turn it on.
        refuseReasonTextView.setClickable(false);
        submiteTextView = (TextView) findViewById(R.id.submit_tv);
        submiteTextView.setOnClickListener(this);
        uploadImageView = (ImageView) findViewById(R.id.upload_iv);
        uploadImageView.setOnClickListener(this);
        closeKeyboardImageView = (ImageView) findViewById(R.id.close_keyboard_iv);
        closeKeyboardImageView.setOnClickListener(this);
        numTextView = (TextView) findViewById(R.id.num_tv);

        titleEditText = (EditText) findViewById(R.id.title_edt);
        contentEditText = (EditText) findViewById(R.id.content_edt);

        uploadeRL = (RelativeLayout) findViewById(R.id.upload_pic_rl);
        uploadeRL.setOnClickListener(this);
        pic = (ImageView) findViewById(R.id.pic_iv);

        countNumRL = (RelativeLayout) findViewById(R.id.count_num_rl);

        instructionTextView = (TextView) findViewById(R.id.instruction_tv);

        //过滤emoji
        Utils.refuseEmo("20", titleEditText);
        Utils.refuseEmo("10000", contentEditText);

        // The draft is loaded after the views above are bound and before the TextWatchers below
        // are attached, so filling the fields does not fire the watchers.
        if (tag == 2) {//查询出数据库数据
            queryData();
        }
        // onTouch acts only for content_edt.
        contentEditText.setOnTouchListener(this);
        // Title focus hides the counter and divider; content focus shows them again.
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //标题输入框获取焦点，隐藏横线和字数
                    countNumRL.setVisibility(View.INVISIBLE);
                    line.setVisibility(View.INVISIBLE);
                } else {
                    countNumRL.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                }
            }
        });

        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //内容输入框获取焦点，显示横线和字数
                    countNumRL.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                }
            }
        });

        // One view with two jobs, chosen by the field tag: in re-edit mode it reopens the
        // rejection dialog, otherwise it saves the draft.
        refuseReasonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tag == 1) {
                    //拒稿原因
                    createMyAlertDialog();
                    reason_for_rejection();
                } else {
                    // 保存草稿箱
                    save_draft();
                }
            }
        });

        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-reads the field and re-runs judgeClicable, so the submit button
                // tracks the text.
                titleString = titleEditText.getText().toString();
                if (titleString.length() > 0) {
                    canClicable1 = true;
                } else {
                    canClicable1 = false;
                }
                judgeClicable();
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                contentString = contentEditText.getText().toString();
                // Same strictly-greater rule as queryData.
                if (contentString.length() > MyData.CONTRIBUTION_NUM) {
                    canClicable2 = true;
                } else {
                    canClicable2 = false;
                }
                judgeClicable();

                // The counter shows the String length of the body.
                numTextView.setText("" + contentString.length());
            }
        });

        // Data above putThreshhold (512 KiB) goes up in 256 KiB chunks, for example a 600 KiB PNG
        // as 256 + 256 + 88 KiB; smaller data goes in one request. With a null recorder, no record
        // of sent chunks is kept.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(512 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .responseTimeout(60)          // 服务器响应超时
                .recorder(null)  // recorder分片上传时，已上传片记录器
                .zone(Utils.qiniuZone())  // 上传地址取自设置 zcfoul.qiniu_host
                .build();
        // Built once per screen; uploadImage uses it.
        uploadManager = new UploadManager(config);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.content_edt) {
            // The field claims the gesture only when its text can scroll; otherwise the parent
            // scrolls as usual.
            if (canVerticalScroll(contentEditText)) {
                //垂直方向上可以滚动
                //请求父容器不拦截触屏事件
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // On finger lift the claim is dropped, so the parent can intercept the next
                // gesture again.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        // Returning false leaves the EditText's own touch handling, such as cursor placement and
        // scrolling, in place.
        return false;
    }

    /**
     * 验证控件上下还可不可以滚动，如果可以，true
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Example: with 900 px of text, a 600 px field and no padding, the difference is 300;
        // equal heights give 0 and no scrolling.
        if (scrollDifference == 0) {
            return false;
        }

        // With a difference of 300, scrollY 0 gives 0 < 299, which is true, and any scrollY above
        // 0 is true. Text shorter than the field, for example a difference of -200 at scrollY 0,
        // fails both tests and returns false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    /**
     * 投稿按钮
     */
    private void judgeClicable() {
        // Submit is enabled only with a title and a body over the length limit; the colour shows
        // the state.
        if (canClicable1 && canClicable2) {
            submiteTextView.setClickable(true);
            submiteTextView.setTextColor(Color.parseColor("#e02d28"));
        } else {
            submiteTextView.setClickable(false);
            submiteTextView.setTextColor(Color.parseColor("#999999"));
        }
        // In draft mode the save button follows the fields too.
        if (tag == 2) {
            judgeClicable2();
        }
    }

    private void judgeClicable2() {
        // Looser than the submit rule: any text in either field enables saving.
        if (titleEditText.getText().toString().length() > 0 || contentEditText.getText().toString().length() > 0) {
            refuseReasonTextView.setClickable(true);
            refuseReasonTextView.setTextColor(Color.parseColor("#2d2d2d"));
        } else {
            refuseReasonTextView.setClickable(false);
            refuseReasonTextView.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * 再编辑时拉取投稿内容
     */
    private void getArticleContent(String id) {
        // The loading view is hidden in onFinish, which runs after success and failure alike.
        showLoadingView(context);
        // GET built from the public parameters plus article_id.
        String url = HTTPURL.contribute_content + Utils.getPublicParameter(context) + "&article_id=" + id;
        TLog("888", "再编辑--投稿内容---HTTPURL==" + url);

        client.get(url,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Only a toast here; onFinish still hides the loading view.
                        Toast.makeText(context, "拉取数据失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // A reply that comes after the screen closed reaches no view.
                        if (isDestroyed()) return;
                        ArticleContent ac = JSON.parseObject(responseString, ArticleContent.class);
                        // Status 0 fills the screen; 3 shows the offline dialog with the last
                        // login data; 6 logs out, opens LoginActivity and closes this screen; any
                        // other status shows the server message.
                        if (ac.getStatus() == 0) {
                            titleString = ac.getData().getTitle();
                            contentString = ac.getData().getContent();
                            time_key = ac.getData().getPicture_url();

                            // setText here runs the TextWatchers attached in initView, so the
                            // flags, the counter and the submit button follow the loaded text.
                            titleEditText.setText(titleString);
                            contentEditText.setText(contentString);
                            // A server picture is shown by URL while is_pic stays false, so
                            // submitData later sends only the last path segment of this URL.
                            if (time_key != null && !time_key.equals("")) {
                                showCreditCardInfo(time_key);
                            }
                        } else if (ac.getStatus() == 3) {
                            showOfflineDialog(context, ac.getLast_login_time(), ac.getDevice_name());
                        } else if (ac.getStatus() == 6) {
                            toastLong("账户被封停，无法使用，请联系客服。");
                            Utils.exitLogin(context);
                            startActivity(new Intent(ContributeActivity.this, LoginActivity.class));
                            finish();
                        } else {
                            Toast.makeText(context, ac.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Same guard as onSuccess, so hide() is not called on a closed screen.
                        if (isDestroyed()) return;
                        hide();
                    }
                });
    }

    /**
     * 单篇发表和再编辑投稿
     */
    private void submitData() {
        titleString = titleEditText.getText().toString();
        contentString = contentEditText.getText().toString();

        // Both texts pass through Utils.refusePercent before they are sent; the fields themselves
        // keep the typed text.
        titleString = Utils.refusePercent(titleString);
        contentString = Utils.refusePercent(contentString);

        // The loading view stays up through every step of the chain and is hidden by
        // addContribution's onFinish or by a failure handler.
        showLoadingView(this, "提交中...");
        TLog("888", "tag===" + tag);
        TLog("888", "is_pic===" + is_pic);
        // With a picture, submission runs in three steps: fetch a Qiniu token, upload buffer under
        // time_key, then addContribution. Without one, addContribution is called directly. In
        // draft mode no article_id is sent, and a draft picture that is still a URL (saved while
        // re-editing) is sent by its last path segment, as re-editing does, without an upload.
        if (tag == 2) {//批量发表
            if (is_pic && time_key != null && time_key.contains("http")) {
                // Example: a time_key of "x/y/abc.png" sends "abc.png" as picture_url.
                addContribution("", titleString, time_key.substring(time_key.lastIndexOf("/") + 1), contentString);
            } else if (is_pic) {//有图片
                // A local draft picture must be uploaded first under its stored key.
                getQiNiuToken();
            } else {
                addContribution("", titleString, "", contentString);
            }
        } else {
            //单篇发表和再编辑投稿
            if (is_pic) {//有图片
                getQiNiuToken();
            } else {//没图片
                // No new picture, but a server URL from getArticleContent: the URL is split on "/"
                // and time_key is overwritten with the last part, so "x/y/abc.png" becomes
                // "abc.png".
                if (time_key != null && !time_key.equals("")) {
                    //再编辑
                    //编辑投稿的图片只需要把key传给后台
                    String[] s = time_key.split("/");
                    time_key = s[s.length - 1];
                    TLog("888", "time_key==4444444==" + time_key);
                    //有图
                    addContribution(article_id, titleString, time_key, contentString);
                } else {
                    //无图
                    addContribution(article_id, titleString, "", contentString);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reachable only while the button is clickable, that is, with both flags set; a
            // confirmation dialog comes before submitData.
            case R.id.submit_tv:
                //创建自定义对话框
                createMyAlertDialog(context, 2);
                break;
            case R.id.back_iv:
                // The flags decide, not the raw text: with an empty title and a body under the
                // limit, no dialog appears, yet save_draft below still stores that body.
                if (canClicable1 || canClicable2) {//有输入内容时弹出确认框
                    createMyAlertDialog(context, 1);
                } else {
                    if (login_tag == 1) {
                        //发送指令
                        EventBusUtils.sendEvent(new EventBusEvent<>(1012));
                        //创建草稿箱
                        save_draft();
                        finish();
                    } else {
                        //创建草稿箱
                        save_draft();
                        finish();
                    }
                }
                break;
            case R.id.upload_iv:
                showHeadDialog();
                break;
            case R.id.upload_pic_rl:
                showHeadDialog();
                break;
            case R.id.close_keyboard_iv:
                KeyBoardUtils.closeKeybord(titleEditText, context);
                KeyBoardUtils.closeKeybord(contentEditText, context);
                break;
            // Gallery route: storage permission first, then openAlbum.
            case R.id.bt_photo:
                //相册
                requestWritePermission();
                break;
            case R.id.bt_camera:
                //拍照
                if (Build.VERSION.SDK_INT >= 23) {
                    //判断权限
                    applyCameraPermission();
                    // Set after the call because the captured image arrives later through
                    // onActivityResult, which reads this value.
                    cameraTag = 1;
                } else {
                    requestPermission(context, Manifest.permission.CAMERA);
                    cameraTag = 0;
                }
                TLog("888", "cameraTag==" + cameraTag);
                break;
            // Only closes the picker sheet.
            case R.id.bt_close:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 1 and 1001 go on to startCamera without reading grantResults; on devices where
        // SystemUtils.isRedmi is true, code 1 first asks for storage through
        // Utils.verifyStoragePermissions instead.
        if (requestCode == 1) {
            //6.0 适配 红米手机政策
            if (SystemUtils.isRedmi(Utils.getSPString(this, "phone_info", "phone_name"))) {
                Utils.verifyStoragePermissions(this);
            } else {
                startCamera();
            }
        } else if (requestCode == 1001) {
            startCamera();
        } else if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意授权
                startCamera();
            } else {
                //用户不同意
                Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == HEIGH_CAMERA) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //用户不同意
                Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_SHORT).show();
            } else if (SystemUtils.isRedmi(Utils.getSPString(this, "phone_info", "phone_name"))) {
                //6.0 适配政策
                Utils.verifyStoragePermissions(this);
            } else {
                //申请读写权限
                requestPermission();
            }
        } else if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意使用write
                useCamera();
            } else {
                //用户不同意
                Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意使用write
                openAlbum();
            } else {
                //用户不同意
                Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断读写权限，有权限则拍照
     */
    private void requestPermission() {
        // Used on the useCamera route; storage is checked because useCamera writes the capture
        // under external storage.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 申请授权。
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
        } else {
            useCamera();
        }
    }

    /**
     * 判断读写权限，有权限则打开相册
     */
    private void requestWritePermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 申请授权。
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
        } else {
            openAlbum();
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        // The picker sheet is closed once the next activity has been started.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 开启相机
     */
    public void startCamera() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (FileUtil.hasSDCard()) {
            // Without a card no EXTRA_OUTPUT is set, and onActivityResult then reports the missing
            // card instead of reading the file.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
        }
        startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAMERA);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 拍照
     */
    private void useCamera() {
        //跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //创建用于保存图片的文件
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");
        // Creates external/test if needed; the millisecond name gives each capture its own file.
        file.getParentFile().mkdirs();
        //通过FileProvider将File转化为Uri
        uri = FileProvider.getUriForFile(this, "com.ixreren.zcfoul.fileprovider", file);
        //启动相机程序
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The camera writes into the FileProvider uri, and the read grant is added for it. The uri
        // stays in the field for onActivityResult and crop.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 应用相机权限,6.0 适配
     */
    public void applyCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        //检测是否有拍照权限
        int check = ContextCompat.checkSelfPermission(this, permissions[0]);
        //有权限
        if (check == PackageManager.PERMISSION_GRANTED) {
            useCamera();
        } else {
            //没有权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //判断系统版本
                // Activity.requestPermissions exists only from M, hence the version check; the
                // answer comes back under HEIGH_CAMERA.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, HEIGH_CAMERA);
            }
        }
    }

    /**
     * 6.0 权限适配 相机权限
     *
     * @param c
     * @param permission
     */
    private void requestPermission(Context c, String permission) {
        // Request code 11 on denial; with permission already held, the camera starts at once.
        if (ContextCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
            // 申请授权。
            ActivityCompat.requestPermissions((Activity) c, new String[]{permission}, 11);
        } else {
            // 有权限了
            startCamera();
        }
    }

    /**
     * 发表投稿接口
     *
     * @param id            article_id
     * @param title         title
     * @param pictureUrl    picture_url
     * @param content       content
     */
    private void addContribution(String id, String title, String pictureUrl, String content) {
        // One POST endpoint for new and re-edited pieces; an empty article_id is sent for new ones
        // and for drafts.
        String url = HTTPURL.change_contribute;
        TLog("888", "---添加投稿--post-HTTPURL==" + url);
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getSPString(context, "user_info", "user_id"));
        // The uuid comes from the "imei" entry in the phone_info preferences.
        params.put("uuid", Utils.getSPString(context, "phone_info", "imei"));
        params.put("token", Utils.getSPString(context, "user_info", "token"));
        params.put("version", Utils.getVersionCode(context));
        params.put("platform", "1");
        params.put("openid", "");

        // Empty for a new piece; the re-edited article's id otherwise.
        params.put("article_id", id);
        params.put("title", title);
        params.put("content", content);
        params.put("picture_url", pictureUrl);

        client.post(url, params,
            new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    toastShort("提交失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    RegisterInfo info = JSON.parseObject(responseString, RegisterInfo.class);
                    // Status 0 removes the local draft, since the piece is now on the server;
                    // result code 602 is set only in draft mode, then the screen closes.
                    if (info.getStatus() == 0) {
                        toastShort("提交成功");
                        deleteSQLite();
                        if (tag == 2) {
                            setResult(602);
                        }
                        finish();
                    } else if (info.getStatus() == 3) {
                        showOfflineDialog(ContributeActivity.this, info.getLast_login_time(), info.getDevice_name());
                    } else if (info.getStatus() == 6) {
                        toastLong("账户被封停，无法使用，请联系客服。");
                        Utils.exitLogin(context);
                        startActivity(new Intent(ContributeActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        toastShort(info.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Ends the loading view shown in submitData, after both success and failure.
                    hide();
                }
            });
    }

    private void upLoad_img(String key) {
        String url = HTTPURL.upload_img + Utils.getPublicParameter(context) + "&type=2&contribute_url=" + key;
        TLog("888", "图片上传---HTTPURL==" + url);
        client.post(url,
            new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    RegisterInfo info = JSON.parseObject(responseString, RegisterInfo.class);
                    if (info.getStatus() == 0) {
                        toastShort("提交成功");
                    } else if (info.getStatus() == 3) {
                        showOfflineDialog(ContributeActivity.this, info.getLast_login_time(), info.getDevice_name());
                    } else if (info.getStatus() == 6) {
                        toastLong("账户被封停，无法使用，请联系客服。");
                        Utils.exitLogin(context);
                        startActivity(new Intent(ContributeActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        toastShort(info.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
    }

    private void uploadImage(byte[] data, String key, String token) {
        // Sends the bytes under the given key with the server's token; the last null means no
        // upload options.
        uploadManager.put(data, key, token,
            new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    if (info.isOK()) {
                        String s = "";
                        try {
                            // A missing "key" leaves s as "", not null, so the call below still
                            // runs.
                            s = res.getString("key");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (s != null) {
                            // The key passed on is the callback's key argument, the name that was
                            // requested.
                            if (article_id != "" && article_id != null) {
                                addContribution(article_id, titleString, key, contentString);
                            } else {
                                addContribution("", titleString, key, contentString);
                            }

                        }
                    } else {
                        // No addContribution follows a failed upload, so the loading view ends
                        // here.
                        hide();
                        Toast.makeText(ContributeActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    }
                    TLog("888", key + ",--- " + info + ",---" + res);
                }
            }, null);
    }

    private void getQiNiuToken() {
        String url = HTTPURL.qiniu_token + Utils.getPublicParameter(context);
        TLog("888", "获取七牛token--HTTPURL===" + url);
        client.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure to get a token ends the whole submit chain here.
                hide();
                toastShort("提交失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // fastjson maps the reply into QiNiuInfo.
                QiNiuInfo qiNiuInfo = JSON.parseObject(responseString, QiNiuInfo.class);
                if (qiNiuInfo.getStatus() == 0) {
                    result = qiNiuInfo.getData().getQiniu_token();
                    if (result != null) {
                        // Uploads buffer under time_key, so time_key must be the local key from
                        // cropping or from the draft, never a URL.
                        uploadImage(buffer, time_key, result);
                    }
                } else if (qiNiuInfo.getStatus() == 3) {
                    hide();
                    showOfflineDialog(ContributeActivity.this, qiNiuInfo.getLast_login_time(), qiNiuInfo.getDevice_name());
                } else if (qiNiuInfo.getStatus() == 6) {
                    hide();
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(ContributeActivity.this, LoginActivity.class));
                    finish();
                } else {
                    hide();
                    toastShort(qiNiuInfo.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 驳稿原因
     */
    private void reason_for_rejection() {
        // GET with the public parameters plus article_id.
        String url = HTTPURL.reason_for_rejection + Utils.getPublicParameter(context) + "&article_id=" + article_id;
        TLog("666", "查看驳回原因==" + url);
        client.get(url,
            new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    toastShort("网络异常");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
                    if (userInfo.getStatus() == 0) {
                        // Writes into the dialog's TextView, which createMyAlertDialog() must have
                        // created before this reply arrives.
                        refuse_reason_tv.setText(userInfo.getData().getReason());
                    } else if (userInfo.getStatus() == 3) {
                        showOfflineDialog(context, userInfo.getLast_login_time(), userInfo.getDevice_name());
                    } else if (userInfo.getStatus() == 6) {
                        toastLong("账户被封停，无法使用，请联系客服。");
                        Utils.exitLogin(context);
                        startActivity(new Intent(ContributeActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        toastLong(userInfo.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is 0, so any other result code goes on.
        if (resultCode != Activity.RESULT_CANCELED) {//resultCode 0
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                if (data != null) {
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    // The gallery's URI goes straight to the cropper.
                    crop(uri);
                }
            } else if (requestCode == PHOTO_REQUEST_CAMERA) {
                // cameraTag 0 means the image is in PHOTO_FILE_NAME from startCamera; 1 means it
                // is at the FileProvider uri from useCamera.
                if (cameraTag == 0) {
                    // 判断存储卡是否可以用，可用进行存储
                    if (FileUtil.hasSDCard()) {
                        tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                        if (tempFile != null) {
                            crop(Uri.fromFile(tempFile));
                        }
                    } else {
                        Toast.makeText(context, "内存卡不存在", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (uri != null) {
                        crop(uri);
                    }

                }


            } else if (requestCode == PHOTO_REQUEST_CUT) {
                try {
                    // The cropped image is read from where crop() told the cropper to write. On
                    // Redmi devices that is uritempFile, or the camera's uri after useCamera
                    // (cameraTag 1); elsewhere it is imageUri.
                    if (SystemUtils.isRedmi(Utils.getSPString(this, "phone_info", "phone_name"))) {
                        //6.0 适配  红米手机政策
                        bitmap = BitmapFactory.decodeStream(getContentResolver()
                                .openInputStream(cameraTag == 0 ? uritempFile : uri));
                    } else {
                        // On other devices, crop() always writes to imageUri.
                        bitmap = decodeUriAsBitmap(imageUri);
                    }
                    // A failed decode leaves the previous picture, buffer and key as they were.
                    if (bitmap != null) {
                        //上传图片UI
                        showCreditCardInfo(bitmap);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality of 100 has no effect; buffer ends up
                        // holding PNG bytes, not the cropper's JPEG.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        baos.flush();
                        baos.close();
                        buffer = baos.toByteArray();
                        // The key is a 17-digit timestamp plus 3 random digits, 20 digits in all;
                        // each added digit is (int)(random × 10), so it falls in 0 to 9.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        String key = sdf.format(new Date());

                        String s = "";
                        for (int i = 0; i < 3; i++) {
                            s += String.valueOf((int) (Math.random() * 10));
                        }
                        time_key = key + s;
                        // From now on submitData takes the upload route.
                        is_pic = true;
                    }
                    // Removes the capture file once it has been read.
                    tempFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showCreditCardInfo(Bitmap b) {
        uploadImageView.setVisibility(View.VISIBLE);
        uploadeRL.setVisibility(View.GONE);
        uploadImageView.setImageBitmap(b);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) uploadImageView.getLayoutParams();
        // Height is scaled from a 1920 px reference: a 1080×1920 screen gives 450 px high and 1080
        // wide, which matches crop's 12:5 output of 1080 × 5 / 12 = 450.
        lp.height = ScreenUtils.getScreenHeight(context) * 450 / 1920;
        lp.width = ScreenUtils.getScreenWidth(context);
        uploadImageView.setLayoutParams(lp);
    }

    private void showCreditCardInfo(String url) {
        uploadImageView.setVisibility(View.VISIBLE);
        uploadeRL.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) uploadImageView.getLayoutParams();
        lp.height = ScreenUtils.getScreenHeight(context) * 450 / 1920;
        lp.width = ScreenUtils.getScreenWidth(context);
        uploadImageView.setLayoutParams(lp);
        // Glide runs only from the main thread; elsewhere the view is sized but gets no image.
        if (Util.isOnMainThread()) {
            Glide.with(context).load(url).placeholder(R.mipmap.loading_view).crossFade(500).into(uploadImageView);
        }
        uploadeRL.setVisibility(View.GONE);

    }

    //弹窗
    private void showHeadDialog() {
        // A new Dialog each time; the field points at the newest one, which the picker actions
        // dismiss.
        dialog = new Dialog(this, R.style.mask_dialog);
        View v = View.inflate(this, R.layout.head_dialog_layout, null);
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl);
        // The container also routes to onClick, where its id matches no case, so a tap on it does
        // nothing.
        rl.setOnClickListener(this);
        Button bt_photo = (Button) v.findViewById(R.id.bt_photo);
        Button bt_camera = (Button) v.findViewById(R.id.bt_camera);
        Button bt_close = (Button) v.findViewById(R.id.bt_close);
        bt_photo.setOnClickListener(this);
        bt_camera.setOnClickListener(this);
        bt_close.setOnClickListener(this);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(v);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        //获得屏幕的高度
        int height = getWindowManager().getDefaultDisplay()
                .getHeight();
        lp.y = height;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //动画显示
        window.setWindowAnimations(R.style.head_dialog_animation);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 调用系统的裁剪
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // The system crop action; the result comes back under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //添加这一句表示对目标应用临时授权该uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //添加这一句表示对目标应用临时授权该uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 12);
        // A 12:5 frame; a width of W gives a height of W × 5 / 12, for example 1080 gives 450.
        intent.putExtra("aspectY", 5);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", Utils.getScreenWidth(context));
        intent.putExtra("outputY", Utils.getScreenWidth(context) * 5 / 12);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);

        //6.0 适配 红米手机政策
        if (SystemUtils.isRedmi(Utils.getSPString(this, "phone_info", "phone_name"))) {
            // On devices where SystemUtils.isRedmi is true, the crop is written to small.jpg
            // (cameraTag 0) or back over the camera uri (cameraTag 1), and onActivityResult reads
            // the same location by cameraTag.
            if (cameraTag == 0) {
                //相册
                uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
                intent.putExtra("output", uritempFile);
            } else {
                intent.putExtra("output", uri);
            }

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        } else {
            // With return-data false, the bitmap is not returned in the result Intent, so
            // onActivityResult reads it from imageUri.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            intent.putExtra("output", imageUri);
        }
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file yields null, and the caller then skips showing a picture.
            return null;
        }
        return bitmap;
    }

    /**
     * 创建自定义弹出框
     */
    public void createMyAlertDialog(Context mcontext, final int tag) {
        // The tag parameter hides the field tag: here 1 means the exit-confirm layout, and any
        // other value means the submit-confirm layout.
        LayoutInflater factory = LayoutInflater.from(mcontext);
        if (tag == 1) {
            exitView = factory.inflate(R.layout.contribute_exit_dialog, null);

        } else {
            exitView = factory.inflate(R.layout.contribute_submite_dialog, null);
        }
        cancleTextView = (TextView) exitView.findViewById(R.id.cancle_tv);
        sureTextView = (TextView) exitView.findViewById(R.id.sure_tv);
        // 创建弹出框
        alertDialog = new AlertDialog.Builder(mcontext, R.style.AlertDialog).setTitle("").setView(exitView).setCancelable(false).create();

        // 弹出框按钮的监听
        cancleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // For the exit dialog: save the draft and leave, sending event 1012 first when
                // login_tag is 1. For the submit dialog: run submitData.
                if (tag == 1) {
                    if (login_tag == 1) {
                        //发送指令
                        EventBusUtils.sendEvent(new EventBusEvent<>(1012));
                        //创建草稿箱
                        save_draft();
                        finish();
                    } else {
                        //创建草稿箱
                        save_draft();
                        finish();
                    }
                } else {
                    //提交投稿数据
                    submitData();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * 创建拒稿原因弹窗
     */
    public void createMyAlertDialog() {
        LayoutInflater factory = LayoutInflater.from(context);
        exitView1 = factory.inflate(R.layout.refuse_article_dialog, null);
        // This is the dialog's own TextView, a different view from refuseReasonTextView in the
        // screen layout even though its id has the same name.
        refuse_reason_tv = (TextView) exitView1.findViewById(R.id.refuse_reason_tv);
        TextView sure_tv1 = (TextView) exitView1.findViewById(R.id.sure_tv);
        ImageView close = (ImageView) exitView1.findViewById(R.id.close);

        // 创建弹出框
        alertDialog = new AlertDialog.Builder(context, R.style.AlertDialog).setView(exitView1).setCancelable(true).create();

        // 弹出框按钮的监听
        sure_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The close icon and the confirm text both just dismiss the dialog; the dialog can also be
        // cancelled with back.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same handling as the back arrow in onClick.
            if (canClicable1 || canClicable2) {//有输入内容时弹出确认框
                createMyAlertDialog(context, 1);
            } else {
                if (login_tag == 1) {
                    //发送指令
                    EventBusUtils.sendEvent(new EventBusEvent<>(1012));
                    //创建草稿箱
                    save_draft();
                    finish();
                } else {
                    //创建草稿箱
                    save_draft();
                    finish();
                }
            }
        }
        // Returns false for every key, the back key included.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops new ticks from being posted; handler itself is left as it is.
        if (timer != null) {
            timer.cancel();
        }
    }
}
