/*
 * Hosts the app's five bottom tabs, switching fragments in one container by hiding and showing
 * them and creating each one the first time it is needed. A one-second Timer hands ticks to a
 * main-thread Handler, which counts down and then asks Utils whether there are new reminders.
 * EventBus events start or stop that polling, open ContributeActivity or return to the home tab.
 * Two red-dot views overlay the bottom bar and are reached through static fields, so static
 * methods can toggle them. On creation the activity also requests phone-state permission to store
 * screen metrics and may show an update dialog driven by stored config flags. Much of the state
 * lives in MyData static fields that outlive this activity.
 */
package com.ixreren.zcfoul.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.fragment.AttentionFragment;
import com.ixreren.zcfoul.fragment.ContributeFragment;
import com.ixreren.zcfoul.fragment.HomePage;
import com.ixreren.zcfoul.fragment.MessageFragment;
import com.ixreren.zcfoul.fragment.MineFragment;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.Utils;
import com.umeng.socialize.UMShareAPI;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    //双击首页实现刷新
    private long[] mHits = new long[2];
    /**
     * Tab containers in bottom-bar order; onClick maps them to positions 1 to 5, which setChecked
     * and showFragment use.
     */
    private LinearLayout homePageLL, attentionLL, contributeLL, messageLL, mineLL;
    private TextView textView1, textView2, textView3, textView4, textView5;
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
    /**
     * Assigned in init before setChecked(1), because showFragment begins a transaction on it.
     */
    private FragmentManager fragmentManager;
    /**
     * Null means the tab has not been added yet. init always creates homePage through
     * setChecked(1), and the other branches of showFragment hide it without a null check because
     * of that.
     */
    private HomePage homePage;
    private AttentionFragment attentionFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    private ContributeFragment contributeFragment;
    private RelativeLayout bottomRL;
    /**
     * Static so that static methods such as ifShowMessage can reach the dots. They are null until
     * init runs, and a static call made before then throws NullPointerException. A newer
     * MainActivity instance overwrites both fields.
     */
    public static MessageRedCircleView messageRedCircleView;
    public static AttentionRedCircleView attentionRedCircleView;
    private Context context;
    /**
     * One HTTP client passed to every Utils reminder call in this activity.
     */
    public AsyncHttpClient client = Utils.getClient();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        // 1009 checks for reminders now and restarts the countdown, 1010 stops polling, 1011 opens
        // ContributeActivity with login_tag 1 and tag 2, and 1012 returns to the home tab.
        if (event.getCode() == 1009) {
            // message_tag is 1 only while tab 4 is selected, so the immediate check is skipped
            // there. restartTime still runs, so polling resumes either way.
            if (MyData.message_tag == 0) {
                // This flag becomes true the first time the message tab is shown, and from then on
                // polling uses isHaveNewRemind instead of isHomeHaveNewRemind.
                if (MyData.message_fragment_consist) {
                    Utils.isHaveNewRemind(client, MainActivity.this);
                } else {
                    Utils.isHomeHaveNewRemind(client, MainActivity.this);
                }
            }
            restartTime();
        } else if (event.getCode() == 1010) {
            // After this the Handler gets no new ticks until a later 1009 event or login path
            // calls restartTime, which builds a fresh Timer.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else if (event.getCode() == 1011) {
            startActivity(new Intent(MainActivity.this, ContributeActivity.class).putExtra("login_tag", 1).putExtra("tag", 2));
        } else if (event.getCode() == 1012) {
            setChecked(1);
        }
    }

    /**
     * super is not called, so the base class writes nothing into outState. On recreation, onCreate
     * sees no saved fragments and init builds the tabs again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered before init, so events posted while the first tab is set up are delivered.
        // onDestroy unregisters.
        EventBusUtils.register(this);
        context = this;
        // MyData is static and survives the activity, so the flag is reset here. Until the message
        // tab opens again, polling uses the home-page reminder call.
        MyData.message_fragment_consist = false;
        // Runs before init. If permission must be asked for, getPhoneInfo runs later from
        // onRequestPermissionsResult.
        requestPermission();
        init();
    }

    private void init() {
        fragmentManager = getSupportFragmentManager();
        homePageLL = (LinearLayout) findViewById(R.id.home_page_ll);
        attentionLL = (LinearLayout) findViewById(R.id.attention_ll);
        contributeLL = (LinearLayout) findViewById(R.id.contribute_ll);
        messageLL = (LinearLayout) findViewById(R.id.message_ll);
        mineLL = (LinearLayout) findViewById(R.id.mine_ll);
        homePageLL.setOnClickListener(this);
        contributeLL.setOnClickListener(this);
        attentionLL.setOnClickListener(this);
        messageLL.setOnClickListener(this);
        mineLL.setOnClickListener(this);

//		底部选择TextView
        textView1 = (TextView) findViewById(R.id.tv1);
        textView2 = (TextView) findViewById(R.id.tv2);
        textView3 = (TextView) findViewById(R.id.tv3);
        textView4 = (TextView) findViewById(R.id.tv4);
        textView5 = (TextView) findViewById(R.id.tv5);

        imageView1 = (ImageView) findViewById(R.id.iv1);
        imageView2 = (ImageView) findViewById(R.id.iv2);
        imageView3 = (ImageView) findViewById(R.id.iv3);
        imageView4 = (ImageView) findViewById(R.id.iv4);
        imageView5 = (ImageView) findViewById(R.id.iv5);

        // Must follow the text and image lookups above, because setChecked recolours them. It also
        // creates and shows HomePage.
        setChecked(1);
        bottomRL = (RelativeLayout) findViewById(R.id.bottom_rl);
        // Each dot is a full View added straight into bottomRL. It draws its circle at coordinates
        // computed from the screen width, not from the tab's position.
        messageRedCircleView = new MessageRedCircleView(context);
        messageRedCircleView.invalidate();
        attentionRedCircleView = new AttentionRedCircleView(context);
        attentionRedCircleView.invalidate();

        // The message dot is added last, so it is drawn above the attention dot.
        bottomRL.addView(attentionRedCircleView);
        bottomRL.addView(messageRedCircleView);
        // Both dots start hidden. The Utils reminder calls and ifShowMessage decide later whether
        // to show them.
        isShowMessage(false);
        isShowAttention(false);
        // Polling starts only when the user is logged in. Otherwise a later 1009 event can start
        // it.
        if (Utils.isLogin(MainActivity.this)) {
            if (MyData.message_fragment_consist) {
                Utils.isHaveNewRemind(client, MainActivity.this);
            } else {
                Utils.isHomeHaveNewRemind(client, MainActivity.this);
            }
            restartTime();
        }
        judgeIsUpdate();
    }

    private void requestPermission() {
        // Request code 1 is matched by case 1 in onRequestPermissionsResult. If permission is
        // already granted, the metrics are saved at once.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            getPhoneInfo();
        }
    }

    /**
     * 是否显示消息的红点
     */
    public static void ifShowMessage() {
        // The message dot is the OR of the dynamic and information flags, stored back into
        // is_message_red. For example, dynamic false and information true keeps the dot visible.
        if (MyData.is_dynamic_red || MyData.is_information_red) {
            MyData.is_message_red = true;
        } else {
            MyData.is_message_red = false;
        }
        if (MyData.is_message_red) {
            messageRedCircleView.setVisibility(View.VISIBLE);
        } else {
            messageRedCircleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 是否显示关注红点
     */
    public static void isShowAttention(boolean is_true) {
        // INVISIBLE keeps the dot's place in bottomRL and only stops drawing it.
        if (is_true) {
            attentionRedCircleView.setVisibility(View.VISIBLE);
        } else {
            attentionRedCircleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 是否显示消息红点
     */
    public static void isShowMessage(boolean is_true) {
        if (is_true) {
            messageRedCircleView.setVisibility(View.VISIBLE);
        } else {
            messageRedCircleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws the message tab's red dot. Its centre is set from the screen width, taking 1080 px as
     * the reference width.
     */
    private class MessageRedCircleView extends View {


        private int width;
        private int height;
        private Paint paint;

        public MessageRedCircleView(Context ctx) {
            super(ctx);
            init(ctx);
        }

        private void init(Context ctx) {
            // Read once at construction, so the drawn position does not follow later size changes.
            width = Utils.getScreenWidth(ctx);
            height = Utils.getScreenHeight(ctx);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // A new Paint is built on every draw. The colour and anti-aliasing matter for the
            // filled circle; the stroke width does not change a fill.
            paint = new Paint();
            paint.setColor(Color.parseColor("#e02d28"));
            paint.setStrokeWidth(6);
            paint.setAntiAlias(true);

            //画实心圆
            int ww = width / 5;
            // The bar is split into five equal slots of ww px, and the dot sits 13/20 of the way
            // into the fourth slot (message). At width 1080, ww is 216 and x is 140 + 648 = 788,
            // with y 30 and radius 12. At width 720, x is 93 + 432 = 525, with y 20 and radius 8.
            // All of this is integer arithmetic.
            canvas.drawCircle(13 * ww / 20 + 3 * ww, 30 * width / 1080, 12 * width / 1080, paint);
        }
    }

    /**
     * Same drawing as the message dot, but placed over the second tab (attention).
     */
    private class AttentionRedCircleView extends View {

        private int width;
        private int height;
        private Paint paint;

        public AttentionRedCircleView(Context ctx) {
            super(ctx);
            init(ctx);
        }

        private void init(Context ctx) {
            width = Utils.getScreenWidth(ctx);
            height = Utils.getScreenHeight(ctx);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            paint = new Paint();
            paint.setColor(Color.parseColor("#e02d28"));
            paint.setStrokeWidth(6);
            paint.setAntiAlias(true);

            //画实心圆
            int ww = width / 5;
            // 13/20 into the second slot. At width 1080, x is 216 + 140 = 356.
            canvas.drawCircle(ww + 13 * ww / 20, 30 * width / 1080, 12 * width / 1080, paint);
        }
    }


    //    获取手机屏幕像素
    private void getPhoneInfo() {
        // Reads the real display size in pixels and stores each value as a string in the "system"
        // preferences, under the keys width, height, density and densityDpi.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）
        float density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
        // The raw metrics are logged only when MyData.isLog is set.
        if (MyData.isLog) {
            Log.e("666", "屏幕高度（PX）===" + height);
            Log.e("666", "宽度（PX）===" + width);
            Log.e("666", "密度（0.75 / 1.0 / 1.5）===" + density);
            Log.e("666", "密度DPI（120 / 160 / 240）===" + densityDpi);
        }
        Utils.setSP(MainActivity.this, "width", width + "", "system");
        Utils.setSP(MainActivity.this, "height", height + "", "system");
        Utils.setSP(MainActivity.this, "density", density + "", "system");
        Utils.setSP(MainActivity.this, "densityDpi", densityDpi + "", "system");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // grantResults can be empty if the request is interrupted, so the length is
                // checked first. If permission is denied, only a toast appears and no metrics are
                // stored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPhoneInfo();
                } else {
                    Toast.makeText(MainActivity.this, "权限被拒绝了", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 定时提醒功能所需
     */
    private Timer timer = null;
    /**
     * Seconds left before the next reminder check. Both restartTime and the Handler read and write
     * it on the main thread.
     */
    private int countdown = MyData.MESSAGE_REMIND_TIME;

    /**
     * Created during construction on the main thread, so handleMessage runs there. That lets the
     * Timer thread's ticks touch countdown and call the Utils methods safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With MESSAGE_REMIND_TIME = 5, ticks see 5,4,3,2,1,0, so the first check comes at the
            // sixth second. restartTime resets countdown, and then the countdown-- below runs in the same call.
            if (countdown == 0) {
                if (MyData.message_fragment_consist) {
                    Utils.isHaveNewRemind(client, MainActivity.this);
                } else {
                    Utils.isHomeHaveNewRemind(client, MainActivity.this);
                }
                // restartTime cancels the running Timer and schedules a new one, so only one Timer
                // is ever ticking.
                restartTime();
            }
            countdown--;
        }
    };

    /**
     * Cancels any previous Timer so ticks never double up. Each call starts a new Timer thread,
     * with the first tick after 1000 ms and then one every 1000 ms.
     */
    private void restartTime() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        countdown = MyData.MESSAGE_REMIND_TIME;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }


    /**
     * 选中设定
     */
    private void setChecked(int pos) {
        // message_tag marks whether the message tab is current, and the 1009 event handler reads
        // it.
        if (pos == 4) {
            MyData.message_tag = 1;
        } else {
            MyData.message_tag = 0;
        }


        // The home tab uses its own highlight colour, #ff401a. The other tabs use #e02d28.
        if (pos == 1) {
            textView1.setTextColor(Color.parseColor("#ff401a"));
            textView2.setTextColor(Color.parseColor("#999999"));
            textView3.setTextColor(Color.parseColor("#999999"));
            textView4.setTextColor(Color.parseColor("#999999"));
            textView5.setTextColor(Color.parseColor("#999999"));

            imageView1.setImageResource(R.mipmap.home_select);
            imageView2.setImageResource(R.mipmap.attention_not_select);
            imageView3.setImageResource(R.mipmap.deliver_not_select);
            imageView4.setImageResource(R.mipmap.message_not_select);
            imageView5.setImageResource(R.mipmap.mine_not_select);
            showFragment(1);
        } else if (pos == 2) {
            textView1.setTextColor(Color.parseColor("#999999"));
            textView2.setTextColor(Color.parseColor("#e02d28"));
            textView3.setTextColor(Color.parseColor("#999999"));
            textView4.setTextColor(Color.parseColor("#999999"));
            textView5.setTextColor(Color.parseColor("#999999"));

            imageView1.setImageResource(R.mipmap.home_not_select);
            imageView2.setImageResource(R.mipmap.attention_select);
            imageView3.setImageResource(R.mipmap.deliver_not_select);
            imageView4.setImageResource(R.mipmap.message_not_select);
            imageView5.setImageResource(R.mipmap.mine_not_select);
            showFragment(2);
        } else if (pos == 3) {
            // Position 3 leaves the colours alone here. showFragment recolours only when the user
            // is not logged in; when logged in it opens ContributeActivity and the previous tab
            // stays highlighted.
            showFragment(3);


        } else if (pos == 4) {
            textView1.setTextColor(Color.parseColor("#999999"));
            textView2.setTextColor(Color.parseColor("#999999"));
            textView3.setTextColor(Color.parseColor("#999999"));
            textView4.setTextColor(Color.parseColor("#e02d28"));
            textView5.setTextColor(Color.parseColor("#999999"));

            imageView1.setImageResource(R.mipmap.home_not_select);
            imageView2.setImageResource(R.mipmap.attention_not_select);
            imageView3.setImageResource(R.mipmap.deliver_not_select);
            imageView4.setImageResource(R.mipmap.message_select);
            imageView5.setImageResource(R.mipmap.mine_not_select);
            showFragment(4);
        } else if (pos == 5) {
            textView1.setTextColor(Color.parseColor("#999999"));
            textView2.setTextColor(Color.parseColor("#999999"));
            textView3.setTextColor(Color.parseColor("#999999"));
            textView4.setTextColor(Color.parseColor("#999999"));
            textView5.setTextColor(Color.parseColor("#e02d28"));

            imageView1.setImageResource(R.mipmap.home_not_select);
            imageView2.setImageResource(R.mipmap.attention_not_select);
            imageView3.setImageResource(R.mipmap.deliver_not_select);
            imageView4.setImageResource(R.mipmap.message_not_select);
            imageView5.setImageResource(R.mipmap.mine_select);
            showFragment(5);
        }

    }

    /**
     * 双击首页
     */
    private void twoClick() {
        // A two-slot window of tap times. Each tap shifts the older time into slot 0.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //实现左移，然后最后一个位置更新距离开机的时间，如果最开始时间在500毫秒以内，即连续2次点击
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Taps at 1000 ms and 1300 ms leave slot 0 at 1000, and 1000 >= 1300 - 500 sends event
        // 1001. Taps at 1000 ms and 1600 ms give 1000 < 1100, so nothing is sent.
        if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
            EventBusUtils.sendEvent(new EventBusEvent<String>(1001));
        }
    }

    /**
     * 显示选中的页面
     */
    private void showFragment(int pos) {
        // One transaction per call. In the logged-in branch of position 3 it is never committed,
        // so the container stays as it was.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (pos == 1) {
            if (homePage == null) {
                homePage = new HomePage();
                ft.add(R.id.fragment_container, homePage);
            }
            if (attentionFragment != null) {
                ft.hide(attentionFragment);
            }
            if (messageFragment != null) {
                ft.hide(messageFragment);
            }
            if (mineFragment != null) {
                ft.hide(mineFragment);
            }
            if (contributeFragment != null) {
                ft.hide(contributeFragment);
            }

            ft.show(homePage);
            // Allows the commit even after state has been saved, where plain commit would throw
            // IllegalStateException. This branch is also reached from event 1012.
            ft.commitAllowingStateLoss();
        } else if (pos == 2) {
            if (attentionFragment == null) {
                attentionFragment = new AttentionFragment();
                ft.add(R.id.fragment_container, attentionFragment);

            }
            if (messageFragment != null) {
                ft.hide(messageFragment);
            }
            if (mineFragment != null) {
                ft.hide(mineFragment);
            }
            if (contributeFragment != null) {
                ft.hide(contributeFragment);
            }
            // attentionFragment is always non-null at this point, so 1002 is sent on every switch
            // to tab 2, including the first.
            if (attentionFragment != null) {
                EventBusUtils.sendEvent(new EventBusEvent<String>(1002));
            }
            ft.hide(homePage);




            ft.show(attentionFragment);
            ft.commit();

        } else if (pos == 3) {
            // A logged-in user is sent to ContributeActivity. Otherwise the contribute fragment is
            // shown in the container with tab 3 highlighted.
            if (Utils.isLogin(context)) {
                startActivity(new Intent(MainActivity.this, ContributeActivity.class).putExtra("tag", 2));
            } else {
                textView1.setTextColor(Color.parseColor("#999999"));
                textView2.setTextColor(Color.parseColor("#999999"));
                textView3.setTextColor(Color.parseColor("#e02d28"));
                textView4.setTextColor(Color.parseColor("#999999"));
                textView5.setTextColor(Color.parseColor("#999999"));

                imageView1.setImageResource(R.mipmap.home_not_select);
                imageView2.setImageResource(R.mipmap.attention_not_select);
                imageView3.setImageResource(R.mipmap.deliver_select);
                imageView4.setImageResource(R.mipmap.message_not_select);
                imageView5.setImageResource(R.mipmap.mine_not_select);
                if (contributeFragment == null) {
                    contributeFragment = new ContributeFragment();
                    ft.add(R.id.fragment_container, contributeFragment);

                }
                if (messageFragment != null) {
                    ft.hide(messageFragment);
                }
                if (mineFragment != null) {
                    ft.hide(mineFragment);
                }
                if (attentionFragment != null) {
                    ft.hide(attentionFragment);
                }
                ft.hide(homePage);




                ft.show(contributeFragment);
                ft.commit();
            }
        } else if (pos == 4) {
            // Sent only when the fragment already exists, that is, on returning to the tab, and
            // before the new transaction commits.
            if (messageFragment != null) {
                EventBusUtils.sendEvent(new EventBusEvent<String>(1006));
            }

            if (messageFragment == null) {
                messageFragment = new MessageFragment();
                ft.add(R.id.fragment_container, messageFragment);

            }
            if (attentionFragment != null) {
                ft.hide(attentionFragment);
            }
            if (mineFragment != null) {
                ft.hide(mineFragment);
            }
            if (contributeFragment != null) {
                ft.hide(contributeFragment);
            }
            ft.hide(homePage);

            ft.show(messageFragment);
            ft.commit();
            // From here on, polling uses isHaveNewRemind until onCreate runs again. Clearing the
            // dynamic flag and then recomputing keeps the dot visible if the information flag is
            // still set.
            MyData.message_fragment_consist = true;
            MyData.is_dynamic_red = false;
            ifShowMessage();
        } else if (pos == 5) {
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                ft.add(R.id.fragment_container, mineFragment);

            }
            if (attentionFragment != null) {
                ft.hide(attentionFragment);
            }
            if (messageFragment != null) {
                ft.hide(messageFragment);
            }
            if (contributeFragment != null) {
                ft.hide(contributeFragment);
            }
            ft.hide(homePage);

            ft.show(mineFragment);
            ft.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI so its share and login callbacks can
        // finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_page_ll:
                setChecked(1);
                twoClick();
                break;
            case R.id.attention_ll:
                setChecked(2);
                break;
            case R.id.contribute_ll:
                setChecked(3);
                break;
            case R.id.message_ll:
                // Cleared before the tab switch. showFragment(4) clears it again before
                // recomputing the dot.
                MyData.is_dynamic_red = false;
                setChecked(4);
                break;
            case R.id.mine_ll:
                setChecked(5);
                break;
        }

    }

    //	版本更新
    private AlertDialog alertDialog;
    /**
     * Views inside the update dialog, rebuilt on each createMyAlertDialog call.
     */
    private TextView updateContentTextView, notUpdateTextView, updateTextView, versionNameTextView;
    View updateDialogView;
    /**
     * Static, so it is shared by every instance. It is set back to false by a Timer thread two
     * seconds after the first back press.
     */
    private static Boolean isExit = false;

    /**
     * A config value of "1" for force_up always shows the dialog. Otherwise need_up "1" shows it
     * only when more than 259200 seconds (3 days) have passed since the last "not now" tap.
     */
    private void judgeIsUpdate() {
        createMyAlertDialog(MainActivity.this);
        if (Utils.getSPString(MainActivity.this, "config", "force_up").equals("1")) {
            alertDialog.show();
        } else if (Utils.getSPString(MainActivity.this, "config", "need_up").equals("1")) {
            Date dt = new Date();
            Long time = Long.valueOf(dt.getTime() / 1000);
            // An empty stored time falls back to 0, so the first check after need_up is set always
            // shows the dialog. For example, a saved time of 1,000,000 and a current time of
            // 1,300,000 give 300,000 > 259,200, so the dialog shows.
            long time_old = Long.valueOf(!Utils.getSPString(MainActivity.this, "time", "time").equals("") && !Utils.getSPString(MainActivity.this, "time", "time").equals(null) ? Utils.getSPString(MainActivity.this, "time", "time") : "0");
            if (time - time_old > 3 * 24 * 60 * 60) {
                alertDialog.show();
            }
        }
    }

    public void createMyAlertDialog(Context mcontext) {
        // Builds a new dialog every time. force_up decides whether the left button closes the app
        // or postpones the update.
        updateDialogView = LayoutInflater.from(mcontext).inflate(R.layout.vesion_update_dialog, null);
        updateContentTextView = (TextView) updateDialogView.findViewById(R.id.update_details);
        versionNameTextView = (TextView) updateDialogView.findViewById(R.id.version_num_tv);
        updateContentTextView.setText(Utils.getSPString(mcontext, "config", "up_text"));
        versionNameTextView.setText("V  " + Utils.getVersionName(mcontext));

        notUpdateTextView = (TextView) updateDialogView.findViewById(R.id.not_update_tv);
        updateTextView = (TextView) updateDialogView.findViewById(R.id.update_tv);

        // In forced mode the dialog cannot be cancelled, and updateTextView leaves it open. When
        // the user returns from the browser, the dialog is still showing.
        if (Utils.getSPString(mcontext, "config", "force_up").equals("1")) {
            notUpdateTextView.setText("关闭应用");
            alertDialog = new AlertDialog.Builder(mcontext, R.style.AlertDialog).setTitle("")
                    .setView(updateDialogView).setCancelable(false)
                    .create();
            notUpdateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回到原生桌面
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // Sends the user to the home screen first, then kills this process.
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mcontext.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            updateTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
//					立即更新
                    Utils.setSP(mcontext, "force_up", "2", "config");
                    Utils.setSP(mcontext, "need_up", "2", "config");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(Utils.getSPString(mcontext, "config", "up_url")));
                    startActivity(intent);
                }
            });
        } else {
            notUpdateTextView.setText("下次再说");
            alertDialog = new AlertDialog.Builder(mcontext, R.style.AlertDialog).setTitle("")
                    .setView(updateDialogView).setCancelable(false)
                    .create();
            // setCancelable(false) already blocks the back key. This also blocks taps outside the
            // dialog.
            alertDialog.setCanceledOnTouchOutside(false);
            notUpdateTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
//					记录当前时间
                    Date dt = new Date();
                    Long time = Long.valueOf(dt.getTime() / 1000);
                    // Stored in seconds in the "time" preferences under the key "time".
                    // judgeIsUpdate compares it with the current time to delay the next prompt by
                    // three days.
                    Utils.setSP(mcontext, "time", time + "", "time");
                    alertDialog.dismiss();
                }

            });
            updateTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
//					立即更新
                    Utils.setSP(mcontext, "force_up", "2", "config");
                    Utils.setSP(mcontext, "need_up", "2", "config");
                    alertDialog.dismiss();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(Utils.getSPString(mcontext, "config", "up_url")));
                    startActivity(intent);
                }
            });
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to exitBy2Click. The method never calls super.onKeyDown and returns
        // false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }


    /**
     * A first press sets isExit and shows a toast, and a one-shot Timer clears the flag after 2000
     * ms. Pressing at 0 ms and again at 1500 ms finishes the activity and calls System.exit(0). A
     * second press at 2500 ms only shows the toast again.
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the polling Timer thread so no more ticks reach the Handler. Then EventBus and
        // UMShareAPI are released for this activity.
        if (timer != null) {
            timer.cancel();
        }
        EventBusUtils.unregister(this);
        UMShareAPI.get(this).release();
    }
}
