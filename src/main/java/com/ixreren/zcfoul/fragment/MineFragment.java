/*
 * A profile screen for the current user. On each resume it checks the stored login state: when
 * signed in it sends two GET requests, one for the user's profile and one for the number of
 * followed authors, and fills the name, description, avatar and counters from their JSON replies;
 * when signed out it resets those views to a sign-in placeholder. Both reply handlers treat status
 * codes the same way: 0 fills views, 3 opens the offline dialog, 6 signs out and opens login, and
 * any other code shows the server message. Taps go through one onClick switch that mostly sends
 * signed-out users to login, and the share entry opens a share panel whose outcome shareListener
 * reports.
 */
package com.ixreren.zcfoul.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.ContactUsActivity;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.MessageCenterActivity;
import com.ixreren.zcfoul.activity.MyCollectionActivity;
import com.ixreren.zcfoul.activity.MyConcernActivity;
import com.ixreren.zcfoul.activity.MyContributionActicity;
import com.ixreren.zcfoul.activity.UserSettingActivity;
import com.ixreren.zcfoul.activity.UsingHelpActivity;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.UserInfo;
import com.ixreren.zcfoul.utils.GlideCircleTransform;
import com.ixreren.zcfoul.utils.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import cz.msebera.android.httpclient.Header;

/**
 * onResume and the reply handlers read the view fields that initView assigns, so initView has to
 * have run before any of them.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private TextView descriptionTextView, userName, reviewTextView, contributionNumTextView, concernNumTextView;
    private RelativeLayout myCollectionRL, helpRL, contactRL, shareAppRL;
    private LinearLayout myConcernLL, myContributionLL, notLoginLL;
    private ImageView messageImageView, headImageView, settingImageView;
    private TextView messageRemindNumTextView;
    /**
     * One HTTP client serves both profile requests, so their replies can arrive in either order.
     */
    private AsyncHttpClient client = Utils.getClient();
    /**
     * Holds the last parsed profile reply; only getUserInfo writes it, and nothing in this class
     * reads it back later.
     */
    private UserInfo userInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        descriptionTextView = v.findViewById(R.id.personal_introduce_tv);
        myCollectionRL = v.findViewById(R.id.my_collection_rl);
        helpRL = v.findViewById(R.id.user_help_rl);
        contactRL = v.findViewById(R.id.contact_rl);
        myConcernLL = v.findViewById(R.id.my_concern_ll);
        shareAppRL = v.findViewById(R.id.share_app_rl);
        messageImageView = v.findViewById(R.id.message_iv);
        settingImageView = v.findViewById(R.id.setting_iv);
        myContributionLL = v.findViewById(R.id.my_contribution_ll);
        messageRemindNumTextView = v.findViewById(R.id.message_remind_num_tv);

        // This is the same view stored in descriptionTextView, looked up again to attach the
        // listener.
        v.findViewById(R.id.personal_introduce_tv).setOnClickListener(this);
        myContributionLL.setOnClickListener(this);
        messageImageView.setOnClickListener(this);
        settingImageView.setOnClickListener(this);
        myConcernLL.setOnClickListener(this);
        myCollectionRL.setOnClickListener(this);
        shareAppRL.setOnClickListener(this);
        helpRL.setOnClickListener(this);
        contactRL.setOnClickListener(this);

        // The sign-in prompt row; onResume shows it only when signed out.
        notLoginLL = v.findViewById(R.id.not_login_ll);
        notLoginLL.setOnClickListener(this);
        contributionNumTextView = v.findViewById(R.id.my_contribution_num_tv);
        concernNumTextView = v.findViewById(R.id.my_concern_num_tv);

        userName = v.findViewById(R.id.user_name_tv);
        reviewTextView = v.findViewById(R.id.review_tv);
        headImageView = v.findViewById(R.id.head_img);
        userName.setOnClickListener(this);
        headImageView.setOnClickListener(this);
    }

    /*
*    调取查询用户信息接口
*/
    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so signing in or out on another screen is picked up when
        // the user returns.
        if (Utils.isLogin(getActivity())) {
            descriptionTextView.setVisibility(View.VISIBLE);
            // The user's own id is passed so the profile request asks for this user's own profile.
            getUserInfo(Utils.getSelfUserId(getActivity()));
            concern_num();
            notLoginLL.setVisibility(View.GONE);
        } else {
            // The signed-out branch resets each view by hand, because the views may still hold a
            // previous signed-in user's name, avatar and counts.
            userName.setText("登录/注册");
            userName.setTextColor(Color.parseColor("#2d2d2d"));
            descriptionTextView.setVisibility(View.GONE);
            headImageView.setImageResource(R.mipmap.default_head_img);
            reviewTextView.setVisibility(View.INVISIBLE);
            notLoginLL.setVisibility(View.VISIBLE);
            contributionNumTextView.setText("0");
            concernNumTextView.setText("0");
            messageRemindNumTextView.setVisibility(View.INVISIBLE);
        }
    }

    /*
*    关注的作者的总人数
* */
    private void concern_num() {
        // The request URL is the endpoint followed by the shared query parameters from Utils; no
        // extra argument is added.
        String url = HTTPURL.concern_num + Utils.getPublicParameter(getActivity());
        TLog("666", "我关注的作者的总人数==" + url);
        client.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // The failure handler runs without the isAdded check that onSuccess has, and the
                // counter keeps its earlier text.
                toastShort("网络异常");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // A reply that arrives after the fragment is detached is dropped, because the code
                // after this needs a live activity.
                if (!isAdded()) return;
                UserInfo concernInfo = JSON.parseObject(s, UserInfo.class);
                if (concernInfo.getStatus() == 0) {
                    // The numeric count is turned into text by string concatenation, e.g. a count
                    // of 12 becomes "12".
                    concernNumTextView.setText("" + concernInfo.getData().getCount());
                } else if (concernInfo.getStatus() == 3) {
                    showOfflineDialog(getActivity(), concernInfo.getLast_login_time(), concernInfo.getDevice_name());
                } else if (concernInfo.getStatus() == 6) {
                    // Both requests of onResume get this reply; the first one has logged out.
                    if (!Utils.isLogin(getActivity())) return;
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // For an unrecognised status the server's own message is shown as a long
                    // toast.
                    toastLong(concernInfo.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /*
*显示用户信息
*/
    private void getUserInfo(String id) {
        // The id is appended as other_id after the shared parameters, e.g. id 42 gives
        // "...&other_id=42".
        String url = HTTPURL.user_info + Utils.getPublicParameter(getActivity()) + "&other_id=" + id;
        TLog("666", "---我的--用户信息--HTTPURL==" + url);
        client.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The screen may be gone by now; the avatar load needs a live activity.
                if (!isAdded()) return;
                userInfo = JSON.parseObject(s, UserInfo.class);
                if (userInfo.getStatus() == 0) {
                    userName.setText(userInfo.getData().getNick_name());
                    // A null or empty description is replaced by a fixed placeholder sentence, so
                    // the field never shows blank for a signed-in user.
                    if (userInfo.getData().getDescription() != null && !userInfo.getData().getDescription().equals("")) {
                        descriptionTextView.setText(userInfo.getData().getDescription());
                    } else {
                        descriptionTextView.setText("主人很懒,什么都没有留下");
                    }
                    // Only the contribution count comes from this reply; the follow count comes
                    // from concern_num.
                    contributionNumTextView.setText("" + userInfo.getData().getContribute_num());
                    //显示用户头像
                    if (userInfo.getData().getUrl_head() != null && !userInfo.getData().getUrl_head().equals("")) {
                        // Glide is started only when on the main thread; off it the avatar is left
                        // as it was.
                        if (Util.isOnMainThread()) {
                            if (userInfo.getData().getUrl_head() != null && !userInfo.getData().getUrl_head().equals("")) {
                                // The avatar is cropped to a circle, shows a placeholder while
                                // loading, falls back to the default head image if loading fails,
                                // and fades in over 500 ms.
                                Glide.with(getActivity()).load(userInfo.getData().getUrl_head())
                                        .bitmapTransform(new GlideCircleTransform(getActivity()))
                                        .placeholder(R.mipmap.default_head)
                                        .error(R.mipmap.default_head_img)
                                        .crossFade(500)
                                        .into(headImageView);
                            } else {
                                headImageView.setImageResource(R.mipmap.default_head_img);
                            }
                        }
                    }
                    // The name is set again after the avatar step, together with the text colour
                    // the signed-out branch also uses.
                    userName.setText(userInfo.getData().getNick_name());
                    userName.setTextColor(Color.parseColor("#2d2d2d"));
                } else if (userInfo.getStatus() == 3) {
                    // Status 3 passes the last login time and device name from the reply to the
                    // base class dialog.
                    showOfflineDialog(getActivity(), userInfo.getLast_login_time(), userInfo.getDevice_name());
                } else if (userInfo.getStatus() == 6) {
                    // Both requests of onResume get this reply; the first one has logged out.
                    if (!Utils.isLogin(getActivity())) return;
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // Unlike concern_num, an unknown status here shows the server message as a
                    // short toast.
                    toastShort(userInfo.getMessage());
                }
            }
        });
    }

    /**
     * =============整个APP分享=============
     */
    private void shareApp() {
        //检测读写权限
        Utils.verifyStoragePermissions(getActivity());

        // The app logo resource serves as the share thumbnail, compressed as PNG.
        UMImage thumb = new UMImage(getActivity(), R.mipmap.app_logo);
        thumb.compressFormat = Bitmap.CompressFormat.PNG;

        // The shared link is read from the "config" preferences under "share_app_url", so it is
        // whatever value was saved there before.
        UMWeb web = new UMWeb(Utils.getSPString(getActivity(), "config", "share_app_url"));
        web.setTitle("犯规 · 我们的主场");//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription("犯规，国内首家专门表达体育观点的APP。这里有顶级的体育媒体人专栏，有鲜活的体育迷视角。这里不生产体育新闻，这里只陪大家一起看体育。球评、吐槽、深度，我们一起来犯规。");//描述

        // The panel offers five targets, and its result goes to shareListener once the user picks
        // one.
        new ShareAction(getActivity())
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .open();
    }

    @Override
    public void onClick(View view) {
        // Every case that starts an Activity uses getActivity(), so a tap only works while the
        // fragment is attached.
        switch (view.getId()) {
            case R.id.message_iv:
                if (Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.setting_iv:
                if (Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), UserSettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // The avatar, the name and the description all lead to the same settings screen when
            // signed in, so the whole profile header acts as one entry point.
            case R.id.head_img:
                if (Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), UserSettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.user_name_tv:
                if (Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), UserSettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.personal_introduce_tv:
                if (Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), UserSettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            // This row only acts when signed out; since onResume hides it after sign-in, the check
            // covers a tap that comes before the next resume.
            case R.id.not_login_ll:
                if (!Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.my_contribution_ll:
                if (Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyContributionActicity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.my_concern_ll://我的关注
                if (Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyConcernActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.my_collection_rl://我的收藏
                if (Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyCollectionActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            // Help, contact and sharing are the only entries that skip the login check.
            case R.id.user_help_rl:
                startActivity(new Intent(getActivity(), UsingHelpActivity.class));
                break;
            case R.id.contact_rl:
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;
            case R.id.share_app_rl:
                shareApp();
                break;
        }
    }

    /**
     * Each callback shows a toast built from getActivity() at the moment the share result arrives;
     * onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), "分享成功！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), "分享失败！", Toast.LENGTH_LONG).show();
            // The error's message is also logged under the same tag that the request URLs use.
            TLog("666", "分享失败==" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), "取消分享！", Toast.LENGTH_LONG).show();
        }
    };
}
