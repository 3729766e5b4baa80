/*
 * Sets up the app process: the constructor's initializer blocks register the share-platform keys
 * and build the push notification click handler, and onCreate then starts the image loader and the
 * Umeng analytics, share and push services. onCreate installs the handler that was built at
 * construction. A successful push registration saves the device token to shared preferences. A
 * tapped notification is routed by its sendtype extra to the article, expert, web-page or main
 * screen.
 */
package com.ixreren.zcfoul.application;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.ixreren.zcfoul.activity.ArticleDetailsActivity;
import com.ixreren.zcfoul.activity.ExpertDetailsActivity;
import com.ixreren.zcfoul.activity.MainActivity;
import com.ixreren.zcfoul.activity.MessageWapActivity;
import com.ixreren.zcfoul.model.PushBean;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

public class MyApplication extends MultiDexApplication {
    UmengNotificationClickHandler notificationClickHandler;

    //配置分享平台
    {
        // Instance initializer blocks run during construction, before onCreate, so these keys are
        // registered before any share call can be made.
        PlatformConfig.setWeixin(MyData.WEI_XIN_APPID,MyData.WEI_XIN_APPKEY);
        PlatformConfig.setSinaWeibo(MyData.SINA_APPID,MyData.SINA_APPKEY, MyData.SINA_RESULT_URL);
        PlatformConfig.setQQZone(MyData.QQ_APPID,MyData.QQ_APPKEY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Vest screens load team logos and avatars with Universal-Image-Loader, which needs its set-up once.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The builder has no checks added, so this replaces the active VM policy with one that
        // detects nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // UMConfigure is initialised twice: first with the push secret, then with the app key and
        // the channel name "umeng". Both calls pass the same device-type argument, 1.
        UMConfigure.init(this, 1, MyData.UMENG_SECRET);
        UMConfigure.init(this, MyData.UMENG_APPKEY, "umeng", 1,"");
        // Logging is switched on for every build, not gated by MyData.isLog.
        UMConfigure.setLogEnabled(true);
        UMShareConfig config = new UMShareConfig();
        // Makes the share SDK ask for authorisation again whenever user info is fetched.
        config.isNeedAuthOnGetUserInfo(true);

        UMShareAPI.get(this).setShareConfig(config);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.e("666","deviceToken==="+deviceToken);
                // Stored under "device_token" in the "phone_info" preference file and overwritten
                // on each successful registration.
                Utils.setSP(getApplicationContext(),"device_token",deviceToken,"phone_info");

            }

            @Override
            public void onFailure(String s, String s1) {
                // The failure is only logged, so a token saved by an earlier run stays in
                // preferences.
                Log.e("666","友盟推送注册失败==="+s1+"**s1="+s);
            }
        });
        // The field is already set here because the initializer block below runs at construction,
        // before onCreate.
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }
    {
        //推送通知点击处理
        notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {

            }

            @Override
            public void launchApp(Context context, UMessage msg) {

                Log.e("666",msg.extra.toString());
                // Extras are read by their keys param1, param2 and sendtype, whatever order the
                // map keeps them in. A missing sendtype throws NullPointerException below.
                PushBean pushBean = new PushBean();
                pushBean.setParam1(msg.extra.get("param1"));
                pushBean.setParam2(msg.extra.get("param2"));
                pushBean.setSendtype(msg.extra.get("sendtype"));

                String send_type = pushBean.getSendtype();

                // Routing: "1" opens the article with param1 as article_id and param2 as
                // author_id, "2" opens the expert with param1 as author_id, and "3" opens the web
                // view with param1 as url. Any other value opens MainActivity; for example,
                // sendtype "5" lands there.
                if(send_type.equals("1")){
                    //文章详情类型
                    Intent intent = new Intent(context, ArticleDetailsActivity.class);
                    // startActivity here belongs to the Application, which is not an Activity, so
                    // it needs FLAG_ACTIVITY_NEW_TASK to start a screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("article_id", pushBean.getParam1());
                    intent.putExtra("author_id", pushBean.getParam2());
                    startActivity(intent);
                }else if(send_type.equals("2")){
                    //专家详情类型
                    Intent intent = new Intent(context, ExpertDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("author_id", pushBean.getParam1());
                    startActivity(intent);
                }else if(send_type.equals("3")){
                    Intent intent = new Intent(context, MessageWapActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", pushBean.getParam1());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
    }
}
